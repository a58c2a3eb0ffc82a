package min3d.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import min3d.d.l;
import ru.zalritia.android.geocam.geoobjects.Point2;

/**
 * Part of the min3d stand-in: what the three model loaders share. Turns a parsed mesh into the
 * app's footprint list, in the form GeoObjectLoader writes for OBJ files: for each face lying within
 * 1 unit above the lowest vertex, an entry (corner count, 0) and then its corners seen from above;
 * last an entry (height range, 0). Also opens the texture and material files that lie next to a
 * model.
 */
final class Footprint {

	private Footprint() {
	}

	/** Height is z when zUp is set, else y; the corners keep the two other axes. */
	static ArrayList points(ArrayList vertices, ArrayList faces, boolean zUp) {
		ArrayList points = new ArrayList();
		float min = 0, max = 0;
		for (int i = 0; i < vertices.size(); i++) {
			float h = height((l) vertices.get(i), zUp);
			if (i == 0 || h < min)
				min = h;
			if (i == 0 || h > max)
				max = h;
		}
		for (int i = 0; i < faces.size(); i++) {
			int[] face = (int[]) faces.get(i);
			boolean low = true;
			for (int j = 0; j < face.length; j++) {
				if (face[j] < 0 || face[j] >= vertices.size()
						|| height((l) vertices.get(face[j]), zUp) > min + 1) {
					low = false;
					break;
				}
			}
			if (!low)
				continue;
			points.add(new Point2(face.length, 0));
			for (int j = 0; j < face.length; j++) {
				l v = (l) vertices.get(face[j]);
				points.add(zUp ? new Point2(v.a, v.b) : new Point2(v.a, v.c));
			}
		}
		points.add(new Point2(max - min, 0));
		return points;
	}

	private static float height(l v, boolean zUp) {
		return zUp ? v.c : v.b;
	}

	/**
	 * names[0]/names[1] are the texture and material file names (null when absent), sizes their
	 * lengths; the returned streams read them from the model's folder.
	 */
	static InputStream[] open(File model, String texture, String material, long[] sizes, String[] names)
			throws IOException {
		InputStream[] streams = new InputStream[2];
		String[] wanted = { texture, material };
		for (int i = 0; i < 2; i++) {
			if (wanted[i] == null)
				continue;
			File f = new File(model.getParentFile(), new File(wanted[i].replace('\\', '/')).getName());
			if (f.isFile()) {
				names[i] = f.getName();
				sizes[i] = f.length();
				streams[i] = new FileInputStream(f);
			}
		}
		return streams;
	}
}
