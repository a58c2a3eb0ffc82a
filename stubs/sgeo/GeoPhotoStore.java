/*
 * Stand-in for the work of libsgeo, the native library GeoPhotoManager loads (outside code that
 * cannot be had): stubs/sgeo/sgeo.c is built into libsgeo.so and forwards each native call here.
 * The GeoPhoto fields a call passes are kept inside the JPEG file itself, in APP10 segments that
 * start with "GEOPHOTO\0", so a copied or moved photo keeps them. Each call replaces only its own
 * fields; read puts back every stored field and the EXIF orientation (imgOr).
 */
package sgeo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeoPhotoStore {
	private static final int APP10 = 0xEA;
	private static final byte[] ID = "GEOPHOTO\0".getBytes(StandardCharsets.US_ASCII);
	private static final int CHUNK = 0xFFFF - 2 - ID.length;

	/** write: capture time, position, orientation, view angles and the geoobjects with their model bytes. */
	private static final String[] PHOTO_FIELDS = { "dateTime", "gpsDate", "gpsTime", "lat", "lon", "alt",
			"acc", "sat", "or", "orAcc", "hva", "vva", "focalLength", "width", "height", "countGeoobjects",
			"UIDGeoobject", "typeGeoobject", "nameGeoobject", "descGeoobject", "locationGeoobject",
			"propertyGeoobject", "heightGeoobject", "modelSize", "model" };
	/** writeUData: the user's location, azimuth and tags (plus the saveToGPS flag). */
	private static final String[] USER_FIELDS = { "uLat", "uLon", "uAz", "tagGeoobject" };
	/** writePolygonData */
	private static final String[] POLYGON_FIELDS = { "countPolygons", "polygons", "countVertex", "polygonsName" };

	private GeoPhotoStore() {
	}

	public static void read(String path, Object photo) {
		try {
			byte[] jpeg = readJpeg(path);
			if (jpeg == null)
				return;
			for (Map.Entry<String, Object> e : decode(stored(jpeg)).entrySet()) {
				Field f = field(photo, e.getKey());
				if (f != null)
					f.set(photo, e.getValue());
			}
			field(photo, "imgOr").set(photo, exifOrientation(jpeg));
		} catch (IOException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static boolean write(String path, Object photo) {
		return update(path, fields(photo, PHOTO_FIELDS));
	}

	public static void writeComment(String path, String comment) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("comment", comment);
		update(path, values);
	}

	public static void writeUData(String path, Object photo, boolean saveToGPS) {
		Map<String, Object> values = fields(photo, USER_FIELDS);
		values.put("saveToGPS", saveToGPS);
		update(path, values);
	}

	public static void writePolygonData(String path, Object photo) {
		update(path, fields(photo, POLYGON_FIELDS));
	}

	private static boolean update(String path, Map<String, Object> values) {
		try {
			byte[] jpeg = readJpeg(path);
			if (jpeg == null)
				return false;
			Map<String, Object> all = decode(stored(jpeg));
			all.putAll(values);
			Files.write(new File(path).toPath(), replaceStored(jpeg, encode(all)));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Field field(Object photo, String name) {
		try {
			return photo.getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Map<String, Object> fields(Object photo, String[] names) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		try {
			for (String name : names)
				values.put(name, field(photo, name).get(photo));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** The file's bytes, or null when it is missing or not a JPEG. */
	private static byte[] readJpeg(String path) throws IOException {
		File f = new File(path);
		if (!f.isFile())
			return null;
		byte[] b = Files.readAllBytes(f.toPath());
		return (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) ? b : null;
	}

	/** Marker of the segment at pos, or -1 where the header ends (image data, end, or no marker). */
	private static int marker(byte[] b, int pos) {
		if (pos + 4 > b.length || (b[pos] & 0xFF) != 0xFF)
			return -1;
		int m = b[pos + 1] & 0xFF;
		return (m == 0xDA || m == 0xD9) ? -1 : m;
	}

	private static int end(byte[] b, int pos) {
		return Math.min(b.length, pos + 2 + ((b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF)));
	}

	private static boolean startsWith(byte[] b, int pos, int end, byte[] prefix) {
		if (end - pos < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (b[pos + i] != prefix[i])
				return false;
		return true;
	}

	private static boolean isStored(byte[] b, int pos) {
		return marker(b, pos) == APP10 && startsWith(b, pos + 4, end(b, pos), ID);
	}

	private static byte[] stored(byte[] jpeg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int pos = 2; marker(jpeg, pos) >= 0; pos = end(jpeg, pos))
			if (isStored(jpeg, pos))
				out.write(jpeg, pos + 4 + ID.length, end(jpeg, pos) - pos - 4 - ID.length);
		return out.toByteArray();
	}

	/** The JPEG with its stored segments replaced by data, placed after the leading APPn segments. */
	private static byte[] replaceStored(byte[] jpeg, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + data.length + 64);
		out.write(jpeg, 0, 2);
		int pos = 2;
		boolean placed = false;
		for (int m; (m = marker(jpeg, pos)) >= 0; pos = end(jpeg, pos)) {
			if (!placed && (m < 0xE0 || m > 0xEF)) {
				writeSegments(out, data);
				placed = true;
			}
			if (!isStored(jpeg, pos))
				out.write(jpeg, pos, end(jpeg, pos) - pos);
		}
		if (!placed)
			writeSegments(out, data);
		out.write(jpeg, pos, jpeg.length - pos);
		return out.toByteArray();
	}

	private static void writeSegments(ByteArrayOutputStream out, byte[] data) {
		for (int off = 0; off < data.length; off += CHUNK) {
			int n = Math.min(CHUNK, data.length - off);
			int len = 2 + ID.length + n;
			out.write(0xFF);
			out.write(APP10);
			out.write(len >> 8);
			out.write(len);
			out.write(ID, 0, ID.length);
			out.write(data, off, n);
		}
	}

	/** EXIF orientation tag (0x0112) of IFD0, or 0 when there is none. */
	private static int exifOrientation(byte[] b) {
		byte[] exif = "Exif\0\0".getBytes(StandardCharsets.US_ASCII);
		for (int pos = 2; marker(b, pos) >= 0; pos = end(b, pos)) {
			int end = end(b, pos);
			if (marker(b, pos) != 0xE1 || !startsWith(b, pos + 4, end, exif))
				continue;
			int tiff = pos + 4 + exif.length;
			boolean le = b[tiff] == 'I';
			int ifd = tiff + u(b, tiff + 4, 4, le);
			if (ifd < tiff || ifd + 2 > end)
				continue;
			int count = u(b, ifd, 2, le);
			for (int i = 0; i < count && ifd + 14 + i * 12 <= end; i++) {
				int entry = ifd + 2 + i * 12;
				if (u(b, entry, 2, le) == 0x0112)
					return u(b, entry + 8, 2, le);
			}
		}
		return 0;
	}

	private static int u(byte[] b, int pos, int n, boolean le) {
		int v = 0;
		for (int i = 0; i < n; i++)
			v |= (b[pos + i] & 0xFF) << (8 * (le ? i : n - 1 - i));
		return v;
	}

	private static byte[] encode(Map<String, Object> values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(values.size());
		for (Map.Entry<String, Object> e : values.entrySet()) {
			out.writeUTF(e.getKey());
			Object v = e.getValue();
			if (v == null) {
				out.writeByte('N');
			} else if (v instanceof Double) {
				out.writeByte('D');
				out.writeDouble((Double) v);
			} else if (v instanceof Float) {
				out.writeByte('F');
				out.writeFloat((Float) v);
			} else if (v instanceof Integer) {
				out.writeByte('I');
				out.writeInt((Integer) v);
			} else if (v instanceof Boolean) {
				out.writeByte('Z');
				out.writeBoolean((Boolean) v);
			} else if (v instanceof String) {
				out.writeByte('S');
				writeString(out, (String) v);
			} else if (v instanceof float[]) {
				float[] a = (float[]) v;
				out.writeByte('f');
				out.writeInt(a.length);
				for (float x : a)
					out.writeFloat(x);
			} else if (v instanceof int[]) {
				int[] a = (int[]) v;
				out.writeByte('i');
				out.writeInt(a.length);
				for (int x : a)
					out.writeInt(x);
			} else if (v instanceof byte[]) {
				byte[] a = (byte[]) v;
				out.writeByte('b');
				out.writeInt(a.length);
				out.write(a);
			} else if (v instanceof String[]) {
				String[] a = (String[]) v;
				out.writeByte('s');
				out.writeInt(a.length);
				for (String x : a)
					writeString(out, x);
			} else {
				throw new IOException("Cannot store " + e.getKey());
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, Object> decode(byte[] data) throws IOException {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (data.length == 0)
			return values;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		for (int n = in.readInt(); n > 0; n--) {
			String name = in.readUTF();
			Object v;
			switch (in.readByte()) {
			case 'N':
				v = null;
				break;
			case 'D':
				v = in.readDouble();
				break;
			case 'F':
				v = in.readFloat();
				break;
			case 'I':
				v = in.readInt();
				break;
			case 'Z':
				v = in.readBoolean();
				break;
			case 'S':
				v = readString(in);
				break;
			case 'f': {
				float[] a = new float[in.readInt()];
				for (int i = 0; i < a.length; i++)
					a[i] = in.readFloat();
				v = a;
				break;
			}
			case 'i': {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++)
					a[i] = in.readInt();
				v = a;
				break;
			}
			case 'b': {
				byte[] a = new byte[in.readInt()];
				in.readFully(a);
				v = a;
				break;
			}
			case 's': {
				String[] a = new String[in.readInt()];
				for (int i = 0; i < a.length; i++)
					a[i] = readString(in);
				v = a;
				break;
			}
			default:
				throw new IOException("Unknown value of " + name);
			}
			values.put(name, v);
		}
		return values;
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static String readString(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
