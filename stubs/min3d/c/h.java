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
 * Stand-in for min3d's MD2 loader (obfuscated name min3d.c.h) with the members the app calls. It
 * reads a Quake II MD2 file (little-endian header "IDP2", version 8): the first frame's vertices,
 * the triangles and the first skin name. MD2 models stand on the x-y plane with z up.
 */
public class h {

	private static final int IDENT = 'I' | 'D' << 8 | 'P' << 16 | '2' << 24;

	private ArrayList vertices;
	private ArrayList faces;
	private String skin;

	public h(Resources resources, String resourceId, boolean generateMipMap, boolean useFile, File file) {
	}

	/** Whether the file is an MD2 model with vertices and triangles. */
	public boolean a(File file) throws IOException {
		return parse(file) && vertices.size() > 0 && faces.size() > 0;
	}

	/** The footprint of the model, in the form GeoObjectLoader.loadPoints returns. */
	public ArrayList b(File file) {
		try {
			if (parse(file))
				return Footprint.points(vertices, faces, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}

	/** A stream of the skin texture when it lies next to the model; MD2 has no material file. */
	public InputStream[] a(File file, long[] sizes, String[] names) {
		try {
			if (parse(file))
				return Footprint.open(file, skin, null, sizes, names);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new InputStream[2];
	}

	private boolean parse(File file) throws IOException {
		byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
		ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		if (data.length < 68 || buf.getInt(0) != IDENT || buf.getInt(4) != 8)
			return false;
		int numSkins = buf.getInt(20);
		int numVertices = buf.getInt(24);
		int numTris = buf.getInt(32);
		int numFrames = buf.getInt(40);
		int ofsSkins = buf.getInt(44);
		int ofsTris = buf.getInt(52);
		int ofsFrames = buf.getInt(56);
		if (numFrames < 1 || numVertices < 0 || numTris < 0 || ofsFrames + 40 + numVertices * 4 > data.length
				|| ofsTris + numTris * 12 > data.length)
			return false;

		skin = null;
		if (numSkins > 0 && ofsSkins + 64 <= data.length) {
			int end = ofsSkins;
			while (end < ofsSkins + 64 && data[end] != 0)
				end++;
			skin = new String(data, ofsSkins, end - ofsSkins, "ISO-8859-1");
		}

		// first frame: scale[3], translate[3], name[16], then x, y, z, normal index per vertex
		vertices = new ArrayList();
		float[] scale = { buf.getFloat(ofsFrames), buf.getFloat(ofsFrames + 4), buf.getFloat(ofsFrames + 8) };
		float[] move = { buf.getFloat(ofsFrames + 12), buf.getFloat(ofsFrames + 16), buf.getFloat(ofsFrames + 20) };
		for (int i = 0; i < numVertices; i++) {
			int p = ofsFrames + 40 + i * 4;
			vertices.add(new l((data[p] & 0xff) * scale[0] + move[0], (data[p + 1] & 0xff) * scale[1] + move[1],
					(data[p + 2] & 0xff) * scale[2] + move[2]));
		}

		// triangles: three vertex indices, then three texture coordinate indices
		faces = new ArrayList();
		for (int i = 0; i < numTris; i++) {
			int p = ofsTris + i * 12;
			faces.add(new int[] { buf.getShort(p) & 0xffff, buf.getShort(p + 2) & 0xffff, buf.getShort(p + 4) & 0xffff });
		}
		return true;
	}
}
