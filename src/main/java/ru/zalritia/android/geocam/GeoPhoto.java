/*
 * Builds and copies photo records that pair a capture's time, GPS fix, device orientation and
 * camera view angles with the geoobjects visible in the project, and turns those objects into flat
 * per-object arrays plus one concatenated binary model. createPhoto reads the camera controller's
 * state, then hands the new record to loadGeoobjects, which resolves geoobject files from project
 * directories. copyPhoto instead feeds copyGeoobjects from an existing record's arrays. Both
 * geoobject passes grow the shared model byte array object by object, so later objects' bytes
 * follow earlier ones. The remaining static helpers snap the roll to a quarter turn, pick the
 * field of view for the image orientation and look up a place name.
 */
package ru.zalritia.android.geocam;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.zalritia.android.geocam.cam.CameraController;
import ru.zalritia.android.geocam.coords.AxisSmoother;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;
import ru.zalritia.android.geocam.coords.StreamUtils;
import ru.zalritia.android.geocam.geoobjects.GeoObjectCache;
import ru.zalritia.android.geocam.geoobjects.GeoObjectLoader;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;

public class GeoPhoto {
	/**
	 * Pitch beyond which roll snapping is skipped: atan(0.5) is about 26.565 degrees, so the limit
	 * is about 63.435 degrees.
	 */
	private static final double pitchLimit = 90 - Math.atan(0.5) * 180 / Math.PI;
	
	/**
	 * Keys under which a photos directory, name lists, a single name, a path and an index are
	 * passed around.
	 */
	public static final String GEOPHOTOS_DIR_KEY = "directory";
	public static final String NAMES_KEY = "names";
	public static final String NAME_KEY = "name";
	public static final String PATH_KEY = "path";
	public static final String INDEX_KEY = "index";

	public int number;
	public String name;
	public String path;
	public long time;
	public String dateTime;	
	public String gpsDate;
	public int gpsTime;
	public double lat;
	public double lon;
	/**
	 * NaN and -1 stay when the fix has no altitude or accuracy, or when the location was
	 * discarded.
	 */
	public double alt = Double.NaN;
	public float acc = -1f;
	public int sat; 

	/**
	 * Index 0 is wrapped into [0, 360) by createPhoto, index 1 is compared with pitchLimit and
	 * index 2 is rounded as the roll in snapOrientation.
	 */
	public float or[];
	public float orAcc[];
	/**
	 * Default horizontal and vertical view angles in degrees, also restored by getFieldOfView when
	 * a stored value is NaN or infinite.
	 */
	public float hva = 53;
	public float vva = 37.5f;
	public float focalLength;

	/**
	 * Six floats per geoobject, slot i starting at i*6, copied from the object's weights.
	 */
	public float[] locationGeoobject;
	/**
	 * Four ints per geoobject, slot i starting at i*4; their meaning depends on the object's
	 * version, see loadGeoobjects.
	 */
	public int[] propertyGeoobject;
	/**
	 * Binary blocks of all geoobjects that carry model data, concatenated in object order;
	 * modelSize[i] is the byte length contributed by object i, 0 when it adds nothing.
	 */
	public byte[] model;
	public String[] UIDGeoobject;
	public String[] nameGeoobject;
	public String[] descGeoobject;
	public int[] typeGeoobject;
	public int[] modelSize;
	public float[] heightGeoobject;
	public int countGeoobjects;
	
	public int[] polygons;
	public int[] countVertex;
	public int countPolygons;
	public int[] polygonsName;
	
	/**
	 * All model points of version-3 objects, appended in object order.
	 */
	public ArrayList pointsGeoobject;
	
	public String[] url3D;
	public String[] url2D;
	public String[] tagGeoobject;
	public String comment;
	public int width;
	public int height;
	
	public double uLat;
	public double uLon;
	public float uAz;
	public int ver;
	
	public int imgOr = 0;
	
	/**
	 * EXIF-style layout used for the local capture time; GPS_DATE_FORMAT holds only the UTC date
	 * part.
	 */
	public static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";
	public static final String GPS_DATE_FORMAT = "yyyy:MM:dd";
	

	/**
	 * Snapshots the controller's current fix, orientation smoothing and view angles into a new
	 * record, then attaches the geoobjects named in lstGeom. lstGeom and project are parallel
	 * lists of geoobject names and the project each belongs to. The marker is either used as the
	 * photo position (isMarkerToBASD) or added as an extra geoobject (addMarker alone).
	 */
	public static GeoPhoto createPhoto(CameraController storageDirs, List lstGeom, List project, float or[], boolean addMarker, boolean isMarkerToBASD) {
		GeoPhoto photo = new GeoPhoto();
		
		photo.time = System.currentTimeMillis();
		// Formats with the default locale and time zone, so dateTime is local time while gpsDate
		// and gpsTime below are UTC.
		photo.dateTime = new SimpleDateFormat(EXIF_DATE_FORMAT).format(new Date(photo.time));
		
		Location loc = storageDirs.getLocation();
		
		ConnectivityManager connMgr = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A missing active network counts as no network.
		boolean isNetwork = (networkInfo != null) ? networkInfo.isConnectedOrConnecting() : false;  
		
		// Without network and satellites the location is not trusted
		if (!isNetwork && storageDirs.getSatelliteCount() <= 0) {
			// Clearing the fix leaves lat and lon at 0, gpsDate null, alt NaN, acc -1 and sat 0.
			loc = null;
		}
		
		if (loc != null) {
			Date date = new Date(loc.getTime());
			TimeZone tz = TimeZone.getTimeZone("UTC");
			Calendar calendar = Calendar.getInstance(tz);
			calendar.setTime(date);
			SimpleDateFormat sdf = new SimpleDateFormat(GPS_DATE_FORMAT, Locale.US);
			sdf.setTimeZone(tz);
			photo.gpsDate = sdf.format(date);
			// Seconds since UTC midnight, e.g. 13:05:07 gives 13*3600 + 5*60 + 7 = 47107.
			photo.gpsTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
			
			if (isMarkerToBASD && addMarker) {
				// The marker geoobject always lives in the default project; its weights 0 and 2
				// are used as latitude and longitude.
				File fileMarker = new File(ProjectFiles.getGeoobjectsDirByName("default").getPath(), "marker.gobj");
				
				GeoobjectData geoobject = GeoObjectCache.getGeoObject(fileMarker,false);
				photo.lat = geoobject.weights[0];
				photo.lon = geoobject.weights[2];
			} else {
				photo.lat = loc.getLatitude();
				photo.lon = loc.getLongitude();
			}
			
			if (loc.hasAltitude()) {
				photo.alt = loc.getAltitude();
			}
			if (loc.hasAccuracy()) {
				photo.acc = loc.getAccuracy();
			}
			photo.sat = storageDirs.getSatelliteCount();
		}

		AxisSmoother as = storageDirs.getAxisSmoother();
		// Spread of the recent orientation samples around their averages, one value per axis,
		// stored as the orientation accuracy.
		float dists[] = as.getDistances(as.getAverages());
		photo.orAcc = new float[3];
		photo.orAcc[0] = dists[0];
		photo.orAcc[1] = dists[1];
		photo.orAcc[2] = dists[2];

		// Wraps a negative heading once, e.g. -30 becomes 330; this writes into the caller's array
		// before the copy.
		if (or[0] < 0) or[0] += 360;
		photo.or = new float[3];
		photo.or[0] = or[0];
		photo.or[1] = or[1];
		photo.or[2] = or[2];

		photo.hva = storageDirs.getHorizontalViewAngle();
		photo.vva = storageDirs.getVerticalViewAngle();

		snapOrientation(photo.or);
		
		// The marker is loaded as a geoobject only when it was requested and not already used as
		// the photo position.
		return loadGeoobjects(photo, lstGeom, project, addMarker == true && isMarkerToBASD == false);
	}
	
	
	/**
	 * Resolves each named geoobject to a .gobj file, then fills the per-object arrays and appends
	 * model bytes for objects of version 3 and above. Slot 0 holds the marker when isMarker is
	 * set. An object whose file is missing is skipped, and one that the cache cannot return leaves
	 * its slot at default values.
	 */
	private static GeoPhoto loadGeoobjects(GeoPhoto photo, List lstGeom, List project, boolean isMarker) {
		GeoPhoto photoRet = photo;
		int s = lstGeom.size();
		int offset = 0;
		ArrayList arr = new ArrayList();
		ArrayList arrProject = new ArrayList();
		
		if (isMarker) {
			offset = 1;
			arr.add("marker");
		}
		
		for (int i = 0; i < s; i++) {
			// Entries that name images (".jpg" or ".gjpg") are not geoobjects and are skipped.
			if (!(((String)lstGeom.get(i)).contains(".jpg")) && !(((String)lstGeom.get(i)).contains(".gjpg"))) {
				File fileGeometry = new File(ProjectFiles.getGeoobjectsDirByName((String)project.get(i)).getPath(), ((String)lstGeom.get(i)) + ".gobj");
				// Only names whose .gobj file exists are kept, together with their project, so arr
				// and arrProject stay aligned apart from the marker.
				if (fileGeometry.exists()) {
					arr.add(((String)lstGeom.get(i)));
					arrProject.add(project.get(i));
				}
			}
		}
		
		s = arr.size();
		photoRet.countGeoobjects = s;
		photoRet.UIDGeoobject = new String[s];
		photoRet.typeGeoobject = new int[s];
		photoRet.nameGeoobject = new String[s];
		photoRet.descGeoobject = new String[s];
		photoRet.locationGeoobject = new float[s*6];
		photoRet.propertyGeoobject = new int[s*4];
		photoRet.heightGeoobject =  new float[s];
		
		photoRet.focalLength = 0;
		// The model starts empty and is rebuilt from scratch by the loop below.
		photoRet.model = null;
		photoRet.modelSize =  new int[s];
		
		photoRet.pointsGeoobject = new ArrayList();
		
		for (int i = 0; i < s; i++) {
			
			GeoobjectData geoobject = null;
			File file = null;
			
			// With a marker in slot 0, every later entry is looked up one position earlier in the
			// kept project list. The marker itself always comes from the default project.
			if ((i - offset) >= 0) {
				file = new File(ProjectFiles.getGeoobjectsDirByName((String)arrProject.get(i - offset)).getPath(), ((String)arr.get(i)) + ".gobj");
			} else {
				file = new File(ProjectFiles.getGeoobjectsDirByName("default"), ((String)arr.get(i)) + ".gobj");
			}
			geoobject = GeoObjectCache.getGeoObject(file,false);
			
			
			if (geoobject != null) {	
				photoRet.UIDGeoobject[i] = geoobject.name;
				// The version doubles as the object type and selects one of the branches below.
				photoRet.typeGeoobject[i] = geoobject.version;
				photoRet.descGeoobject[i] = geoobject.notes;
				photoRet.nameGeoobject[i] = geoobject.description;
				photoRet.locationGeoobject[i*6 + 0] = geoobject.weights[0];
				photoRet.locationGeoobject[i*6 + 1] = geoobject.weights[1];
				photoRet.locationGeoobject[i*6 + 2] = geoobject.weights[2];
				photoRet.locationGeoobject[i*6 + 3] = geoobject.weights[3];
				photoRet.locationGeoobject[i*6 + 4] = geoobject.weights[4];
				photoRet.locationGeoobject[i*6 + 5] = geoobject.weights[5];
				photoRet.heightGeoobject[i] = geoobject.scale;
				
				// Version 10 carries no properties and no model bytes.
				if ((geoobject.version == 10)) {
					photoRet.propertyGeoobject[i*4] = 0;
					photoRet.propertyGeoobject[i*4 + 1] = 0;
					photoRet.propertyGeoobject[i*4 + 2] = 0;
					photoRet.propertyGeoobject[i*4 + 3] = 0;
					photoRet.modelSize[i] = 0; 
				}
				else if (geoobject.version < 3) {
					photoRet.propertyGeoobject[i*4] = geoobject.indices[0];
					photoRet.propertyGeoobject[i*4 + 1] = geoobject.indices[1];
					photoRet.propertyGeoobject[i*4 + 2] = geoobject.indices[2];
					photoRet.propertyGeoobject[i*4 + 3] = 0;
					photoRet.modelSize[i] = 0;
				} else {
					// Exactly version 3: the model points go both into pointsGeoobject and into
					// the binary model.
					if (geoobject.version <= 3) {
						ArrayList normals = geoobject.normals;
						int nModel = normals.size();
						
						photoRet.pointsGeoobject.addAll(normals);
						
						photoRet.propertyGeoobject[i*4] = geoobject.indices[0];
						photoRet.propertyGeoobject[i*4 + 1] = geoobject.indices[1];
						photoRet.propertyGeoobject[i*4 + 2] = geoobject.indices[2];
						photoRet.propertyGeoobject[i*4 + 3] = nModel;
						
						int len = 0;
						if (photoRet.model != null) {
							len = photoRet.model.length;
						}
						// Point count followed by 32 bytes per point, appended to the model
						ByteBuffer buf = ByteBuffer.allocate(4 + len + nModel*32);
						photoRet.modelSize[i] = 4 + nModel*32;
						
						if (len > 0) {
							buf.put(photoRet.model, 0, len);
						}
						
						byte[] nByte = intToBytes(nModel); 
						buf.put(nByte,0,4);
						
						for (int j = 0; j < nModel; j++) {
							 GeoPoint2 pointModel= (GeoPoint2)normals.get(j);
							 // The point name must parse as an int; it is written as the point id
							 // before seven floats.
							 byte[] iByte = intToBytes(Integer.parseInt(pointModel.name)); 
							 buf.put(iByte,0,4);
							 
							 byte[] grByte = floatToBytes(pointModel.height);
							 buf.put(grByte,0,4);
							 byte[] aByte = floatToBytes(pointModel.latitude);
							 buf.put(aByte,0,4);
							 byte[] bByte = floatToBytes(pointModel.latitudeAccuracy);
							 buf.put(bByte,0,4);
							 byte[] cByte = floatToBytes(pointModel.longitude);
							 buf.put(cByte,0,4);
							 byte[] dByte = floatToBytes(pointModel.longitudeAccuracy);
							 buf.put(dByte,0,4);
							 byte[] eByte = floatToBytes(pointModel.altitude);
							 buf.put(eByte,0,4);
							 byte[] fByte = floatToBytes(pointModel.altitudeAccuracy);
							 buf.put(fByte,0,4);
						}
						photoRet.model = buf.array();
						// Skips the file-based block below, which is only for versions above 3.
						continue;
					}
					
					// Above version 3, index 0 at 250 or more is split: indices 253 and 7 give
					// properties 250, 3, 7, 0; otherwise they give index 0, index 1, 0, 0.
					photoRet.propertyGeoobject[i*4] = geoobject.indices[0];
					
					if (photoRet.propertyGeoobject[i*4] >= 250) {
						photoRet.propertyGeoobject[i*4 + 2] = geoobject.indices[1];
						photoRet.propertyGeoobject[i*4 + 1] = geoobject.indices[0] - 250;
						photoRet.propertyGeoobject[i*4] = 250;
					}
					else {
						photoRet.propertyGeoobject[i*4 + 1] = geoobject.indices[1];
						photoRet.propertyGeoobject[i*4 + 2] = 0;
					}
						
					file = new File(geoobject.sourcePath);
					final long lenFile = file.length();				
					long[] mlen = new long[2];
					String[] msign = new String[2];					
					// Fills mlen and msign with the length and signature of up to two extra parts
					// and returns their streams.
					final InputStream[] mStream = GeoObjectLoader.openStreams(geoobject.version, file, mlen, msign);
					
					photoRet.propertyGeoobject[i*4 + 3] = 0;
					
					try{
						InputStream in2 = new FileInputStream(file);
						
						// Main file and two optional parts, each prefixed by its length; parts also carry a 32-byte signature
						long len = (int) (lenFile + mlen[0] + mlen[1] + 8 + 8 + 8);
						if (mlen[0] > 0) { len += 32; }
						if (mlen[1] > 0) { len += 32; }
						
						photoRet.modelSize[i] = (int)len;
						
						if (photoRet.model != null) {
							len += photoRet.model.length;
						}
						
						// The cap of 1048576 bytes applies to the whole model including earlier
						// objects; an object that would exceed it contributes nothing and leaves
						// the earlier model as it was.
						if (len > (1024*1024)) {
							len = 0;
							photoRet.modelSize[i] = 0;
						}
						
						if (len > 0) {
							ByteBuffer buf = null;
							
							if (photoRet.model != null) {
								buf = ByteBuffer.allocate((int)len);
								buf.put(photoRet.model);
							} else {
								buf = ByteBuffer.allocate((int)len);
							}
							
							byte[] p = longToBytes(lenFile);
							buf.put(p,0,8);
						
							// Larger files are read in 100000-byte chunks, the last chunk taking
							// the remainder.
							if (lenFile < 100000) {
								byte[] partMain = StreamUtils.readBytes(in2, (int) lenFile);
								buf.put(partMain,0,(int) lenFile);
							}else{
								int mlenFile = (int)lenFile;
								while (mlenFile > 0) {
									if (mlenFile > 100000) {
										byte[] partMain = StreamUtils.readBytes(in2, 100000);
										buf.put(partMain,0,100000);
									} else {
										byte[] partMain = StreamUtils.readBytes(in2, mlenFile);
										buf.put(partMain,0,mlenFile);
									}
		
									mlenFile -= 100000;
								}
							}
							
							p = longToBytes(mlen[0]);
							buf.put(p,0,8);
							
							// A part is written only when its length is positive; its length field
							// is written either way, so a reader finds 0 for an absent part.
							if (mlen[0] > 0) {
								ByteBuffer bufSign = ByteBuffer.allocate(32);
								// The signature bytes are zero-padded to 32; a signature longer
								// than 32 bytes overflows the buffer and ends in the catch below.
								bufSign.put(msign[0].getBytes());
								
								buf.put(bufSign.array(),0,32);
								
								if (mlen[0] < 100000) {
									byte[] part = StreamUtils.readBytes(mStream[0], (int)mlen[0]);
									buf.put(part,0,(int) mlen[0]);
								} else {
									int mlenPartSign = (int)mlen[0];
									
									while (mlenPartSign > 0) {
										if (mlenPartSign > 100000) {
											byte[] part = StreamUtils.readBytes(mStream[0], 100000);
											buf.put(part,0,100000);
										} else {
											byte[] part = StreamUtils.readBytes(mStream[0], mlenPartSign);
											buf.put(part,0,mlenPartSign);
										}
			
										mlenPartSign -= 100000;
									}
								}
							}
							p = longToBytes(mlen[1]);
							buf.put(p,0,8);
							
							if (mlen[1] > 0) {
								ByteBuffer bufSign = ByteBuffer.allocate(32);
								bufSign.put(msign[1].getBytes());
								
								buf.put(bufSign.array(),0,32);
		
								if (mlen[1] < 100000) {
									byte[] part = StreamUtils.readBytes(mStream[1], (int)mlen[1]);
									buf.put(part,0,(int) mlen[1]);
								} else {
									int mlenPartSign = (int)mlen[1];
									
									while (mlenPartSign > 0) {
										if (mlenPartSign > 100000) {
											byte[] part = StreamUtils.readBytes(mStream[1], 100000);
											buf.put(part,0,100000);
										} else {
											byte[] part = StreamUtils.readBytes(mStream[1], mlenPartSign);
											buf.put(part,0,mlenPartSign);
										}
			
										mlenPartSign -= 100000;
									}
								}
							}
							
							// The model is replaced only after the whole block is written, so a
							// failure part way keeps the earlier model.
							photoRet.model = buf.array();
						}
      					
					} catch (Exception exc) {
						exc.printStackTrace();   
					}
					
				}
			}
		}
		
		return photoRet;
	}
	
	/**
	 * Rebuilds the geoobject arrays of photo from those already stored in photoOld rather than
	 * from project files, producing the same layout as loadGeoobjects. Model bytes for objects
	 * above version 3 are reread from photoOld.url3D[i].
	 */
	private static GeoPhoto copyGeoobjects(GeoPhoto photo, GeoPhoto photoOld) {
		GeoPhoto photoRet = photo;
		int s = photoOld.countGeoobjects;
		photoRet.countGeoobjects = s;
		photoRet.UIDGeoobject = new String[s];
		photoRet.typeGeoobject = new int[s];
		photoRet.nameGeoobject = new String[s];
		photoRet.descGeoobject = new String[s];
		photoRet.locationGeoobject = new float[s*6];
		photoRet.propertyGeoobject = new int[s*4];
		photoRet.heightGeoobject =  new float[s];
		
		photoRet.focalLength = 0;
		photoRet.model = null;
		photoRet.modelSize =  new int[s];
		
		photoRet.pointsGeoobject = new ArrayList();
		
		
		
		for (int i = 0; i < s; i++) {
			// The old ID is copied only when the old array has more than one entry; otherwise a
			// new one is built from the device serial, "D" and the current date.
			if ((photoOld.UIDGeoobject != null) && (photoOld.UIDGeoobject.length > 1)) {
				photoRet.UIDGeoobject[i] = photoOld.UIDGeoobject[i];
			} else {
				photoRet.UIDGeoobject[i] = GeoObjectFiles.getDeviceSerial() + "D" + GeoObjectFiles.currentDate();
			}
			photoRet.typeGeoobject[i] = photoOld.typeGeoobject[i];
			photoRet.descGeoobject[i] = photoOld.descGeoobject[i];
			photoRet.nameGeoobject[i] = photoOld.nameGeoobject[i];
			photoRet.locationGeoobject[i*6 + 0] = photoOld.locationGeoobject[i*6 + 0];
			photoRet.locationGeoobject[i*6 + 1] = photoOld.locationGeoobject[i*6 + 1];
			photoRet.locationGeoobject[i*6 + 2] = photoOld.locationGeoobject[i*6 + 2];
			photoRet.locationGeoobject[i*6 + 3] = photoOld.locationGeoobject[i*6 + 3];
			photoRet.locationGeoobject[i*6 + 4] = photoOld.locationGeoobject[i*6 + 4];
			photoRet.locationGeoobject[i*6 + 5] = photoOld.locationGeoobject[i*6 + 5];
			photoRet.heightGeoobject[i] = photoOld.heightGeoobject[i];
			
			// Types 11 and 10 carry no properties and no model bytes.
			if (photoOld.typeGeoobject[i] == 11) {
				photoRet.propertyGeoobject[i*4] = 0;
				photoRet.propertyGeoobject[i*4 + 1] = 0;
				photoRet.propertyGeoobject[i*4 + 2] = 0;
				photoRet.propertyGeoobject[i*4 + 3] = 0;
				photoRet.modelSize[i] = 0;
			} else if (photoOld.typeGeoobject[i] == 10) {
				photoRet.propertyGeoobject[i*4] = 0;
				photoRet.propertyGeoobject[i*4 + 1] = 0;
				photoRet.propertyGeoobject[i*4 + 2] = 0;
				photoRet.propertyGeoobject[i*4 + 3] = 0;
				photoRet.modelSize[i] = 0;
			} else if (photoOld.typeGeoobject[i] < 3) {
				photoRet.propertyGeoobject[i*4] = photoOld.propertyGeoobject[i*4];
				photoRet.propertyGeoobject[i*4 + 1] = photoOld.propertyGeoobject[i*4 + 1];
				photoRet.propertyGeoobject[i*4 + 2] = photoOld.propertyGeoobject[i*4 + 2];
				photoRet.propertyGeoobject[i*4 + 3] = 0;
				photoRet.modelSize[i] = 0;
			} else {
				if (photoOld.typeGeoobject[i] <= 3) {
					// Every type-3 object takes the whole old point list, not a per-object share.
					ArrayList normals = photoOld.pointsGeoobject;
					int nModel = normals.size();
					
					photoRet.pointsGeoobject.addAll(normals);
					
					photoRet.propertyGeoobject[i*4] = photoOld.propertyGeoobject[i*4];
					photoRet.propertyGeoobject[i*4 + 1] = photoOld.propertyGeoobject[i*4 + 1];
					photoRet.propertyGeoobject[i*4 + 2] = photoOld.propertyGeoobject[i*4 + 2];
					photoRet.propertyGeoobject[i*4 + 3] = nModel;
					
					int len = 0;
					if (photoRet.model != null) {
						len = photoRet.model.length;
					}
					// Point count followed by 32 bytes per point, appended to the model
					ByteBuffer buf = ByteBuffer.allocate(4 + len + nModel*32);
					photoRet.modelSize[i] = 4 + nModel*32;
					
					if (len > 0) {
						buf.put(photoRet.model, 0, len);
					}
					
					byte[] nByte = intToBytes(nModel); 
					buf.put(nByte,0,4);
					
					for (int j = 0; j < nModel; j++) {
						 GeoPoint2 pointModel= (GeoPoint2)normals.get(j);
						 byte[] iByte = intToBytes(Integer.parseInt(pointModel.name)); 
						 buf.put(iByte,0,4);
						 
						 byte[] grByte = floatToBytes(pointModel.height);
						 buf.put(grByte,0,4);
						 byte[] aByte = floatToBytes(pointModel.latitude);
						 buf.put(aByte,0,4);
						 byte[] bByte = floatToBytes(pointModel.latitudeAccuracy);
						 buf.put(bByte,0,4);
						 byte[] cByte = floatToBytes(pointModel.longitude);
						 buf.put(cByte,0,4);
						 byte[] dByte = floatToBytes(pointModel.longitudeAccuracy);
						 buf.put(dByte,0,4);
						 byte[] eByte = floatToBytes(pointModel.altitude);
						 buf.put(eByte,0,4);
						 byte[] fByte = floatToBytes(pointModel.altitudeAccuracy);
						 buf.put(fByte,0,4);
					}
					photoRet.model = buf.array();
					continue;
				}
				
				// The split of values of 250 or more follows the same form as in loadGeoobjects.
				photoRet.propertyGeoobject[i*4] = photoOld.propertyGeoobject[i*4];
				
				if (photoRet.propertyGeoobject[i*4] >= 250) {
					photoRet.propertyGeoobject[i*4 + 2] = photoOld.propertyGeoobject[i*4 + 1];
					photoRet.propertyGeoobject[i*4 + 1] = photoRet.propertyGeoobject[i*4] - 250;
					photoRet.propertyGeoobject[i*4] = 250;
				}
				else {
					photoRet.propertyGeoobject[i*4 + 1] = photoOld.propertyGeoobject[i*4 + 1];
					photoRet.propertyGeoobject[i*4 + 2] = 0;
				}
					
				// The source file comes from the old record's 3D path for this slot, so url3D must
				// have an entry for every object of this kind.
				File file = new File(photoOld.url3D[i]);
				final long lenFile = file.length();				
				long[] mlen = new long[2];
				String[] msign = new String[2];					
				final InputStream[] mStream = GeoObjectLoader.openStreams(photoOld.typeGeoobject[i], file, mlen, msign);
				
				photoRet.propertyGeoobject[i*4 + 3] = 0;
				
				try{
					InputStream in2 = new FileInputStream(file);
					
					// Main file and two optional parts, each prefixed by its length; parts also carry a 32-byte signature
					long len = (int) (lenFile + mlen[0] + mlen[1] + 8 + 8 + 8);
					if (mlen[0] > 0) { len += 32; }
					if (mlen[1] > 0) { len += 32; }
					
					photoRet.modelSize[i] = (int)len;
					
					if (photoRet.model != null) {
						len += photoRet.model.length;
					}
					
					// Objects that would push the whole model past 1048576 bytes contribute
					// nothing.
					if (len > (1024*1024)) {
						len = 0;
						photoRet.modelSize[i] = 0;
					}
					
					if (len > 0) {
						ByteBuffer buf = null;
						
						if (photoRet.model != null) {
							buf = ByteBuffer.allocate((int)len);
							buf.put(photoRet.model);
						} else {
							buf = ByteBuffer.allocate((int)len);
						}
						
						byte[] p = longToBytes(lenFile);
						buf.put(p,0,8);
					
						if (lenFile < 100000) {
							byte[] partMain = StreamUtils.readBytes(in2, (int) lenFile);
							buf.put(partMain,0,(int) lenFile);
						}else{
							int mlenFile = (int)lenFile;
							while (mlenFile > 0) {
								if (mlenFile > 100000) {
									byte[] partMain = StreamUtils.readBytes(in2, 100000);
									buf.put(partMain,0,100000);
								} else {
									byte[] partMain = StreamUtils.readBytes(in2, mlenFile);
									buf.put(partMain,0,mlenFile);
								}
	
								mlenFile -= 100000;
							}
						}
						
						p = longToBytes(mlen[0]);
						buf.put(p,0,8);
						
						if (mlen[0] > 0) {
							ByteBuffer bufSign = ByteBuffer.allocate(32);
							bufSign.put(msign[0].getBytes());
							
							buf.put(bufSign.array(),0,32);
							
							if (mlen[0] < 100000) {
								byte[] part = StreamUtils.readBytes(mStream[0], (int)mlen[0]);
								buf.put(part,0,(int) mlen[0]);
							} else {
								int mlenPartSign = (int)mlen[0];
								
								while (mlenPartSign > 0) {
									if (mlenPartSign > 100000) {
										byte[] part = StreamUtils.readBytes(mStream[0], 100000);
										buf.put(part,0,100000);
									} else {
										byte[] part = StreamUtils.readBytes(mStream[0], mlenPartSign);
										buf.put(part,0,mlenPartSign);
									}
		
									mlenPartSign -= 100000;
								}
							}
						}
						p = longToBytes(mlen[1]);
						buf.put(p,0,8);
						
						if (mlen[1] > 0) {
							ByteBuffer bufSign = ByteBuffer.allocate(32);
							bufSign.put(msign[1].getBytes());
							
							buf.put(bufSign.array(),0,32);
	
							if (mlen[1] < 100000) {
								byte[] part = StreamUtils.readBytes(mStream[1], (int)mlen[1]);
								buf.put(part,0,(int) mlen[1]);
							} else {
								int mlenPartSign = (int)mlen[1];
								
								while (mlenPartSign > 0) {
									if (mlenPartSign > 100000) {
										byte[] part = StreamUtils.readBytes(mStream[1], 100000);
										buf.put(part,0,100000);
									} else {
										byte[] part = StreamUtils.readBytes(mStream[1], mlenPartSign);
										buf.put(part,0,mlenPartSign);
									}
		
									mlenPartSign -= 100000;
								}
							}
						}
						
						// The model is replaced only once the block is complete; failures below
						// are logged and the loop continues.
						photoRet.model = buf.array();
					}
  					
				} catch (Exception exc) {
					exc.printStackTrace();   
				}
			}
		}
		
		return photoRet;
	}
	
	
	/**
	 * Four big-endian bytes of the float's IEEE 754 bit pattern.
	 */
	private static byte[] floatToBytes (float arg) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putFloat(arg);
		return buffer.array();
	}

	/**
	 * Four big-endian bytes, e.g. 164 gives 00 00 00 A4.
	 */
	private static byte[] intToBytes (int arg) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(arg);
		return buffer.array();
	}
	
	/**
	 * Eight big-endian bytes, used for the block length fields.
	 */
	private static byte[] longToBytes (long arg) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(arg);
		return buffer.array();
	}
	
	/**
	 * Makes a new record with a fresh capture time that keeps the old position, orientation, view
	 * angles, name and path, then rebuilds its geoobjects from the old record. The user position,
	 * comment, size and image orientation are not carried over and keep their defaults.
	 */
	public static GeoPhoto copyPhoto(GeoPhoto photo) {
		GeoPhoto photoRet = new GeoPhoto();
		GeoPhoto photoOld = photo;
		
		photoRet.time = System.currentTimeMillis();
		photoRet.dateTime = new SimpleDateFormat(EXIF_DATE_FORMAT).format(new Date(photoRet.time));
		
		if (photoOld != null) {
			photoRet.gpsDate = photoOld.gpsDate;
			photoRet.gpsTime = photoOld.gpsTime;
			photoRet.lat = photoOld.lat;
			photoRet.lon = photoOld.lon;
			photoRet.alt = photoOld.alt;
			photoRet.acc = photoOld.acc;
			photoRet.sat = photoOld.sat;
		}

		photoRet.orAcc = new float[3];
		// Missing orientation arrays in the old record become zeros rather than staying null.
		if (photoOld.orAcc != null) {
			photoRet.orAcc[0] = photoOld.orAcc[0];
			photoRet.orAcc[1] = photoOld.orAcc[1];
			photoRet.orAcc[2] = photoOld.orAcc[2];
		}

		photoRet.or = new float[3];
		if (photoOld.or != null) {
			photoRet.or[0] = photoOld.or[0];
			photoRet.or[1] = photoOld.or[1];
			photoRet.or[2] = photoOld.or[2];
		}

		photoRet.hva = photoOld.hva;
		photoRet.vva = photoOld.vva;
		photoRet.name = photoOld.name;
		photoRet.path = photoOld.path;
		
		return copyGeoobjects(photoRet, photoOld);
	}
	

	
	
	/**
	 * Returns the view angle across the image's horizontal axis, fixing NaN or infinite stored
	 * angles to the defaults first. The larger angle applies to landscape and the smaller one to
	 * portrait.
	 */
	public static float getFieldOfView(GeoPhoto photo) {
		if (Float.isNaN(photo.hva) || Float.isInfinite(photo.hva)) {
			photo.hva = 53.0f;
		}
		if (Float.isNaN(photo.vva) || Float.isInfinite(photo.vva)) {
			photo.vva = 37.5f;
		}

		float ret = 0;

		// Without a usable orientation the image proportions decide
		if (photo.or == null || photo.or.length == 1) {
			int[] size = ImageUtils.readImageSize(photo.path);
			if (size[0] >= size[1]) {
				ret = Math.max(photo.hva, photo.vva);
			} else {
				ret = Math.min(photo.hva, photo.vva);
			}
		} else {
			// Rolls of 90 or 270 mean the device was held upright, so the narrower angle lies
			// across the image.
			int ori = snapOrientation(photo.or);
			switch (ori) {
				case 90:
				case 270:
					ret = Math.min(photo.hva, photo.vva);
					break;
				default:
					ret = Math.max(photo.hva, photo.vva);
					break;
			}
		}

		return ret;
	}

	/**
	 * Rounds the roll in or[2] to 0, 90, 180 or 270, or returns 0 when or is null or the pitch is
	 * steeper than pitchLimit. The array is not modified.
	 */
	public static int snapOrientation(float[] or) {
		int ret = 0;
		// Roll is rounded to a multiple of 90 degrees unless the pitch is too steep
		if (or != null && Math.abs(or[1]) <= pitchLimit) {
			int roll = Math.round(or[2]);
			if (roll < 0) {
				roll += 360;
			}
			// Adding 45 before the integer division rounds to the nearest quarter, e.g. -100
			// becomes 260, then 305 / 90 = 3 gives 270; 315 gives 360, and % 360 turns it into 0.
			ret = (roll + 45) / 90 * 90 % 360;
		}
		return ret;
	}
	
	/**
	 * Looks up an address for the user-set position when it is valid, otherwise for the GPS
	 * position, and returns null when neither is valid.
	 */
	public static String getPlaceName(Context ctx, GeoPhoto photo) {
		String placeName = null;
		
		double lat = 0, lon = 0;
		if (GeoUtils.isValidLocation(photo.uLat, photo.uLon)) {
			lat = photo.uLat;
			lon = photo.uLon;
		} else if (GeoUtils.isValidLocation(photo.lat, photo.lon)) {
			lat = photo.lat;
			lon = photo.lon;
		}
		
		if (GeoUtils.isValidLocation(lat, lon)) {
			placeName = GeoUtils.getAddress(ctx, GeoUtils.toMicroDegrees(lat), GeoUtils.toMicroDegrees(lon));
		}
		
		return placeName;
	}
	
	
}
