package min3d.c;

import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import min3d.d.l;

/**
 * Stand-in for min3d's 3DS loader (obfuscated name min3d.c.j) with the members the app calls. It
 * walks the chunks of a 3D Studio file (main 0x4D4D, editor 0x3D3D, object 0x4000, mesh 0x4100,
 * vertices 0x4110, faces 0x4120, material 0xAFFF with texture map 0xA200 and its file name
 * 0xA300) and joins the vertices and faces of all objects.
 */
public class j {

	private ArrayList vertices;
	private ArrayList faces;
	private String texture;

	public j(Resources resources, String resourceId, boolean generateMipMap, boolean useFile, File file) {
	}

	/** Whether the file is a 3DS model with vertices and faces. */
	public boolean a(File file) throws IOException {
		return parse(file) && vertices.size() > 0 && faces.size() > 0;
	}

	/** The footprint of the model, in the form GeoObjectLoader.loadPoints returns; z is up when renderZPlane is set. */
	public ArrayList a(File file, boolean renderZPlane) {
		try {
			if (parse(file))
				return Footprint.points(vertices, faces, renderZPlane);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}

	/** A stream of the first material's texture when it lies next to the model; 3DS has no material file. */
	public InputStream[] a(File file, long[] sizes, String[] names) {
		try {
			if (parse(file))
				return Footprint.open(file, texture, null, sizes, names);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new InputStream[2];
	}

	private boolean parse(File file) throws IOException {
		byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
		ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		vertices = new ArrayList();
		faces = new ArrayList();
		texture = null;
		if (data.length < 6 || (buf.getShort(0) & 0xffff) != 0x4D4D)
			return false;
		readChunks(buf, 6, Math.min(data.length, buf.getInt(2)), new int[1]);
		return true;
	}

	/** base[0] is the index of the current object's first vertex. */
	private void readChunks(ByteBuffer buf, int start, int end, int[] base) {
		int pos = start;
		while (pos + 6 <= end) {
			int id = buf.getShort(pos) & 0xffff;
			int length = buf.getInt(pos + 2);
			if (length < 6 || pos + length > end)
				return;
			int body = pos + 6;
			int stop = pos + length;
			switch (id) {
			case 0x3D3D: // editor
			case 0x4100: // triangle mesh
			case 0xAFFF: // material
			case 0xA200: // texture map
				readChunks(buf, body, stop, base);
				break;
			case 0x4000: // object: its name, then its parts
				int p = body;
				while (p < stop && buf.get(p) != 0)
					p++;
				base[0] = vertices.size();
				readChunks(buf, p + 1, stop, base);
				break;
			case 0x4110: { // vertex list
				int count = buf.getShort(body) & 0xffff;
				for (int i = 0; i < count && body + 2 + i * 12 + 12 <= stop; i++) {
					int q = body + 2 + i * 12;
					vertices.add(new l(buf.getFloat(q), buf.getFloat(q + 4), buf.getFloat(q + 8)));
				}
				break;
			}
			case 0x4120: { // face list: three vertex indices and a flag word per face
				int count = buf.getShort(body) & 0xffff;
				for (int i = 0; i < count && body + 2 + i * 8 + 8 <= stop; i++) {
					int q = body + 2 + i * 8;
					faces.add(new int[] { base[0] + (buf.getShort(q) & 0xffff), base[0] + (buf.getShort(q + 2) & 0xffff),
							base[0] + (buf.getShort(q + 4) & 0xffff) });
				}
				break;
			}
			case 0xA300: // texture file name
				if (texture == null) {
					int e = body;
					while (e < stop && buf.get(e) != 0)
						e++;
					byte[] name = new byte[e - body];
					for (int i = 0; i < name.length; i++)
						name[i] = buf.get(body + i);
					texture = new String(name);
				}
				break;
			}
			pos = stop;
		}
	}
}
