/*
 * Reads and writes geotagged photos through native routines loaded from the "sgeo" library, and
 * keeps the loaded photos in a static path-keyed cache of soft references. A load goes from
 * getCachedPhoto to readPhotoFile, which has the native read fill a GeoPhoto and then unpacks its
 * embedded model blob into temporary files and contour point lists. drawGeoobjects projects those
 * objects onto a canvas using the same photo fields. On saving, saveImageFile writes the camera
 * bytes and may hand off to applyRenderedImage, which blends a rendered overlay PNG into the photo
 * and then restores selected EXIF tags.
 */
package ru.zalritia.android.geocam;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.geoobjects.CreateGeoobjects;
import ru.zalritia.android.geocam.geoobjects.GeoObjectLoader;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.geoobjects.ObjectScreenOffset;

public class GeoPhotoManager {
	static {
		// Every native method below needs this library, so it is loaded once when the class is
		// first used.
		System.loadLibrary("sgeo");
	}

	/**
	 * Maps a path string, as given by File.getPath(), to a SoftReference of a GeoPhoto; the
	 * collector may clear entries, which makes the next lookup reread the file.
	 */
	private static HashMap cache = new HashMap();

	public GeoPhotoManager() {
		super();
	}

	/**
	 * Returns an empty array instead of null when the directory cannot be listed.
	 */
	public static File[] listPhotoFiles(File dir) {
		File[] files = dir.listFiles(ExtensionFilter
				.forType(0));
		return (files == null) ? new File[0] : files;
	}

	/**
	 * Returns the name of the file whose stripped name is optional capitals then digits and has
	 * the largest number, or null; e.g. "IMG0012.jpg" gives 12, while a lowercase prefix does not
	 * match. If number is non-empty, number[0] receives that value, or -1 when no file matched.
	 */
	public static String findLatestNumberedFile(File dir, int[] number) {

		String[] photoFiles = dir.list(ExtensionFilter
				.forType(0));

		String latestFileName = null;
		int largestNumber = -1;

		if (photoFiles != null && photoFiles.length > 0) {
			Pattern numberPat = Pattern.compile("[A-Z]*(\\d+)");

			for (String fileName : photoFiles) {
				Matcher m = numberPat.matcher(FileUtils
						.stripExtension(fileName));
				if (m.matches()) {
					int n = -1;
					try {
						// Digit runs too large for an int throw here, leaving n at -1, so such
						// files are skipped.
						n = Integer.valueOf(m.group(1));
					} catch (NumberFormatException e) {
						// Can't be parsed.
					}
					// On a tie, the file with the later modification time wins; for example
					// "IMG0012" and "DSC12" both give 12, and the newer one is kept.
					if (n >= 0 && n >= largestNumber) {
						if (n > largestNumber) {
							largestNumber = n;
							latestFileName = fileName;
						} else {
							File latestFile = new File(dir, latestFileName);
							File thisFile = new File(dir, fileName);
							if (thisFile.lastModified() > latestFile
									.lastModified()) {
								largestNumber = n;
								latestFileName = fileName;
							}
						}
					}
				}
			}
		}

		if (number != null && number.length > 0)
			number[0] = largestNumber;

		return latestFileName;
	}

	/**
	 * Native reader that fills the fields of pht from the file at path.
	 */
	static native void read(String path, GeoPhoto pht);

	/**
	 * Looks up the cache only and never reads the file; returns null when the entry is absent or
	 * has been cleared.
	 */
	public static GeoPhoto findCachedPhoto(String path) {
		GeoPhoto photo = null;
		if (path != null) {
			SoftReference ref = (SoftReference) (cache.get(path));
			photo = (ref != null) ? (GeoPhoto) ref.get() : null;
		}
		return photo;
	}

	/** Forgets the cached photo: the next load reads its file. */
	public static void removeCachedPhoto(String path) {
		cache.remove(path);
	}

	/**
	 * A null path gives null; otherwise the cache decides whether the file is read.
	 */
	public static GeoPhoto loadPhotoByPath(String path, boolean loadGeoobjects) {
		GeoPhoto photo = null;
		if (path != null) {
			photo = getCachedPhoto(new File(path), loadGeoobjects);
		}
		return photo;
	}

	/**
	 * Always asks for geoobjects to be loaded when the photo is not already cached.
	 */
	public static GeoPhoto loadPhotoInDir(File dir, String fileName) {
		if (dir == null || fileName == null)
			throw new NullPointerException();
		return getCachedPhoto(new File(dir, fileName), true);
	}

	/**
	 * The loadGeoobjects flag only matters for a fresh read: a cached photo is returned as it was
	 * first loaded, whatever the flag is now. A file that does not exist yields null and nothing
	 * is cached.
	 */
	public static GeoPhoto getCachedPhoto(File file, boolean loadGeoobjects) {
		String path = file.getPath();
		GeoPhoto photo = null;
		SoftReference ref = (SoftReference) cache.get(path);
		if (ref != null)
			photo = (GeoPhoto) ref.get();
		if (photo == null) {
			photo = readPhotoFile(file, loadGeoobjects);
			if (photo != null)
				cache.put(path, new SoftReference(photo));
		}
		return photo;
	}

	/**
	 * Returns null when the file does not exist. After the native read, it reformats the date,
	 * drops implausible polygon data and, if asked, unpacks the model blob into per-object URLs.
	 */
	private static GeoPhoto readPhotoFile(File file, boolean loadGeoobjects) {
		GeoPhoto photo = null;
		if (file.exists()) {
			photo = new GeoPhoto();
			photo.name = file.getName();
			photo.path = file.getPath();
			photo.pointsGeoobject = new ArrayList<GeoPoint2>();
			// The name, path and empty point list are set first, so the native read and the
			// contour parsing below fill a complete object.
			read(photo.path, photo);
			// The date is parsed in the "yyyy:MM:dd HH:mm:ss" form and replaced by a short locale
			// form, with time set in milliseconds. If parsing fails, the raw string stays and time
			// is untouched.
			if (photo.dateTime != null) {
				final SimpleDateFormat codeFmt = new SimpleDateFormat(
						"yyyy:MM:dd HH:mm:ss");
				Date d = null;
				try {
					d = codeFmt.parse(photo.dateTime);
				} catch (ParseException e) {
				}
				if (d != null) {
					DateFormat df = DateFormat.getDateTimeInstance(
							DateFormat.SHORT, DateFormat.SHORT);
					photo.time = d.getTime();
					photo.dateTime = df.format(d);
				}
			}
			// A polygon count above 60 is treated as invalid, and all polygon fields are cleared.
			if (photo.countPolygons > 60) {
				photo.countPolygons = 0;
				photo.countVertex = null;
				photo.polygons = null;
			}
			// The blob is read in sequence: each object's record starts where the previous one
			// ended, so the loop order must match the order in which the records were written.
			// url2D and url3D get one slot per object.
			if (photo.model != null && loadGeoobjects) {
				int count = photo.countGeoobjects;
				photo.url2D = new String[count];
				photo.url3D = new String[count];
				byte[] model = photo.model;
				int limit = model.length;
				ByteBuffer wrapped = ByteBuffer.wrap(model);
				for (int i = 0; i < count; i++) {
					try {
						int type = photo.typeGeoobject[i];

						// Types 4 to 6 carry mesh data and types 7 and above get empty URLs; type
						// 3 is a contour, and lower types get empty URLs.
						if (type > 3) {
							// When the first property is 250, the first two are summed and the
							// rest shift left; e.g. (250, 5, 7) becomes (255, 7, 0).
							if (photo.propertyGeoobject[i * 4] == 250) {

								photo.propertyGeoobject[i * 4] = photo.propertyGeoobject[i * 4]
										+ photo.propertyGeoobject[i * 4 + 1];
								photo.propertyGeoobject[i * 4 + 1] = photo.propertyGeoobject[i * 4 + 2];
								photo.propertyGeoobject[i * 4 + 2] = 0;

							}

							// Mesh record layout: an 8-byte big-endian length, then the model
							// bytes. Two attachments follow, each as an 8-byte length and, when
							// that length is positive, a 32-byte name and then the data.
							if (type < 7) {
								byte[] timemodel = new byte[8];
								wrapped.get(timemodel, 0, 8); // get model data
								long lengthmodel = ByteBuffer.wrap(timemodel)
										.getLong();

								// A length below zero or larger than the whole blob is read as 0,
								// so no array larger than the blob is allocated.
								if (lengthmodel < 0
										|| lengthmodel > limit)
									lengthmodel = 0;

								byte[] modelobj = new byte[(int) lengthmodel];
								wrapped.get(modelobj, 0,
										(int) lengthmodel).array();

								byte[] timements = new byte[8];
								wrapped.get(timements, 0, 8); // first attached file:
																// 32-byte name, then data
								long lengthments = ByteBuffer.wrap(timements)
										.getLong();

								if (lengthments < 0
										|| lengthments > limit)
									lengthments = 0;

								byte[] ments = new byte[(int) lengthments];
								String names[] = new String[2];
								byte[] temments = new byte[32];

								if (lengthments > 0) {
									wrapped.get(temments, 0, 32);
									names[0] = new String(temments);
									// The name is cut to the first dot plus three characters; e.g.
									// "tex.png" padded with zero bytes becomes "tex.png". With no
									// dot, indexOf gives -1 and only the first three characters
									// remain.
									names[0] = names[0].substring(
											0,
											names[0].indexOf(".") + 4);
									wrapped.get(ments, 0,
											(int) lengthments).array();
								}

								byte[] timeimg = new byte[8];
								wrapped.get(timeimg, 0, 8); // second attached file
								long lengthimage = ByteBuffer.wrap(timeimg)
										.getLong();

								if (lengthimage < 0
										|| lengthimage > limit)
									lengthimage = 0;

								byte[] imgm = new byte[(int) lengthimage];

								if (lengthimage > 0) {
									wrapped.get(temments, 0, 32);
									names[1] = new String(temments);
									names[1] = names[1].substring(
											0,
											names[1].indexOf(".") + 4);
									wrapped.get(imgm, 0,
											(int) lengthimage).array();
								}

								StringBuilder url = new StringBuilder();
								url.append(App.getFromGeophotoTempDir());
								String path = url.toString();
								// The "." suffix makes the canonical form of the temp directory
								// itself the base that resolveInside checks against.
								File tempDir = new File(path + ".");

								String fileExt = "";

								// The extension follows the type code: 4 is .obj, 5 is .md2 and 6
								// is .3ds.
								switch (type) {
								case 4:
									fileExt = ".obj";
									break;
								case 6:
									fileExt = ".3ds";
									break;
								case 5:
									fileExt = ".md2";
									break;
								}
								File meshFile = null;
								if (lengthmodel > 0) {
									url.append(FileUtils.stripExtension(photo.name));
									url.append("_");
									url.append(photo.nameGeoobject[i]);

									// The mesh path and the matching .png path are both checked to
									// resolve inside the temp directory; a failed check throws,
									// and the catch below blanks this object's URLs.
									meshFile = resolveInside(tempDir, url.toString() + fileExt);
									resolveInside(tempDir, url.toString() + ".png");
									if (!meshFile.exists())
										meshFile.createNewFile();
									photo.url3D[i] = meshFile.toString();
									FileOutputStream out = new FileOutputStream(meshFile);
									try {
										out.write(modelobj);
									} finally {
										out.close();
									}

									photo.url2D[i] = url.toString() + ".png";

								}

								// Attachments are written under their stored names in the same
								// temp directory and go through the same containment check.
								if (lengthments > 0) {
									File f = resolveInside(tempDir, path + names[0]);
									if (!f.exists())
										f.createNewFile();
									FileOutputStream out = new FileOutputStream(f);
									try {
										out.write(ments);
									} finally {
										out.close();
									}
								}

								if (lengthimage > 0) {
									File f = resolveInside(tempDir, path + names[1]);
									if (!f.exists())
										f.createNewFile();
									FileOutputStream out = new FileOutputStream(f);
									try {
										out.write(imgm);
									} finally {
										out.close();
									}
								}

								// When the model length was 0, url2D[i] is still null here, so
								// this throws and the catch below sets both URLs to empty.
								File output = new File(photo.url2D[i]);
								if (!output.exists())
									output.createNewFile();
								GeoObjectLoader.renderThumbnail(meshFile,
										output);
							} else {
								photo.url2D[i] = "";
								photo.url3D[i] = "";
							}
						} else {
							// Contour record: a 4-byte point count, then per point eight 4-byte
							// values: an int used as the name, then height, latitude, its
							// accuracy, longitude, its accuracy, altitude and its accuracy as
							// floats.
							if (type == 3) { // contours

								byte[] sizeS = new byte[4];
								wrapped.get(sizeS, 0, 4);
								// The count is stored in the fourth property slot, which
								// drawGeoobjects reads back to know how many points belong to this
								// contour.
								int numPts = ByteBuffer.wrap(sizeS).getInt();

								photo.propertyGeoobject[i * 4 + 3] = numPts;

								ArrayList<GeoPoint2> points = new ArrayList<GeoPoint2>();

								for (int j = 0; j < numPts; j++) {

									GeoPoint2 pointCont = new GeoPoint2();

									wrapped.get(sizeS, 0, 4);
									pointCont.name = Integer.toString((ByteBuffer
											.wrap(sizeS).getInt()));

									wrapped.get(sizeS, 0, 4);
									pointCont.height = ByteBuffer.wrap(sizeS)
											.getFloat();

									wrapped.get(sizeS, 0, 4); // coord-s
									pointCont.latitude = ByteBuffer.wrap(sizeS)
											.getFloat();
									wrapped.get(sizeS, 0, 4);
									pointCont.latitudeAccuracy = ByteBuffer.wrap(sizeS)
											.getFloat();
									wrapped.get(sizeS, 0, 4);
									pointCont.longitude = ByteBuffer.wrap(sizeS)
											.getFloat();

									wrapped.get(sizeS, 0, 4);
									pointCont.longitudeAccuracy = ByteBuffer.wrap(sizeS)
											.getFloat();
									wrapped.get(sizeS, 0, 4);
									pointCont.altitude = ByteBuffer.wrap(sizeS)
											.getFloat();
									wrapped.get(sizeS, 0, 4);
									pointCont.altitudeAccuracy = ByteBuffer.wrap(sizeS)
											.getFloat();

									points.add(pointCont);
								}

								// All contours' points go into one shared list in object order;
								// drawGeoobjects walks it with a single running index in that same
								// order.
								photo.pointsGeoobject.addAll(points);

								File file1 = new File(
										App.getTopTempDir(),
										FileUtils.stripExtension(photo.name) + "_"+ photo.nameGeoobject[i] + ".png");
								resolveInside(new File(App.getTopTempDir(), "."), file1.getPath());
											
								photo.url2D[i] = file1.getPath();
								photo.url3D[i] = "";
								// The contour image is made only when it is not already in the top
								// temp directory, using the first three properties as colour
								// components.
								if (!file1.exists())
									CreateGeoobjects.createGeoobjectImage(file1, points,
											new int[] { photo.propertyGeoobject[i * 4],
													photo.propertyGeoobject[i * 4 + 1], photo.propertyGeoobject[i * 4 + 2] });
							} else {
								photo.url2D[i] = "";
								photo.url3D[i] = "";
							}
						}
					} catch (Exception e) {
						// A failure affects only this object, which ends with empty URLs; the loop
						// goes on with the next object.
						e.printStackTrace();
						photo.url2D[i] = ""; photo.url3D[i] = "";
					}
				}
			}
			// The raw blob is dropped whether or not it was unpacked, so a cached photo does not
			// keep it.
			photo.model = null;
		}
		return photo;
	}

	/**
	 * Canonicalizes path and throws IOException unless it lies under dir. Appending the separator
	 * keeps a sibling such as "/tmp/ab2" from passing as inside "/tmp/ab".
	 */
	private static File resolveInside(File dir, String path) throws IOException {
		File f = new File(path);
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		if (!f.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid file name: " + path);
		return f;
	}

	/**
	 * Draws each geoobject's name and distance at its projected screen position; contours are
	 * drawn as closed polylines with labelled vertices. Nothing is drawn when photo is null.
	 */
	public static void drawGeoobjects(GeoPhoto photo, Canvas canvas,
			int can_width, int can_height, boolean noRotate) {
		Paint paint2 = new Paint();
		paint2.setColor(Color.WHITE);
		paint2.setTextAlign(Paint.Align.CENTER);
		paint2.setTextSize(14);
		if (photo != null) {
			// Only a snapped orientation of 90 or 270 without noRotate counts as vertical; every
			// other case swaps the view angles and the canvas dimensions before projecting.
			boolean screenOrientVertical = false;
			int destAngle = GeoPhoto.snapOrientation(photo.or);
			if (destAngle == 90 || destAngle == 270) {
				if (!noRotate) {
					screenOrientVertical = true;
				}
			}

			float hva = 0, vva = 0;
			int width = 0;
			int height = 0;
			if (screenOrientVertical) {
				hva = photo.hva;
				vva = photo.vva;
				width = can_width;
				height = can_height;
			} else {
				vva = photo.hva;
				hva = photo.vva;
				width = can_height;
				height = can_width;
			}

			String metric = App.getContext().getResources().getString(StringIds.unitMeters);
			// Units are metres when the "meter_or_inch" preference equals App.units; otherwise
			// labels use feet, and distances are multiplied by 3.28084.
			boolean m_defaultUnits = PreferenceManager
					.getDefaultSharedPreferences(App.getContext()).getString("meter_or_inch", App.units)
					.equals(App.units);
			if (!m_defaultUnits){
				metric = App.getContext().getResources().getString(StringIds.unitFeet);
			}
			
			// Running index into pointsGeoobject, shared by all contour objects in this pass.
			int pt = 0;
			int countGeo = photo.countGeoobjects;
			for (int i = 0; i < countGeo; i++) {

				// An object at index 0 named "marker" is not drawn.
				if (!(i == 0 && photo.nameGeoobject[i].equals("marker"))) {
					if (photo.typeGeoobject[i] != 3) {
						float[] geoobj = { photo.locationGeoobject[i * 6],
								photo.locationGeoobject[i * 6 + 1],
								photo.locationGeoobject[i * 6 + 2],
								photo.locationGeoobject[i * 6 + 3],
								photo.locationGeoobject[i * 6 + 4],
								photo.locationGeoobject[i * 6 + 5] };

						// The camera position uses the one photo accuracy for all three of its
						// accuracy slots.
						float[] camera = { (float) photo.lat, photo.acc,
								(float) photo.lon, photo.acc, (float) photo.alt,
								photo.acc };

						float[] data = null;
						data = ObjectScreenOffset.computeOffsets(vva, hva, geoobj,
								camera, photo.or, height, width, 0, 0);

						// data[2] is formatted as the distance with one decimal; data[0] and
						// data[1] are taken as screen offsets from the centre.
						String text = null;
						if (m_defaultUnits) {
							text = String.format("%.1f%s", data[2],metric);
						} else {
							text = String.format("%.1f%s", (data[2] * 3.28084f),metric);
						}

						float ro_wt = 0;
						// Vertical layout puts the point at (width/2 - data[1], data[0] +
						// height/2); the horizontal branch uses the swapped formula. The distance
						// goes 12 pixels below the name.
						if (screenOrientVertical) {
							ro_wt = data[1];
							canvas.drawText(photo.nameGeoobject[i],
									width / 2 - ro_wt, data[0] + height / 2,
									paint2);
							canvas.drawText(text, width / 2 - ro_wt, data[0]
									+ height / 2 + 12, paint2);
						} else {
							ro_wt = data[1];
							canvas.drawText(
									photo.nameGeoobject[i],
									((data[0]) + height / 2),
									(width / 2 - ro_wt),
									paint2);
							canvas.drawText(text, (data[0] + height / 2),
									width / 2 - ro_wt + 12, paint2);
						}
					} else {
						// The point count stored while reading fixes how many entries this contour
						// takes from the shared list.
						int sizePnts = photo.propertyGeoobject[i * 4 + 3];
						float[] nodeOld = { 0, 0 };
						float[] propOld = { 0, 0, 0 };

						// The loop runs one extra time: the last pass draws no new point and
						// closes the shape from the last vertex back to the first.
						for (int j = 0; j < sizePnts + 1; j++) {

							if (j != sizePnts) {

								GeoPoint2 point = (GeoPoint2) photo.pointsGeoobject
										.get(pt++);

								float[] contObj = { point.latitude, point.latitudeAccuracy, point.longitude,
										point.longitudeAccuracy, point.altitude,
										point.longitudeAccuracy };

								float[] camera = { (float) photo.lat,
										photo.acc, (float) photo.lon,
										photo.acc, (float) photo.alt,
										photo.acc };

								float[] data = null;
								data = ObjectScreenOffset.computeOffsets(vva,
										hva, contObj, camera, photo.or, height,
										width, 0, 0);

								String text = null;
								if (m_defaultUnits) {
									text = String.format("%.1f%s", data[2],metric);
								} else {
									text = String.format("%.1f%s", (data[2] * 3.28084f),metric);
								}

								Paint mPaint = new Paint();
								mPaint.setARGB(255,
										photo.propertyGeoobject[i * 4],
										photo.propertyGeoobject[i * 4 + 1],
										photo.propertyGeoobject[i * 4 + 2]);

								if (screenOrientVertical) {
									float ro_wt = 0;
									float x = 0, y = 0;
									ro_wt = data[1];
									x = (width / 2 - ro_wt);
									y = data[0] + height / 2;
									if (j == 0) {
										nodeOld[0] = x;
										nodeOld[1] = y;
									} else {
										canvas.drawLine(x, y, propOld[0],
												propOld[1], mPaint);
									}
									propOld[0] = x;
									propOld[1] = y;
								} else {

									float ro_wt = 0;
									float x = 0, y = 0;
									ro_wt = data[1];
									x = ((data[0]) + height / 2);
									y = (width / 2 - ro_wt);

									if (j == 0) {
										nodeOld[0] = x;
										nodeOld[1] = y;
									} else {
										canvas.drawLine(x, y, propOld[0],
												propOld[1], mPaint);
									}
									propOld[0] = x;
									propOld[1] = y;
								}

								// The stroke width is set after the connecting line is drawn, so
								// only the vertex dot is drawn thick.
								mPaint.setStrokeWidth(10);
								canvas.drawPoint(propOld[0], propOld[1], mPaint);
								StringBuilder sb = new StringBuilder();
								sb.append(photo.nameGeoobject[i]).append("(").append(point.name).append(")");
								canvas.drawText(
										sb.toString(), propOld[0],
										propOld[1], paint2);
								canvas.drawText(text, propOld[0],
										propOld[1] + 12, paint2);

							} else {

								// The closing segment uses the same colour as the contour's other
								// segments.
								Paint mPaint = new Paint();
								mPaint.setARGB(255,
										photo.propertyGeoobject[i * 4],
										photo.propertyGeoobject[i * 4 + 1],
										photo.propertyGeoobject[i * 4 + 2]);

								canvas.drawLine(propOld[0], propOld[1],
										nodeOld[0], nodeOld[1], mPaint);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Native writer for the photo's data; its boolean result is passed through by writePhotoData
	 * and writePhoto.
	 */
	static native boolean write(String path, GeoPhoto pht);

	/**
	 * Writes only when the photo has a path and the file exists; otherwise it does nothing.
	 */
	public static void saveComment(GeoPhoto photo){
		if (photo != null && photo.path != null) {
			String path = photo.path;
			File f = new File(path);
			if (f.exists()) {
				GeoPhotoManager.writeComment(path, photo.comment);
			}
		}
	}
	
	static native void writeComment(String path, String comment);

	static native void writeUData(String path, GeoPhoto pht, boolean saveToGPS);

	public static boolean writePhotoData(GeoPhoto photo) {		
		return GeoPhotoManager.write(photo.path, photo);
	}

	public static boolean writePhoto(GeoPhoto photo) {
		return GeoPhotoManager.write(photo.path, photo);
	}
	
	/**
	 * The "save_userdata_to_gps" preference, true by default, is passed to the native writer.
	 */
	public static void saveUserData(GeoPhoto photo){
		if (photo != null && photo.path != null) {
			String photoPath = photo.path;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
			boolean saveToGPS = prefs.getBoolean("save_userdata_to_gps", true);
			File f = new File(photoPath);
			if (f.exists()) {
				GeoPhotoManager.writeUData(photoPath, photo, saveToGPS);
			}
		}
	}

	/**
	 * The object written is the one returned by GeoPhoto.copyPhoto, not photo itself.
	 */
	public static void saveExifData(GeoPhoto photo){
		if (photo != null && photo.path != null) {
			String photoPath = photo.path;
			File f = new File(photoPath);
			if (f.exists()) {
				GeoPhotoManager.writePhotoData(GeoPhoto.copyPhoto(photo));
			}
		}
	}
	
	native static void writePolygonData(String path, GeoPhoto photo);

	public static void savePolygonData(GeoPhoto photo){
		if (photo != null && photo.path != null) {
			String path = photo.path;
			File f = new File(path);
			if (f.exists()) {
				GeoPhotoManager.writePolygonData(path, photo);
			}
		}	
	}
	
	/**
	 * The cache entry is removed only when the delete succeeds.
	 */
	public static boolean deletePhotoFile(File photoFile) {
		boolean success = photoFile.delete();
		if (success)
			cache.remove(photoFile.getPath());
		return success;
	}

	/**
	 * Blends the cached "render<number>.png" overlay into the photo file, then writes back Make,
	 * Model and, without rotation, Orientation, since the photo is re-encoded. It returns true
	 * once those tags are saved, even when no overlay file existed.
	 */
	private static boolean applyRenderedImage(GeoPhoto photo,
			boolean isNotRotation, boolean orientationToHorizontal) {
    	String savedModel = "";
    	String savedMake = "";
    	String savedOrientation = "";
		boolean retVal = false;
    	try {
    		ExifInterface exif = null;
    		exif = new ExifInterface(photo.path);
    		savedModel = exif.getAttribute(ExifInterface.TAG_MODEL);
    		savedMake = exif.getAttribute(ExifInterface.TAG_MAKE);
    		savedOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			// When this file is absent, no pixels change, but the finally block still rewrites the
			// EXIF tags.
			File image = new File(App.getContext().getCacheDir(), "render"
					+ photo.number + ".png");
			if (image.exists()) {
				Mat photoMat = Imgcodecs.imread(photo.path);
				int ro_wt = GeoPhoto.snapOrientation(photo.or);
				// For 90 or 270, both photo and overlay are turned by -90 degrees about their
				// centre; the empty Size keeps each output at its input's dimensions.
				if (!isNotRotation) {
					if (ro_wt == 90 || ro_wt == 270) {
						Mat rotImage = Imgproc
								.getRotationMatrix2D(new Point(
										photoMat.cols() / 2, photoMat.rows() / 2),
										-90, 1);
						Size rotSize = new Size();
						Mat outImage = new Mat();
						Imgproc.warpAffine(photoMat, outImage, rotImage, rotSize);
						photoMat = outImage.clone();
						outImage.release();
					}
				}

				Bitmap tempBitmap = BitmapFactory.decodeFile(image.getPath());
				Mat mImage2 = new Mat();

				Utils.bitmapToMat(tempBitmap, mImage2);

				if (!isNotRotation) {
					if (ro_wt == 90 || ro_wt == 270) {
						Mat rotImage = Imgproc
								.getRotationMatrix2D(new Point(
										mImage2.cols() / 2, mImage2.rows() / 2), -90, 1);
						Size rotSize = new Size();
						Mat outImage = new Mat();
						Imgproc.warpAffine(mImage2, outImage, rotImage, rotSize);
						mImage2 = outImage.clone();
						outImage.release();
					}
				} else {
					// Without rotation of the photo, the overlay is turned +90 degrees for 90 or
					// 270 when a horizontal result is asked for or the photo is wider than tall.
					if ((ro_wt == 90 || ro_wt == 270)
							&& (orientationToHorizontal || (photoMat.cols() > photoMat
									.rows()))) {
						Mat rotImage = Imgproc
								.getRotationMatrix2D(new Point(
										mImage2.cols() / 2, mImage2.rows() / 2), 90, 1);
						Size rotSize = new Size();
						Mat outImage = new Mat();
						Imgproc.warpAffine(mImage2, outImage, rotImage, rotSize);
						mImage2 = outImage.clone();
						outImage.release();
					}
				}

				// The larger of the two scale ratios is used, so the scaled overlay covers the
				// photo. E.g. a 4000x3000 photo with width 1920 and height 1080 gives 2.08 and
				// 2.78, so it uses 2.78 and a size of 5333x3000.
				float xScale = (float) ((1.0 * photoMat.cols()) / photo.width);
				float yScale = (float) ((1.0 * photoMat.rows()) / photo.height);

				if (yScale > xScale)
					xScale = yScale;

				int zoomX = (int) (1.0 * photo.width * xScale);
				int zoomY = (int) (1.0 * photo.height * xScale);

				if (zoomX < photoMat.cols())
					zoomX = photoMat.cols();
				if (zoomY < photoMat.rows())
					zoomY = photoMat.rows();

				Size sizeZoom = new Size(zoomX,
						zoomY);
				Mat bigImage = new Mat(sizeZoom, photoMat.type());
				Imgproc.resize(mImage2, bigImage, sizeZoom); // scale rendered image
														// to the zoomed size
				mImage2.release();
				// The photo-sized window is taken from the centre; in the example above, that is
				// at x = (5333 - 4000) / 2 = 666 and y = 0.
				int centerX = (bigImage.cols() - photoMat.cols()) / 2;
				int centerY = (bigImage.rows() - photoMat.rows()) / 2;
				Mat aImage = bigImage.submat(new Rect(centerX, centerY, photoMat
						.cols(), photoMat.rows()));
				Mat renderedImage = aImage.clone();
				aImage.release();

				// The loop below reads index 3 of each overlay pixel, so both conversions must
				// leave four channels.
				Imgproc.cvtColor(renderedImage, renderedImage, 5);
				Imgproc.cvtColor(photoMat, photoMat, 0);
				// copy rendered pixels whose alpha is above 10 onto the photo
				for (int i = 0; i < photoMat.rows(); i++) {
					for (int j = 0; j < photoMat.cols(); j++) {
						double[] point = renderedImage.get(i, j);
						// Only overlay pixels with alpha above 10 replace photo pixels, so nearly
						// transparent areas leave the photo unchanged.
						if (point[3] > 10) {
							photoMat.put(i, j, point);
						}
					}
				}

				Imgcodecs.imwrite(photo.path, photoMat);

				photoMat.release();
				renderedImage.release();

				image.delete();
			}
		} catch (OutOfMemoryError e) {
    		e.printStackTrace();
    	}catch (Exception e) {
			e.printStackTrace();
		} finally {
    		// restore the EXIF attributes saved before processing
    		File destFile = new File(photo.path);
    		// Make and Model are restored only if both were present; Orientation is restored only
    		// when the pixels were not rotated.
    		if(destFile.exists()){
    			try {
    				ExifInterface exif = null;
    				exif = new ExifInterface(destFile.getPath());   				
    				if (savedMake!=null && savedModel!=null){
    					exif.setAttribute(ExifInterface.TAG_MAKE, savedMake);
    					exif.setAttribute(ExifInterface.TAG_MODEL, savedModel);
    				}     
    				if (isNotRotation){
    		    		exif.setAttribute(ExifInterface.TAG_ORIENTATION, savedOrientation);
    		    	}
    				exif.saveAttributes();
    				// A failed EXIF save leaves retVal false, so the caller skips its wait.
    				retVal = true;
    				
    			} catch (IOException e) {

    			}
    		}
		}

		return retVal;
	}

	/**
	 * Writes the camera bytes to file and records its name and path in photo; success reflects
	 * only this write, not the overlay step.
	 */
	public static boolean saveImageFile(File file, byte[] data,
			GeoPhoto photo, boolean use_model, boolean isNotRotation,
			boolean orientationToHorizonal) {
		boolean success = false;
		BufferedOutputStream fos = null;
		try {
			fos = new BufferedOutputStream(
					new FileOutputStream(file), 8192);
			fos.write(data);
			// The flush matters because applyRenderedImage reopens the file by path while this
			// stream is still open, and must find all the bytes written.
			fos.flush();

			String path = file.getPath();
			photo.name = file.getName();
			photo.path = path;
			success = true;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
			// Overlay blending is on by default, and it is off whenever the
			// "edit_geophoto_shutter" preference is set.
			boolean realityModelOn = prefs.getBoolean("save_model", true);
			if (prefs.getBoolean("edit_geophoto_shutter", false))
				realityModelOn = false;

			// With use_model and without the "replace_gps_automarker" preference, the first
			// geoobject is not counted, so at least two are needed.
			boolean geoobjectsOn = photo.countGeoobjects > 0;
			if (use_model
					&& !prefs.getBoolean("replace_gps_automarker", false))
				geoobjectsOn = photo.countGeoobjects > 1;

			String newName = photo.path;
			if (realityModelOn && geoobjectsOn) {
				if (applyRenderedImage(photo, isNotRotation, orientationToHorizonal)) {
					// After a successful blend, this spins without sleeping until
					// CameraActivity.shotCount equals photo.number - 1.
					while (CameraActivity.shotCount != photo.number - 1) {
					}
				}
			}


		} catch (FileNotFoundException e) {
			// A failure to open or write the file makes the result false; the stream is then
			// closed in finally.
			success = false;
		} catch (IOException e) {
			success = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// Ignore exception on closing.
				}
			}
		}

		return success;
	}

}
