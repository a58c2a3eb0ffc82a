package min3d.c;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for min3d's OBJ loader (obfuscated name min3d.c.k) with the members the app calls: a
 * count of the model's vertices and faces, and the texture and material files it names.
 */
public class k {

	public k(Resources resources, String resourceId, boolean generateMipMap, boolean useFile, File file) {
	}

	/** Number of vertices ("v") and of faces ("f") in the file; zeros when it can't be read. */
	public int[] a(File file) {
		int[] counts = new int[2];
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("v "))
						counts[0]++;
					else if (line.startsWith("f "))
						counts[1]++;
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			counts[0] = 0;
		}
		return counts;
	}

	/** Streams of the texture (map_Kd of the material library) and of the material library (mtllib). */
	public InputStream[] a(File file, long[] sizes, String[] names) {
		String material = value(file, "mtllib");
		String texture = null;
		if (material != null) {
			material = material.split("\\s+")[0];
			texture = value(new File(file.getParentFile(), material), "map_Kd");
		}
		if (texture != null) {
			String[] options = texture.split("\\s+");
			texture = options[options.length - 1];
		}
		try {
			return Footprint.open(file, texture, material, sizes, names);
		} catch (IOException e) {
			return new InputStream[2];
		}
	}

	private static String value(File file, String key) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith(key + " ") || line.startsWith(key + "\t"))
						return line.substring(key.length()).trim();
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return null;
	}
}
