/*
 * Draws a photo's geoobjects onto an osmdroid map canvas from static state set by init. Polygons
 * come from photo.polygons, a flat list of geoobject indices split by countVertex, each index
 * pointing at a stride-6 entry of locationGeoobject whose elements 0 and 2 give latitude and
 * longitude. drawTypeIcons walks the overlay items in step with the photo's per-object arrays,
 * drawing types 4 to 6 as footprint models loaded from a cache and type 10 as a green dot.
 * drawModel projects contours given in metres around an anchor into screen pixels. drawAll,
 * drawPolygons, drawSelected and drawCrosshair are the entry points, each combining these with
 * text labels drawn by drawLabel.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextPaint;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.view.GeoEditor;

public final class GeoobjectOsmDrawer
{
    /**
     * Null until init; drawPolygons and drawTypeIcons read it without a null test, so init must
     * run before them.
     */
    private static GeoPhoto photo = null;
    /**
     * Position in overlays whose label gets the highlighted background; out-of-range values just
     * skip that label.
     */
    private static int selectedIndex = 0;
    /**
     * Pixel scale used to lift labels of items with a snippet; see drawLabel.
     */
    private static int labelScale = 0;
    /**
     * Overlay items in drawing order; items with an empty snippet line up with the photo's
     * geoobject arrays, as drawTypeIcons counts them.
     */
    private static ArrayList overlays = new ArrayList();
    /**
     * When non-null with photo names, drawAll draws saved object models instead of the photo's
     * polygons.
     */
    private static CameraActivity cameraActivity = null;
    
    /**
     * Replaces all static drawing state at once; the overlay list is kept by reference.
     */
    public static void init(GeoPhoto geoPhoto, int idx, int scale,
        ArrayList obj, CameraActivity activity)
    {
        photo = geoPhoto;
        selectedIndex = idx;
        labelScale = scale;
        overlays = obj;
        cameraActivity = activity;
    }    

    /**
     * Draws each polygon of the photo, then the type icons on top of them.
     */
    public static void drawPolygons(MapView mapView, Canvas c)
    {
        if (photo.countPolygons > 0)
        {
            // Shared across polygons because photo.polygons is one flat list: with countVertex {3,
            // 2} and polygons {7, 8, 9, 4, 5}, polygon 0 uses 7, 8, 9 and polygon 1 uses 4, 5.
            int counter = 0;

            for (int i = 0; i < photo.countPolygons; ++i)
            {
                ArrayList polyPointsOnScreen = new ArrayList();
                ArrayList polyPointsOnMap = new ArrayList();
                
                
                // Element 0 is unused by the point paint below, whose alpha is fixed at 255;
                // elements 1 to 3 are red, green and blue.
                int [] color = {0, 42, 204, 254};

                // The polygon selected in the editor is drawn red instead of the default blue.
                if (GeoEditor.selectedPolygon == i)
                {
                    color = new int[] {0, 255, 0, 0};
                }

                // A polygon with no vertex count or a count of zero consumes no entries of
                // photo.polygons.
                if (photo.countVertex != null && i < photo.countVertex.length
                        && photo.countVertex[i] > 0)
                {
                    int countVertexOfPolygon = photo.countVertex[i];
                    int lenpolygons = photo.polygons.length;
                    int lenp = photo.countGeoobjects;

                    for (int j = 0; j < countVertexOfPolygon; ++j)
                    {
                        // Stops reading once the flat index list is used up, leaving the polygon
                        // shorter.
                        if (lenpolygons > counter)
                        {
                            int index = photo.polygons[counter];                    
                            counter++;

                            // Indices at or past countGeoobjects are skipped but still consume
                            // their entry.
                            if (index < lenp)
                            {                        
                                polyPointsOnMap.add(photo.locationGeoobject[index * 6]);
                                polyPointsOnMap.add(photo.locationGeoobject[index * 6 + 2]); 
                                
                                // GeoPoint takes microdegrees, so degrees are scaled by a million
                                // and truncated, e.g. 55.751244 becomes 55751244.
                                GeoPoint geoPoint =
                                        new GeoPoint(
                                                (int) (photo.locationGeoobject[index * 6] * 1E06),
                                                (int) (photo.locationGeoobject[index * 6 + 2] * 1E06));

                                Point point = new Point();
                                // Converts the geographic point to map pixel coordinates for
                                // drawing on this canvas.
                                mapView.getProjection().toMapPixels(geoPoint, point);
                                polyPointsOnScreen.add(point.x);
                                polyPointsOnScreen.add(point.y);
                            }
                        }
                    }
                    
                    // Both lists hold two numbers per vertex, so more than two means at least two
                    // vertices and an area is drawn; exactly two means one vertex, drawn as a
                    // 6-pixel dot.
                    if ((polyPointsOnScreen.size()) > 2 && (polyPointsOnMap.size() > 2))
                    {
                        AreaOverlay.drawArea(App.getContext().getResources()
                                .getString(StringIds.polygonLabelPrefix) + photo.polygonsName[i],
                                color, c, polyPointsOnScreen, polyPointsOnMap);
                    }
                    else if ((polyPointsOnScreen.size() == 2) 
                             && (polyPointsOnMap.size() == 2))
                    {                 	
                        Paint paint = new Paint();
                        paint.setStrokeWidth(6);
                        paint.setARGB(255, color[1], color[2], color[3]);
                        c.drawPoint((Integer) polyPointsOnScreen.get(0),
                                (Integer) polyPointsOnScreen.get(1), paint);
                    }
                }
            }
        }

        // Icons are drawn after polygons so they appear above them.
        drawTypeIcons(mapView, c);
    }
    
    /**
     * Draws the photo's polygons and type icons, or the saved object models when the camera
     * activity has photo names, then a label for every overlay item.
     */
    public static void drawAll(MapView mapView, Canvas c)
    {
        int olCount = overlays.size();
        
        boolean bDrawPoints = cameraActivity != null &&
                              cameraActivity.photoNames.size() > 0;    
        
        int counter = 0;
        
        // Same polygon pass as drawPolygons, but skipped entirely when photo is null.
        if (!bDrawPoints)
        {
            if (photo != null)
            {
                for (int i = 0; i < photo.countPolygons; ++i)
                {
                    ArrayList polyPointsOnScreen = new ArrayList();
                    ArrayList polyPointsOnMap = new ArrayList();
                    
                    
                    int [] color = {0, 42, 204, 254};
        
                    if (GeoEditor.selectedPolygon == i)
                    {
                        color = new int[] {0, 255, 0, 0};
                    }
        
                    if (photo.countVertex != null && i < photo.countVertex.length
                            && photo.countVertex[i] > 0)
                    {
                        int countVertexOfPolygon = photo.countVertex[i];
                        int lenpolygons = photo.polygons.length;
                        int lenp = photo.countGeoobjects;
        
                        for (int j = 0; j < countVertexOfPolygon; ++j)
                        {
                            if (lenpolygons > counter)
                            {
                                int index = photo.polygons[counter];                    
                                counter++;
        
                                if (index < lenp)
                                {                        
                                    polyPointsOnMap.add(photo.locationGeoobject[index * 6]);
                                    polyPointsOnMap.add(photo.locationGeoobject[index * 6 + 2]); 
                                    
                                    GeoPoint geoPoint = new GeoPoint(
                                            (int) (photo.locationGeoobject[index * 6] * 1E06),
                                            (int) (photo.locationGeoobject[index * 6 + 2] * 1E06));
        
                                    Point point = new Point();
                                    mapView.getProjection().toMapPixels(geoPoint, point);
                                    polyPointsOnScreen.add(point.x);
                                    polyPointsOnScreen.add(point.y);
                                }
                            }
                        }
                        
                        if ((polyPointsOnScreen.size()) > 2 && (polyPointsOnMap.size() > 2))
                        {
                            AreaOverlay.drawArea(App.getContext().getResources()
                                    .getString(StringIds.polygonLabelPrefix) + photo.polygonsName[i],
                                    color, c, polyPointsOnScreen, polyPointsOnMap);
                        }
                        else if ((polyPointsOnScreen.size() == 2) 
                                 && (polyPointsOnMap.size() == 2))
                        {                 	
                            Paint paint = new Paint();
                            paint.setStrokeWidth(6);
                            paint.setARGB(255, color[1], color[2], color[3]);
                            c.drawPoint((Integer) polyPointsOnScreen.get(0),
                                    (Integer) polyPointsOnScreen.get(1), paint);
                        }
                    }
                }
            
                drawTypeIcons(mapView, c);
            }
        }
        else
        {
            // Saved models are read per photo project, one project per item with an empty snippet.
            drawSavedObjects(true, mapView, c);
        }
             
        
        // Every item gets a white label; in saved-object mode the selected item's background is
        // blue, all others dark.
        for (int i = 0; i < olCount; ++i)
        {
        	OverlayItem ol = (OverlayItem) overlays.get(i);
        	if (bDrawPoints)
        	{
        		drawLabel(ol, mapView, c, new int[] {255, 255, 255, 255},
                      (i == selectedIndex) ? 
                    		  new int[] {255, 42, 204, 254} 
                            : new int[] {130, 0, 0, 0});
        	}
        	else 
        	{
        		drawLabel(ol, mapView, c, new int[] {255, 255, 255, 255},
                          new int[] {130, 0, 0, 0});
        	}
        		        		
        }
    }    

    /**
     * Draws a model or marker for each geoobject whose type calls for one, keeping overlayIndex in
     * step with the photo's arrays.
     */
    private static void drawTypeIcons(MapView mapView, Canvas c)
    {
        int olCount = overlays.size();
        
        // Index into the photo's geoobject arrays; a run of items with a
        // snippet counts as a single geoobject.
        int overlayIndex = 0;
        boolean wasInf = false;
        
        // Trace for snippets "", "x", "x", "": the first item uses index 0, the run of two snippet
        // items advances to 2 once, and the last item uses index 2.
        for (int i = 0; i < olCount; ++i)
        {
            OverlayItem ol = (OverlayItem) overlays.get(i);
            
            if (ol.getSnippet().length() == 0)
            {
            	// typeGeoobject has no bounds check here, so it must cover every geoobject index
            	// reached.
            	int type = photo.typeGeoobject[overlayIndex];
            	
                // Types 4, 5 and 6 are drawn as footprint models, type 10 as a dot; other types
                // draw nothing.
                if (type > 3 && type < 7)
                {
                	GeoPoint geoPoint = ol.getPoint();
                	
                	int dirGeo = 0;
                	
                    // Four properties per object; the first is the rotation.
                    if (photo.propertyGeoobject != null
                        && photo.propertyGeoobject.length > overlayIndex * 4)
                    {
                        dirGeo = photo.propertyGeoobject[overlayIndex * 4];
                    }
                    
                    // Objects without a model location are skipped but still advance overlayIndex
                    // below.
                    if (photo.url3D != null && overlayIndex < photo.url3D.length)
                    {
                        String location = photo.url3D[overlayIndex];

                        if (location != null && location.length() > 0)
                        {
                            File file = new File(location);

                            // The location must contain a '/', and s keeps it, so "/a/house.obj"
                            // gives "/house.obj", which names both the cache file and the cache
                            // key.
                            String s = location.substring(location.lastIndexOf("/"));

                            File cacheFile = new File(App.getProjectionTempDir(),
                                    FileUtils.stripExtension(s) + ".txt"); 

                            String key = s;

                            ArrayList points;
                            
                            // The first draw loads the points from the model file and writes them
                            // under the key; later draws, once the cache file exists, read them
                            // back instead.
                            if (!cacheFile.exists())
                            {
                                points = GeoObjectLoader.loadPoints(file, false);

                                GeoObjectLoader.writePoints(key, points);
                            }
                            else
                            {
                                points = GeoObjectLoader.readPoints(key);
                            }

                            
                            if (points != null)
                            {
                                // The object's rotation property turns the model around its
                                // overlay point.
                                drawModel(mapView, c, points,
                                    geoPoint, dirGeo);
                            }
                        }
                    }
                }
                else if (type == 10)
                {
                    // Type 10 is a filled green circle of radius 2 density-independent pixels at
                    // the item's point.
                    final MapView.Projection pj = mapView.getProjection();
                    final Point pt = new Point();                    
                    pj.toMapPixels(ol.getPoint(), pt);
                    Paint p = new Paint();
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(0xff00ff00);
                    
                    float density = App.getContext().getResources()
                                    .getDisplayMetrics().density;
                    float radius = density * 2; 
                    						
                    c.drawCircle(pt.x, pt.y, radius, p);
                }
                
                // Each item without a snippet uses one geoobject index and ends any snippet run.
                overlayIndex++;
                
                wasInf = false;
            }
            else
            {
            	// Only the first item of a snippet run advances the index, so the whole run counts
            	// as one object.
            	if (!wasInf) overlayIndex++;
            	
            	wasInf = true;
            }
        }
    }

    /**
     * Fills each contour of points, given in metres relative to the anchor, rotated around the
     * anchor and scaled to the map's current zoom.
     */
    private static void drawModel(MapView mapView, Canvas c, ArrayList points,
         GeoPoint pointAnchor, int rotation)
    {
        // The angle is replaced by 360 minus itself, so the rotation below turns points opposite
        // to the stored value.
        rotation = 360 - rotation;
        
        int cc = points.size();
        
        int zoom = mapView.getZoomLevel();
        
        // The current map info can shift the zoom used for scaling, and a half-zoom map lowers it
        // by one more.
        org.maps.MapInfo loc = maps.location.LocationProvider.getCurrent();
        
        if (loc != null)
        {
        	zoom += loc.levelOffset;
        	
        	if (loc.halfZoom) zoom--;
        }

        // Metres per pixel at the anchor's latitude.
        double epsilon = Math.cos(pointAnchor.getLatitudeE6() * 0.000001 * Math.PI / 180);
        // 40075016 metres is the Earth's equatorial circumference, shrunk by the cosine of the
        // latitude.
        epsilon = 40075016.0 * epsilon;
        // The world is 2^(zoom + 8) pixels wide at 256-pixel tiles; at latitude 0 and zoom 10 this
        // gives 40075016 / 262144, about 152.9 metres per pixel.
        final int zoomBase = zoom + 8;
        final float pixelSize = (float) (epsilon / Math.pow(2, zoomBase));

        float CosA = (float) Math.cos(rotation * Math.PI / 180);
        float SinA = (float) Math.sin(rotation * Math.PI / 180);
        
        Point pointOnMap = new Point();
        mapView.getProjection().toMapPixels(pointAnchor, pointOnMap);
        final int mapX = pointOnMap.x;
        final int mapY = pointOnMap.y;
        
        // Each contour starts with an entry whose x holds its vertex count.
        for (int i = 0; i < cc - 1;)
        {        	
            final android.graphics.Path path = new android.graphics.Path();
            Point2 p;
            
            
            // cc2 is the index just past this contour: a header with x 4 at i 0 gives cc2 5,
            // vertices 1 to 4, and the next header at 5.
            int cc2 = (int) (((Point2) points.get(i)).x + i + 1.0F);
            i++;
            
            int counter = 0;
            
            // A header whose count runs past the list end would read beyond it, so the counts must
            // match the list.
            while (i < cc2)
            {
                p = (Point2) points.get(i);
                
                
                // Points are rotated by the matrix built from CosA and SinA, converted from metres
                // to pixels, and offset from the anchor; the first point starts the path and the
                // rest extend it.
                if (counter == 0) path.moveTo(mapX
                    + (p.x * CosA - p.y * SinA) / pixelSize,
                    mapY + (p.x * SinA + p.y * CosA) / pixelSize);
                else
                    path.lineTo(mapX
                        + (p.x * CosA - p.y * SinA) / pixelSize,
                        mapY + (p.x * SinA + p.y * CosA) / pixelSize);
                
                i++;
                counter++;                
            }
            
            Paint paint = new Paint();
            
            // The fill colour is read from preferences for every contour, defaulting to opaque
            // cyan.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    App.getContext());
      
            int color = prefs.getInt("color_bottom", 0xFF00FFFF);
                   
            paint.setARGB(Color.alpha(color), Color.red(color),
                          Color.green(color), Color.blue(color));
            paint.setStyle(Paint.Style.FILL);
            c.drawPath(path, paint);
        }

    }

    /**
     * Draws named polygons from one flat list of GeoPoint2, taking parts[n] points for polygon n,
     * with a dot at each vertex and an area over them.
     */
    public static void drawNamedPolygons(MapView mapView, Canvas c,
        ArrayList points, String[] names, int[] parts, int[] colors)
    {
        Point pointOnMap;
        int CountPoligons = names.length;
        
        int globalIndex = 0;
        
        for (int poliG = 0; poliG < CountPoligons; ++poliG) 
        {
            String name = names[poliG];
            int len = parts[poliG];
            ArrayList polyPointsOnScreen = new ArrayList();
            ArrayList polyPointsOnMap = new ArrayList();
            
            // Colours come in groups of four per polygon, of which only the first three are used
            // as red, green and blue.
            int[] color = { 0, colors[poliG * 4], colors[poliG * 4 + 1],
                   colors[poliG * 4 + 2]};
            
            for (int i = 0; i < len; ++i)
            {            	
                GeoPoint2 p = (GeoPoint2) points.get(globalIndex);
                GeoPoint geoPoint = new GeoPoint(
                        (int) (p.latitude * 1E06), (int) (p.longitude * 1E06));
                polyPointsOnMap.add(p.latitude);
                polyPointsOnMap.add(p.longitude);                

                pointOnMap = new Point();
                mapView.getProjection().toMapPixels(geoPoint, pointOnMap);
                polyPointsOnScreen.add(pointOnMap.x);
                polyPointsOnScreen.add(pointOnMap.y);

                Paint paint = new Paint();
                paint.setARGB(0xFF, color[1], color[2], color[3]);
                paint.setStrokeWidth(6);
                
                c.drawPoint(pointOnMap.x, pointOnMap.y, paint);
                globalIndex++;
            }
            
            // Lists hold two numbers per vertex, so this skips only polygons with no vertices; a
            // single vertex still reaches drawArea.
            if (polyPointsOnScreen.size() < 2) continue;
            
            AreaOverlay.drawArea(name, color, c, polyPointsOnScreen,
                    polyPointsOnMap);
        }
    }

    /**
     * Draws an item's title as 12-pixel centred text on a rounded translucent box; items with an
     * empty title get nothing.
     */
    private static void drawLabel(
            OverlayItem ovl, MapView mapView, Canvas c, int[] textColour, int[] backColour)
    {
        if (ovl.getTitle().length() > 0)
        {
            GeoPoint point = ovl.getPoint();
            Point pointOnMap = new Point();
            mapView.getProjection().toMapPixels(point, pointOnMap);

            TextPaint mPaintText = new TextPaint();
            Paint mPaintBack = new Paint();
            Rect mTextBoundsRect = new Rect();

            int padding = 3;

            mPaintText.setTextSize(12);
            mPaintText.getTextBounds(ovl.getTitle(), 0, ovl.getTitle().length(),
                mTextBoundsRect);
            // A negative inset grows the text bounds by 3 pixels on each side to make the box
            // padding.
            mTextBoundsRect.inset(-padding, -padding);

            // Labels of items with a snippet sit above the marker and move
            // further up past zoom level 18.
            int posY;

            if (ovl.getSnippet().length() != 0)
            {
                // For example labelScale 40 at zoom 18 gives posY = y - 10 - height, and at zoom
                // 20 gives y - height + 20.
                if (mapView.getZoomLevel() <= 18)
                {
                    posY = pointOnMap.y - labelScale / 4
                        - mTextBoundsRect.height();
                }
                else
                {
                    posY = pointOnMap.y - mTextBoundsRect.height()
                        + (mapView.getZoomLevel() - 18) * labelScale / 4;
                }
            }
            else
            {
                // Labels of items without a snippet sit just below the point, a quarter of the box
                // height down.
                posY = pointOnMap.y + mTextBoundsRect.height() / 4;
            }
            
            // posY becomes the top edge and the box is centred horizontally on the point.
            mTextBoundsRect.offsetTo(pointOnMap.x - mTextBoundsRect.width() / 2,
                posY);
            
            mPaintText.setTextAlign(Paint.Align.CENTER);

            mPaintText.setTextSize(12);
            mPaintText.setARGB(textColour[0], textColour[1], textColour[2],
                textColour[3]);
            // Background alpha is always 130, whatever backColour[0] holds.
            mPaintBack.setARGB(130, backColour[1], backColour[2],
                backColour[3]);

            // Integer division gives a corner radius of 2, since 3 * 2 / 3 is 2.
            c.drawRoundRect(new RectF(mTextBoundsRect), (float) (padding * 2 / 3),
                (float) (padding * 2 / 3), mPaintBack);

            // The text baseline sits one padding above the box bottom, centred by the CENTER
            // alignment.
            c.drawText(ovl.getTitle(), mTextBoundsRect.left + mTextBoundsRect.width() / 2,
                mTextBoundsRect.bottom - padding, mPaintText);
        }
    }
    
    /**
     * Draws models of saved geoobjects for items with an empty snippet, from files named after
     * each item's title in a project's geoobjects directory.
     */
    private static void drawSavedObjects(boolean singlePhoto, 
            MapView mapView, Canvas c)
    {
    	// Single-photo mode needs the camera activity for its project list; the other mode goes on
    	// without it.
    	if (cameraActivity == null && singlePhoto) return;

    	int olCount = overlays.size();
    	
        int p_counter = 0;
        
        int countPhotos = 0;
        
        boolean bDrawAll = true;
        
        // In single-photo mode the n-th item without a snippet uses the n-th photo project; items
        // past the list draw nothing. Otherwise every item uses the current project name.
        if (singlePhoto)
        {
        	countPhotos = cameraActivity.photoProjects.size();
        	bDrawAll = false;
        }
        
        for (int i = 0; i < olCount; ++i)
        {
            OverlayItem ol = (OverlayItem) overlays.get(i);
            
            if (ol.getSnippet().length() == 0)
            {
            	File file;
            	String nameOfObject = null;
            	
            	if (bDrawAll)
            	{
            		nameOfObject = CreateGeoobjects.projectName;
            	}
            	else
            	{
            		if (p_counter < countPhotos)
            		{
            			nameOfObject = (String) cameraActivity.photoProjects.get(p_counter);            			
            		}
            		
            		p_counter++;
            	}
            	
            	if (nameOfObject != null)
            	{   
                    File path = ProjectFiles.getGeoobjectsDirByName(nameOfObject);
                    
                    file =
                            new File(path.getPath(), ol.getTitle() + ".gobj");
        
                    if (file.exists())
                    {                       
                        GeoobjectData geo = GeoObjectCache.getGeoObject(file, false);                    
                        
                        // Only files of version 3 or later are drawn, rotated by indices[0] or 0
                        // when indices is empty.
                        if (geo != null && geo.version >= 3)
                        {
                        	GeoPoint point = ol.getPoint();
        
                        	int rot = (geo.indices != null && geo.indices.length > 0) ? geo.indices[0] : 0;
        
                        	ArrayList vertices = geo.vertices;
                            
                            if (vertices != null)
                            {                            	
                                drawModel(
                                        mapView, c, vertices, point, rot);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draws saved models from the photo projects, then the selected item's label on a blue
     * background when the index is in range.
     */
    public static void drawSelected(MapView mapView, Canvas c)
    {
    	drawSavedObjects(true, mapView, c);
        
        if (overlays.size() <= selectedIndex || selectedIndex < 0)
        {       	
        	return;
        }
        else
        {
        	OverlayItem ol = (OverlayItem) overlays.get(selectedIndex);
        	
            drawLabel(ol, mapView, c, new int[] {255, 255, 255, 255}, 
            		  new int[] {130, 42, 204, 254});
        }
    }
    
    /**
     * Draws saved models from the current project, the selected item's label on a dark background,
     * and a red cross near the map centre.
     */
    public static void drawCrosshair(MapView mapView, Canvas c)
    {
        
        drawSavedObjects(false, mapView, c);

        if (overlays.size() <= selectedIndex || selectedIndex < 0)
        {       	
        }
        else
        {
        	OverlayItem ol = (OverlayItem) overlays.get(selectedIndex);
            
            if (ol.getTitle().length() > 0)
            {
            	 drawLabel(ol, mapView, c, new int[] {255, 255, 255, 255}, 
                         new int[] {130, 0, 0, 0});
            }
        }
    	
        
        
        // The cross is placed at the map centre, shifted by one hundredth of the latitude and
        // longitude spans.
        GeoPoint point = new GeoPoint(mapView.getMapCenter().getLatitudeE6()
                                    + mapView.getLatitudeSpan() / 100,
                                    mapView.getMapCenter().getLongitudeE6()
                                    + mapView.getLongitudeSpan() / 100);
        
        // The cross is 48-pixel centred text whose baseline is pushed 6 pixels down so the glyph
        // sits near the point.
        Point pointOnMap = new Point();
        mapView.getProjection().toMapPixels(point, pointOnMap);
        
        Paint paint = new Paint();
        
        paint.setColor(Color.RED);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
                
        c.drawText("+", pointOnMap.x, pointOnMap.y + 6, paint);        
    }
}
