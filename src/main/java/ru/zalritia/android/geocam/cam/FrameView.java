/*
 * Draws a camera overlay around the view centre: a crosshair tilted by the device roll, fixed gray
 * axes and a square corner outline, plus markers for the photos and geo objects the activity
 * lists. onSizeChanged builds the centred paths, and setCornerSize resizes the outline.
 * setActivity supplies the activity whose orientation, location and name lists onDraw reads on
 * every frame. Each marker is placed by ObjectScreenOffset.computeOffsets and labelled with its
 * distance in metres or feet. Photo entries become one-point objects, and other entries are loaded
 * from .gobj files.
 */
package ru.zalritia.android.geocam.cam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;
import ru.zalritia.android.geocam.geoobjects.ObjectScreenOffset;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;
import ru.zalritia.android.geocam.coords.GeoUtils;

public class FrameView extends View {
	/**
	 * The corner outline uses redPaint, the crosshair the translucent whitePaint, and the axes the
	 * wider translucent grayPaint. The last two are copied from redPaint, so they keep its
	 * antialiasing and stroke style.
	 */
	private Paint redPaint, whitePaint, grayPaint;
	private Path crosshairPath, cornerPath, axisPath;
	/**
	 * Corner size in dp, multiplied by density when the corner path is built; starts at 60.
	 */
	private int cornerSize;
	/**
	 * Half the view width and height. Every path is built around the origin and drawn after the
	 * canvas is translated to this centre.
	 */
	private float density, centerX, centerY;
	
	private CameraActivity activity;
	public FrameView(Context clientContext, AttributeSet attrs) {
		super(clientContext,attrs);
		cornerSize = 60;
		density = clientContext.getResources().getDisplayMetrics().density;
		Paint temp = new Paint();
		temp.setAntiAlias(true);
		temp.setColor(Color.RED);
		temp.setStyle(Style.STROKE);
		temp.setStrokeWidth(2f);
		redPaint = temp;
		temp = new Paint(redPaint);
		temp.setColor(Color.WHITE);
		temp.setAlpha(64);
		whitePaint = temp;
		temp = new Paint(whitePaint);
		temp.setColor(Color.GRAY);
		temp.setStrokeWidth(4f);
		temp.setAlpha(64);
		grayPaint = temp;
		cornerPath = new Path();
		crosshairPath = new Path();
		axisPath = new Path();
	}
	/**
	 * The first call to setCornerSize turns the corner paint from red to white, once only. The
	 * path is rebuilt only when the size actually changes.
	 */
	private boolean colorSet = false;
	public final void setCornerSize(int size) {
		if(!colorSet) {
			colorSet = true;
			redPaint.setColor(Color.WHITE);
			invalidate();
		}
		if(cornerSize != size) {
			cornerSize = size;
			buildCorners(cornerSize);
			invalidate();
		}
	}
	/**
	 * With no activity or orientation, or a roll of 0 or ±90 degrees, the lines are axis-aligned;
	 * otherwise they are rotated by the negated roll. For a view 400 wide and a roll of 45, X is
	 * -45 degrees and the horizontal line runs from (-200, 200) to (200, -200).
	 */
	private void updateCrosshair() {
		Path p = crosshairPath;
		p.rewind();
		if((activity == null || activity.orientation == null || activity.orientation[2] == 0 || Math.abs(activity.orientation[2]) == 90)) {
			p.moveTo(-centerX, 0);
			p.lineTo(centerX, 0);
			p.moveTo(0, -centerY);
			p.lineTo(0, centerY);
		} else {
			double X = Math.toRadians(-activity.orientation[2]);
			p.moveTo(-centerX, (float)((-centerX)*Math.tan(X)));
			p.lineTo(centerX, (float)((centerX)*Math.tan(X)));
			p.moveTo((float)((centerY)*Math.tan(X)), -centerY);
			p.lineTo((float)((-centerY)*Math.tan(X)), centerY);
		}
	}
	/**
	 * Outlines a square of half-side size·density + 2 px, broken by 4 px gaps where it crosses the
	 * axes, walked top-left, top-right, bottom-right, bottom-left as y flips sign. With size 60
	 * and density 2 the sides sit at ±122 px.
	 */
	private void buildCorners(int size) {
		Path p = cornerPath;
		p.rewind();
		float y = -(size * density + 2f);
		p.moveTo(y, -2f);
		p.lineTo(y, y);
		p.lineTo(-2f, y);
		p.moveTo(2f, y);
		y = -y;
		p.lineTo(y, -y);
		p.lineTo(y, -2f);
		p.moveTo(y, 2f);
		p.lineTo(y, y);
		p.lineTo(2f, y);
		p.moveTo(-2f, y);
		y = -y;
		p.lineTo(y, -y);
		p.lineTo(y, 2f);
	}
	/**
	 * Every path depends on the centre, so all three are rebuilt here; the axes span the full
	 * view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w * .5f;
		centerY = h * .5f;
		buildCorners(cornerSize);
		updateCrosshair();
		Path p = axisPath;
		p.rewind();
		p.moveTo(-centerX, 0);
		p.lineTo(centerX, 0);
		p.moveTo(0, -centerY);
		p.lineTo(0, centerY);
	}
	public final void setActivity(CameraActivity parent) {activity = parent;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
        canvas.translate(centerX, centerY);
    
        // Rebuilt on every frame because the roll can change without any size change.
        updateCrosshair();
        canvas.drawPath(crosshairPath, whitePaint);
        
        //draw the axis
        canvas.drawPath(axisPath, grayPaint);
        canvas.drawPath(cornerPath, redPaint);
        // Labels use 12 px centred white text, not scaled by density; the distance line is drawn
        // 12 px below the name.
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(12);
        // Markers need every activity field below. Until all are set, only the crosshair, axes and
        // corners are drawn, and the canvas is still restored to match the save.
        if(activity == null || activity.photoProjects == null || activity.photoNames == null || activity.location == null || activity.orientation == null) {
        	canvas.restore();
        	return;
        }
        String unit = App.getContext().getResources().getString(R.string.unit_meters);
        // True when the meter_or_inch preference, defaulting to App.units, equals App.units;
        // distances then stay in metres, otherwise they are converted to feet.
        boolean meterOrInch = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("meter_or_inch", App.units).equals(App.units);
        int orientationSnap = GeoPhoto.snapOrientation(activity.orientation);
        // In portrait, unless reversed, an offset (x, y) from computeOffsets is drawn at (-y, x);
        // otherwise it is drawn at (x, -y).
        boolean portraitOrientation = (orientationSnap == 90 || orientationSnap == 270) && (!activity.reversed);
        if(!meterOrInch) {
        	unit = App.getContext().getResources().getString(R.string.unit_feet);
        }
        // The names and projects lists are read in parallel by index, so photoProjects must be at
        // least as long as photoNames; an entry with either value null is skipped.
        for(int i = 0, len = activity.photoNames.size(); i < len; ++i) {
        	if(activity.photoNames.get(i) == null || activity.photoProjects.get(i) == null) continue;
        	GeoobjectData obj = null;
        	// Names containing .jpg or .gjpg are photos in the project's geophotos directory; a
        	// missing file leaves obj null, and the entry is skipped.
        	if(activity.photoNames.get(i).contains(".jpg") || activity.photoNames.get(i).contains(".gjpg")) {
        		String projectDirectory = ProjectFiles.getGeophotosDirByName(activity.photoProjects.get(i)).getPath();
				File file = new File(projectDirectory, activity.photoNames.get(i));
				if(file.exists()) {
					GeoPhoto photo = GeoPhotoManager.getCachedPhoto(file, false);
        		// Six weights: uLat/uLon when GeoUtils accepts them, else lat/lon, in slots 0 and
        		// 2; photo accuracy in slots 1, 3 and 5; 0 in slot 4.
        		obj = new GeoobjectData();
        		obj.weights = new float[6];
        		if(GeoUtils.isValidLocation(photo.uLat, photo.uLon)) {
        			obj.weights[0] = (float)photo.uLat;
        			obj.weights[2] = (float)photo.uLon;
        		} else {
        			obj.weights[0] = (float)photo.lat;
        			obj.weights[2] = (float)photo.lon;
        		}
        		obj.weights[1] = photo.acc;
	        	obj.weights[3] = photo.acc;
	        	obj.weights[4] = 0;
	        	obj.weights[5] = photo.acc;
	        	// -1 marks a single photo point
	        	obj.version = -1;
	        	obj.description = photo.name;
	        	obj.scale = 1f;
				} 
        	} else {
				// Any other name is loaded as name.gobj from the project's geoobjects directory; a
				// null result is skipped below.
				String projectDirectory = ProjectFiles.getGeoobjectsDirByName(activity.photoProjects.get(i)).getPath();
				obj = GeoObjectFiles.load(new File(projectDirectory, activity.photoNames.get(i)+".gobj"), false);
        	}
        	if(obj == null) continue;
        	// type 3: points joined into a closed outline
        	if(obj.version == 3) {
        		// Runs len2+1 passes: each point is drawn and joined to the previous one, and the
        		// extra pass closes the outline back to the first point. All of it uses the colour
        		// from indices 0 to 2. With no points, that pass draws a zero-length line at the
        		// centre.
        		int len2 = obj.normals.size();
        		float[] start = new float[2], prev = new float[2];
        		for(int k = 0; k < len2+1; ++k) {
        			if( k == len2) {
        				Paint paint = new Paint();
        				paint.setARGB(255, obj.indices[0], obj.indices[1], obj.indices[2]);
        				canvas.drawLine(prev[0], prev[1], start[0], start[1],paint);
        			}else {
        			GeoPoint2 bcp = (GeoPoint2)obj.normals.get(k);
        			// Same layout as a photo's weights, with longitudeAccuracy also filling the
        			// last slot.
        			float[] attr = new float[] {bcp.latitude, bcp.latitudeAccuracy, bcp.longitude, bcp.longitudeAccuracy, bcp.altitude, bcp.longitudeAccuracy};
        			// Slots 0 and 1 of the result give the screen offsets, and slot 2 the distance
        			// in metres.
        			float[] attr2 = ObjectScreenOffset.computeOffsets(activity.screenWidthDp, activity.screenHeightDp, attr, activity.location, activity.orientation, activity.viewWidth, activity.viewHeight, obj.count, obj.flags);
        			float dist;
        			String distText;
        			if(meterOrInch) {
        				dist = attr2[2];
        				distText = String.format("%.1f%s",dist,unit);
        			} else {
        				// 3.28084 feet per metre: 10 m is shown as 32.8 followed by the feet unit.
        				dist = attr2[2] * 3.28084f;
        				distText = String.format("%.1f%s",dist,unit);
        			}
        			Paint myPoint = new Paint();
        			myPoint.setARGB(255, obj.indices[0], obj.indices[1], obj.indices[2]);
        			if(portraitOrientation) {
        				if(k == 0) {
        					start[0] = -attr2[1];
        					start[1] = attr2[0];
        				} else {
		        			canvas.drawLine(-attr2[1], attr2[0], prev[0], prev[1], myPoint);
        				}
        				prev[0] = -attr2[1];
        				prev[1] = attr2[0];
        			} else {
        				if(k == 0) {
        					start[0] = attr2[0];
        					start[1] = -attr2[1];
        				} else {
                			canvas.drawLine(attr2[0], -attr2[1], prev[0], prev[1], myPoint);
        				}
        				prev[0] = attr2[0];
        				prev[1] = -attr2[1];
        			}
        			// The 10 px dot is drawn after the connecting line, so it sits on top; its
        			// label is description(point name), with the distance beneath.
        			myPoint.setStrokeWidth(10);
        			canvas.drawPoint(prev[0], prev[1], myPoint);
        			String text = new StringBuilder().append(obj.description).append("(").append(bcp.name).append(")").toString();
        			canvas.drawText(text, prev[0], prev[1], textPaint);
    				canvas.drawText(distText, prev[0], prev[1] + 12, textPaint);
        		}
        		}
        		} else {
					float dist;
					String distText;
					float[] attr2 = ObjectScreenOffset.computeOffsets(activity.screenWidthDp, activity.screenHeightDp, obj.weights, activity.location, activity.orientation, activity.viewWidth, activity.viewHeight, obj.count, obj.flags);
	    			if(meterOrInch) {
						dist = attr2[2];
						distText = String.format("%.1f%s",dist,unit);
					} else {
						dist = attr2[2] * 3.28084f;
						distText = String.format("%.1f%s",dist,unit);
					}
					Paint myPoint = new Paint();
					// Only photos (version -1) get the blue dot; other objects are marked by their
					// text labels alone.
					myPoint.setColor(Color.BLUE);
					myPoint.setStrokeWidth(10);
	    			if(portraitOrientation) {
	    				if(obj.version == -1) {
	    					canvas.drawPoint(-attr2[1], attr2[0], myPoint);
	    				}
	    				canvas.drawText(obj.description,-attr2[1], attr2[0], textPaint);
	    				canvas.drawText(distText, -attr2[1], attr2[0] + 12, textPaint);
	    			} else {
	    				if(obj.version == -1) {
	    					canvas.drawPoint(attr2[0], -attr2[1], myPoint);
	    				}
	    				canvas.drawText(obj.description, attr2[0], -attr2[1], textPaint);
	    				canvas.drawText(distText, attr2[0], -attr2[1] + 12, textPaint);
	    			}
        	}
        }
        
        canvas.restore();
	}
	
}
