/*
 * Reads 3D model files and reduces them to flat polygon lists for bounds and thumbnails.
 * loadPoints picks a parser by extension. For obj files, parsePoints keeps faces lying near the
 * lowest vertex and projects them to 2D, emitting a count entry followed by that many Point2
 * vertices per face and one final entry holding the height range. readPoints and writePoints store
 * a Point2 list as raw float pairs in the projection temp directory. computeFaceBounds skips the
 * count and trailing entries before calling computeBounds, and renderThumbnail fills each polygon
 * into a 64-pixel PNG.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class GeoObjectLoader {

	/**
	 * Lower- and upper-case forms of each extension. Callers index this array in pairs, so the
	 * order matters: 0-1 obj, 2-3 md2, 4-5 3ds.
	 */
	public final static String supportedExtensions[] = { ".obj", ".OBJ", ".md2",
		".MD2", ".3ds", ".3DS" }; 
	
	
	/**
	 * A one-character preference is read as the type number itself, and a non-digit gives 0.
	 * Longer values are matched by extension substring to 4, 5 or 6. Anything else, including an
	 * absent preference, gives 2.
	 */
	public static int getGeoObjectType() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(App.getContext());
		String extension = prefs.getString("geoobject_type", "");
		int type = 2;
		if (extension.length() == 1) {
			type = parseIntSafe(extension);
		} else if (extension.contains(supportedExtensions[0]) || extension.contains(supportedExtensions[1])) {
			type = 4;   //OBJ
		} else if (extension.contains(supportedExtensions[2]) || extension.contains(supportedExtensions[3])) {
			type = 5;  	//MD2
		} else if (extension.contains(supportedExtensions[4]) || extension.contains(supportedExtensions[5])) {
			type = 6;   //3DS
		}
		return type;
	}

	/**
	 * Extensions are matched anywhere in the path and tested in obj, md2, 3ds order; a path
	 * matching none yields an empty list. renderZPlane reaches only the obj and 3ds branches.
	 */
	public static ArrayList loadPoints(File file, boolean renderZPlane){
		ArrayList points = new ArrayList();
		String path = file.getPath();
		
		if( path.contains(supportedExtensions[0]) || path.contains(supportedExtensions[1])){
			points = parsePoints(file, renderZPlane);
		}else if( path.contains(supportedExtensions[2]) || path.contains(supportedExtensions[3])){
			min3d.c.h md2Loader = new min3d.c.h(App.getContext().getResources(),
					"", false, true, file);
			points = md2Loader.b(file);
		}else if( path.contains(supportedExtensions[4]) || path.contains(supportedExtensions[5])){
			min3d.c.j loader3ds = new min3d.c.j(App.getContext().getResources(),
					"", false, true, file);
			points = loader3ds.a(file, renderZPlane);
		}
	
		return points;
	}
	
	/**
	 * Reads the file that writePoints wrote for the same name: the extension is stripped and .txt
	 * is added, so house.obj maps to house.txt. A missing file gives an empty list, and a read
	 * error returns the points gathered so far.
	 */
	public static ArrayList readPoints(String fileName) {
		File file = new File(App.getProjectionTempDir(), FileUtils.stripExtension(fileName)+".txt");
		ArrayList points = new ArrayList();
		if( file.exists() ){
			long size = file.length();
			try{
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(file));
				// The whole file is loaded into memory first; the loop then consumes 8 bytes per
				// point, as two big-endian floats, until none remain.
				byte[] bytes = new byte[(int)size];
				bis.read(bytes);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				
				float x, y;
				while( dis.available( ) > 0){
					x = dis.readFloat();
					y = dis.readFloat( );
					
					points.add(new Point2(x,y));
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		
		return points;
	}
	
	/**
	 * Writes only when the file does not exist yet, so a later call with different points leaves
	 * the first contents in place. Each Point2 is serialised as x then y into a byte buffer, which
	 * is written in one call.
	 */
	public static void writePoints(String fileName, ArrayList points){
		File file = new File(App.getProjectionTempDir(), FileUtils.stripExtension(fileName)+".txt");
		if( !file.exists() ){
			FileOutputStream out = null;
			try{
				out = new FileOutputStream( file );
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bytes);
				Point2 point;
				Iterator it = points.iterator();
				while( it.hasNext() ){
					point = (Point2)it.next();
					dos.writeFloat(point.x);
					dos.writeFloat(point.y);
				}
				
				byte[] bytesArr = bytes.toByteArray();
				out.write(bytesArr);
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
					
		}
	}
	
	/**
	 * Only v and f lines are handled; all other lines are ignored. The height is a vertex's third
	 * number when renderZPlane is true and its second otherwise, and the two remaining numbers
	 * form the projected point. An exception stops the parse but keeps what was gathered before
	 * it.
	 */
	private static ArrayList parsePoints(File file, boolean renderZPlane) {
		FileInputStream input = null;
		BufferedReader reader = null;
		min3d.d.l point 	    = null;
		ArrayList pointsArray = new ArrayList();
		ArrayList faces = new ArrayList();
		String line = "";
		String token = "";
		float max_z=0;
		float min_z=0;
		float value=0;
		boolean is_found = false;

		try {
			input = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(input));

			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, " ");

				int tokenNumber = st.countTokens();
				if (tokenNumber == 0) {
					continue;
				}
			
				token = st.nextToken();

				if (token.equals("v")) {
					point = new min3d.d.l();					
					point.a = parseFloatSafe(st.nextToken());
					point.b = parseFloatSafe(st.nextToken());
					point.c = parseFloatSafe(st.nextToken());
					pointsArray.add(point);
					if(renderZPlane)
						value = point.c;
					else
						value = point.b;
					// The first vertex seeds both extremes, so the range is not pulled toward 0.
					if( !is_found ){
						max_z = min_z = value;
						is_found = true;
					}else {
						max_z = value > max_z ? value : max_z;
						min_z = value < min_z ? value : min_z;
					}
					
				} else if (token.equals("f")) {
					int[] f = null;
					// tokenNumber counts the leading f, so 4 means a triangle and 5 means a quad.
					// Faces with any other corner count are skipped.
					if (tokenNumber == 4) {
						f = new int[3];
						for (int i = 0; i < 3; i++) {
							String tk = st.nextToken();
							// Only the vertex index before the first slash is kept: 12/5/3 gives
							// 12.
							int index = tk.indexOf("/");
							if (index > 0) {
								f[i] = parseIntSafe(tk.substring(0, index));
							} else {
								f[i] = parseIntSafe(tk);
							}
						}
						
						// min_z is the lowest vertex seen so far. With min_z at 0, a triangle
						// whose corners sit at heights 0.2, 0.8 and 1.3 is dropped.
						boolean faceValid = true;
						for( int i = 0;i<3;i++){
							min3d.d.l corner =
								(min3d.d.l)pointsArray.get(f[i]-1);
							if( renderZPlane )
								value  = corner.c;
							else
								value  = corner.b;
							// keep only faces lying within 1 unit above the lowest vertex
							if( value > min_z + 1 ){
								faceValid = false;
								break;
							}
						}
						
						if( faceValid ){
							// Faces are stored flat: the corner count first, then that many
							// indices.
							faces.add(3);
							for (int i = 0; i < 3; i++) {
								faces.add(f[i]);
							}
						}
					} else if (tokenNumber == 5) {
						f = new int[4];
						for (int i = 0; i < 4; i++) {
							String tk = st.nextToken();
							int index = tk.indexOf("/");
							if (index > 0) {
								f[i] = parseIntSafe(tk.substring(0, index));
							} else {
								f[i] = parseIntSafe(tk);
							}
						}
						
						boolean faceValid = true;
						int size = pointsArray.size();
						for( int i = 0;i<4;i++){
							// A quad is also dropped when it refers to a vertex that has not been
							// read yet.
							if( f[i]-1 < size){							
								min3d.d.l corner =
									(min3d.d.l)pointsArray.get(f[i]-1);						
								if( renderZPlane ){
									value  = corner.c;
								}else{
									value  = corner.b;
								}
								// keep only faces lying within 1 unit above the lowest vertex
								if( value > min_z + 1 ){
									faceValid = false;
									break;
								}
							} else {
								faceValid = false;
								break;
							}
						}
						
						if( faceValid ){
						faces.add(4);
						for (int i = 0; i < 4; i++) {
							faces.add(f[i]);
						}
					}
					}
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// each polygon: an entry holding its vertex count, then its projected vertices
		ArrayList points = new ArrayList();
		int size = faces.size();
		for(int i = 0;i<size;){
			int faceSize = (Integer) faces
			.get(i);
			// bound is one past this face's last index. A triangle at i = 0 covers entries 1 to 3,
			// and the next face starts at 4.
			int bound = faceSize+i+1;
			i++;
			Point2 temp = new Point2();
			// The count entry keeps the number of corners in x, so readers can step over each
			// polygon.
			temp.x  = faceSize;
			temp.y = 0;
			points.add(temp);
			while (i < bound) {
				point = new min3d.d.l();
				point = (min3d.d.l) pointsArray
						.get(((Integer) faces.get(i)).intValue() - 1);
				
				if( !renderZPlane ){				
					points.add(new Point2(point.a,point.c));
				}else{
					points.add(new Point2(point.a,point.b));
				}
				i++;
			}
		}
		
		// last entry holds the height range
		points.add(new Point2(max_z-min_z,0));
		return points;
	}

	/**
	 * Files of 1 MiB or more are rejected. The extension starts at the first dot of the name, so
	 * a.b.obj yields .b.obj and matches nothing, because this test, unlike the one in loadPoints,
	 * needs an exact match.
	 */
	public static boolean isValidFile(File file) {
		boolean result = false;
		if (file.exists() && file.length() < 1024*1024){
			String name = file.getName();
			int index = name.indexOf(".");
			String extension = index < 0 ? "" : name.substring(index);
			if(extension.equals(supportedExtensions[0])|| extension.equals(supportedExtensions[1])){
				if (new min3d.c.k(App.getContext().getResources(),
						"", false, true, file).a(file)[0] > 0)
					result = true;
			}else if( extension.equals(supportedExtensions[2]) || extension.equals(supportedExtensions[3])){
				min3d.c.h md2Loader = new min3d.c.h(App.getContext().getResources(),
						"", false, true, file);
				// Exceptions from the md2 and 3ds checks are caught and leave the result false.
				try {
					result = md2Loader.a(file);		 	   
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else if( extension.equals(supportedExtensions[4]) || extension.equals(supportedExtensions[5])){
				min3d.c.j loader3ds = new min3d.c.j(App.getContext().getResources(),
						"", false, true, file);
				try {
					result = loader3ds.a(file);		 	   
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			
		
		}
		return result;
	}

	
	/**
	 * Loads with renderZPlane true, so the bitmap plots the first and second vertex numbers.
	 * Returns the PNG encoder's result, and an IOException leaves it false.
	 */
	public static boolean renderThumbnail(File src, File png) {
		final int   SIZE = 64;
		float[] value_arr= new float[6];
		ArrayList points = loadPoints( src, true );
		// drop the trailing height-range entry
		points.remove(points.size()-1);
		// The returned array holds the width at index 0, the height at 1, the minimum x at 3 and
		// the minimum y at 5.
		value_arr = computeFaceBounds( points );

		float max_x, max_y, scale;

		// scale is the smaller of 64/width and 64/height, so the longer side fills the square. A
		// width of 10 and a height of 5 give a scale of 6.4, leaving the drawing 32 pixels tall.
		max_x = SIZE / value_arr[0];
		max_y = SIZE / value_arr[1];

		if( max_y < max_x )
			scale = max_y;
		else
			scale = max_x;


		float min_x = value_arr[3];
		float min_y = value_arr[5];

		Point2 point;
		FileOutputStream out = null;
		boolean ok = false;
		
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		try {

			float x,y;
			Path path;
			int bound;
			int first;
			int size = points.size( );
			for( int i = 0; i < size ; ){
				point = (Point2)points.get(i);
				path = new Path();
				// the first entry of each polygon holds its vertex count
				bound = (int)(point.x + i + 1.0F);
				i++;
				first = i;
				while ( i < bound ) {
					point = (Point2) points.get(i);
					x = (point.x-min_x)*scale;
					// Bitmap y grows downward, so y is flipped to put larger model values at the
					// top.
					y = SIZE-((point.y-min_y)*scale);
					if (i == first) {				
						path.moveTo( x, y );
					} else {
						path.lineTo( x, y );
					}
					i++;
				}
				Paint paint = new Paint();
				// The fill colour comes from the color_bottom preference, falling back to the
				// stored default when it is unset.
				int color = PreferenceManager.getDefaultSharedPreferences(App.getContext())
						.getInt("color_bottom", -16711681);
				paint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
			}

		// An existing PNG is overwritten by the stream opened next.
		if( !png.exists() )
			png.createNewFile();
		
		out = new FileOutputStream(png);
		
		ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.flush();

	} catch (IOException e) {		

	}finally{
		FileUtils.closeQuietly(out);
	}
	return ok;
}
	/**
	 * Bounds of the vertices only: each face starts with an entry holding its vertex count, and an
	 * entry after the last face (the height range) is left out.
	 */
	static float[] computeFaceBounds(ArrayList points) {
		ArrayList vertices = new ArrayList();
		for (int i = 0; i < points.size(); ) {
			int count = (int)((Point2)points.get(i)).x;
			// The loop stops at a non-positive count or at a count reaching past the end of the
			// list. A trailing height entry of 2.5 at the last index truncates to 2 and trips the
			// second test; a height below 1 trips the first.
			if (count <= 0 || i + count >= points.size()) break;
			vertices.addAll(points.subList(i + 1, i + 1 + count));
			i += count + 1;
		}
		return computeBounds(vertices);
	}

	/**
	 * Returns [width, height, max x, min x, max y, min y]; a null or empty list gives six zeros.
	 */
	public static float[] computeBounds(ArrayList points) {
		float[] value_arr = new float[6];
		if ( points != null) {
			int size = points.size();
			if ( size > 0) {
				float max_x, max_y, min_x, min_y;
				Point2 point = (Point2) points.get( 0 );
				max_x = point.x;
				min_x = point.x;
				max_y = point.y;
				min_y = point.y;
				for ( int i = 1; i < size; i ++ ) {
					point = (Point2) points.get( i );
					max_x = point.x > max_x ? point.x : max_x;
					min_x = point.x < min_x ? point.x : min_x;
					max_y = point.y > max_y ? point.y : max_y;
					min_y = point.y < min_y ? point.y : min_y;
				}
				value_arr[0] = Math.abs( max_x - min_x );
				value_arr[1] = Math.abs( max_y - min_y );
				value_arr[2] = max_x;
				value_arr[3] = min_x;
				value_arr[4] = max_y;
				value_arr[5] = min_y;
			}
		}
		return value_arr;
	}
	
	/**
	 * Types 4, 5 and 6 match the codes from getGeoObjectType, and any other type returns a
	 * two-slot array of nulls. size and tex are passed to the loader unchanged.
	 */
	public static InputStream[] openStreams( int geoObjectType, File modelFile, long[] size, String [] tex){
		InputStream[] inputArr = new InputStream[2];
		
		switch( geoObjectType ){
		case 5:		
			inputArr = new min3d.c.h(App.getContext().getResources(),
					"", false, true, modelFile).a( modelFile,size,tex );
			break;
		case 4:
			inputArr = new min3d.c.k(App.getContext().getResources(),
					"", false, true, modelFile).a( modelFile,size,tex );
			break;
		case 6:		
			inputArr = new min3d.c.j(App.getContext().getResources(),
					"", false, true, modelFile).a( modelFile,size,tex );
			break;
		}
			
		return inputArr;
	}
	
	/**
	 * Returns 0 for text that is not an integer.
	 */
	private static int parseIntSafe(String str) {
		int v = 0;
		try {
			v = Integer.parseInt(str);
		} catch (NumberFormatException ex) {

		}
		return v;
	}

	/**
	 * Returns 0 for text that is not a number.
	 */
	private static float parseFloatSafe(String str) {
		float v = 0.0f;
		try {
			v = Float.parseFloat(str);
		} catch (NumberFormatException ex) {

		}
		return v;
	}
	
	
}
