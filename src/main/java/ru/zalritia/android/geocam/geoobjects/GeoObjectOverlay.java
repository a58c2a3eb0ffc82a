/*
 * Draws map overlay content onto a MapView canvas from static state that init must set first: the
 * photo with its polygons and geoobject arrays, the OverlayItem list, the selected index, the
 * label gap and the camera activity. Polygons are built by walking photo.polygons with one cursor
 * shared by all polygons, projecting each referenced geoobject to pixels and passing pixel and
 * lat/lon lists to AreaOverlay.drawArea. Geoobject markers and object models are drawn as filled
 * outlines whose meter offsets are rotated to a bearing and scaled by meters per pixel at the
 * current zoom. Items with a non-empty snippet are treated as photos and those with an empty
 * snippet as objects, which decides label placement and which items get models. draw chooses
 * between the polygon and marker path and the per-project model path, depending on whether the
 * camera activity holds photo names.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextPaint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.StringResources;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.view.GeoEditor;

/**
 * All state is static, so one overlay configuration is shared by every caller until init replaces
 * it.
 */
public final class GeoObjectOverlay {

    /**
     * Source of the polygon and geoobject arrays; drawPolygons and drawGeoobjectMarkers read it
     * without a null check, so init must supply a photo before they run.
     */
    private static GeoPhoto photo;
    /**
     * Index into items of the label to highlight; a negative value or one at or past items.size()
     * just means no selected label is drawn.
     */
    private static int selectedIndex = 0;
    /**
     * Pixel gap used to raise photo labels; a quarter of it goes above the point.
     */
    private static int labelGap;
    /**
     * Order matters: drawGeoobjectMarkers and drawItemModels map item positions onto parallel
     * arrays and project lists.
     */
    private static ArrayList items = new ArrayList();
    /**
     * May be null; draw then uses the polygon path, and drawItemModels(true) returns at once.
     */
    private static CameraActivity cameraActivity;

    /**
     * Draws each polygon of the photo as an area, a single dot or nothing, depending on how many
     * of its vertices resolve to geoobjects, then draws the geoobject markers on top.
     */
    public static void drawPolygons(final MapView mapView, final Canvas canvas) {

        int countPolygon = photo.countPolygons;
        if (countPolygon > 0) {

            // Cursor into photo.polygons shared across the loop: polygon i reads the entries right
            // after those of earlier polygons, and polygons with countVertex of zero or less take
            // none.
            int temp = 0;

            for (int i = 0; i < countPolygon; i++) {
                ArrayList<Integer> X = new ArrayList<Integer>();
                ArrayList<Float> x = new ArrayList<Float>();

                // Colors are {unused, R, G, B}; the polygon selected in GeoEditor is drawn red
                // instead of blue.
                int[] color = new int[] { 0, 42, 204, 254 };
                if (GeoEditor.selectedPolygon == i) {
                    color = new int[] { 0, 255, 0, 0 };
                }

                if (photo.countVertex != null && i < photo.countVertex.length && photo.countVertex[i] > 0) {

                    int countVertexAreal = photo.countVertex[i];
                    int lenPoligons = photo.polygons.length;
                    int lencx = photo.countGeoobjects;

                    // Form array with X coordinate
                    for (int k = 0; k < countVertexAreal; k++) {
                        if (lenPoligons > temp) {
                            // An entry is consumed even when it is not below countGeoobjects, so
                            // such a vertex is dropped and the polygon ends up with fewer points.
                            int t = photo.polygons[temp++];

                            if (t < lencx) {
                                // locationGeoobject uses six floats per geoobject, latitude at
                                // offset 0 and longitude at offset 2; they are scaled by 1e6 for
                                // GeoPoint.
                                x.add(photo.locationGeoobject[6 * t]);
                                x.add(photo.locationGeoobject[6 * t + 2]);
                                GeoPoint point = new GeoPoint(
                                        (int) (photo.locationGeoobject[6 * t] * 1e6),
                                        (int) (photo.locationGeoobject[6 * t + 2] * 1e6));
                                Point[] coords = {new Point()};
                                mapView.getProjection().toPixels(point, coords[0]);
                                X.add(coords[0].x);
                                X.add(coords[0].y);
                            }
                        }
                    }

                    // Both lists hold two values per vertex, so a size above 2 means at least two
                    // vertices and a size of 2 means exactly one, which is shown as a 6 px dot.
                    if (X.size() > 2 && x.size() > 2) {
                        String name = App.getContext().getResources()
                                .getString(StringResources.polygonLabel)
                                    + photo.polygonsName[i];

                        AreaOverlay.drawArea(name, color, mapView, canvas, X, x);
                    }
                    else
                        if (X.size() == 2 && x.size() == 2) {
                            Paint paint = new Paint();
                            paint.setStrokeWidth(6);
                            paint.setARGB(255, color[1], color[2], color[3]);
                            canvas.drawPoint(X.get(0), X.get(1), paint);
                        }
                }
            }
        }

        // Markers come after polygons so they are painted over them.
        drawGeoobjectMarkers(mapView, canvas);

    }

    /**
     * Fills outlines given in meter offsets around pointScreen, rotated by the bearing. The path
     * list holds groups of Point2: the x of a group's first node is its vertex count and the
     * vertices follow, so each count must fit within the list.
     */
    private static void drawPathAtBearing(final MapView mapView, final Canvas canvas, final ArrayList path,
                                          final Point pointScreen, int angle) {
        // Rotating by 360 minus the bearing: for bearing 90 the angle is 270, cos 0 and sin -1, so
        // an offset (10, 0) m maps to (0, -10) m, i.e. up the screen.
        angle = 360 - angle;
        int len = path.size();

        // meters per pixel at the point's latitude for the current zoom
        final double lat = mapView.getProjection().fromPixels(pointScreen.x, pointScreen.y).getLatitudeE6() / 1E6;
        // Meters per pixel from the equatorial circumference, cos(latitude) and 256 * 2^zoom
        // pixels per world width; at latitude 0 and zoom 10 that is 40075016.69 / 262144 ≈ 152.9 m
        // per pixel.
        final float DPP = (float)(40075016.68557849 * Math.cos(Math.toRadians(lat)) / (Math.pow(2, mapView.getZoomLevel()) * 256));
        float angleCos = (float)Math.cos((Math.PI * angle / 180));
        float angleSin = (float)Math.sin((Math.PI * angle / 180));
        
        Point2 cp;
        int cx, cy;
        cx = pointScreen.x;
        cy = pointScreen.y;
        
        int k = 0;
        while (k < len - 1) {
            Path pp = new Path();                                
            
            // first node of each group holds the count of its vertices
            int lenArealObj = (int)((((Point2)path.get(k)).x) + k + 1);
            k++;
            int n = 0;
            for (; k < lenArealObj; k++, n++) {
                cp = (Point2) path.get(k);
                                
                if (n == 0) {                                       
                    pp.moveTo((float)(cx + (cp.x * angleCos - cp.y * angleSin) / DPP),
                              (float)(cy + (cp.x * angleSin + cp.y * angleCos) / DPP));
                } else {
                    pp.lineTo((float)(cx + (cp.x * angleCos - cp.y * angleSin) / DPP),
                              (float)(cy + (cp.x * angleSin + cp.y * angleCos) / DPP));                    
                }                
            }
            
            Paint pgone = new Paint();
            // The fill color is read from the "color_bottom" preference for each group, falling
            // back to opaque cyan.
            int wallColor = PreferenceManager.getDefaultSharedPreferences(App.getContext())
                    .getInt("color_bottom", 0xFF00FFFF); // 0xFF00FFFF - Cyan
            
            pgone.setARGB(Color.alpha(wallColor),
                          Color.red(wallColor),
                          Color.green(wallColor),
                          Color.blue(wallColor));
            pgone.setStyle(Paint.Style.FILL);
            canvas.drawPath(pp, pgone); 
            
        }       
    }
    
    /**
     * Draws named features from one flat list of GeoPoint2: feature i takes the next np[i] points,
     * its name from names[i] and its RGB from colors at stride 4, marks each point with a 6 px dot
     * and then draws the area.
     */
    public static void drawNamedPoints(final MapView mapView, final Canvas canvas,
                                       final ArrayList points,
                                       final String  names[],
                                       final int np[],
                                       final int colors[]) {
        
        int len = names.length;        
        int lastProcessedPoint = 0;
        
        for (int i = 0; i < len; i++) {
            String areaName = names[i];
            int numPoints = np[i];
            
            ArrayList<Integer> X = new ArrayList<Integer>();
            ArrayList<Float> x = new ArrayList<Float>();
            
            // Only the first three of each four color entries are used here; featureColor[0] stays
            // 0.
            int[] featureColor = new int[4];
            featureColor[1] = colors[i*4];
            featureColor[2] = colors[i*4 + 1];
            featureColor[3] = colors[i*4 + 2];
            
            for (int j = 0; j < numPoints; j++) {
                // Cursor shared across features, so the np entries must not add up to more than
                // points.size().
                GeoPoint2 p = (GeoPoint2) points.get(lastProcessedPoint++);
                GeoPoint point = new GeoPoint((int) (p.latitude * 1e6), (int) (p.longitude * 1e6));
                
                x.add(p.latitude); // add lat to x
                x.add(p.longitude); // add lon to x
                
                Point[] coords = {new Point()};
                mapView.getProjection().toPixels(point, coords[0]);
                
                X.add(coords[0].x);
                X.add(coords[0].y);
                
                Paint pDot = new Paint();
                pDot.setARGB(255, featureColor[1], featureColor[2], featureColor[3]);
                pDot.setStrokeWidth(6);
            
                canvas.drawPoint(coords[0].x, coords[0].y, pDot);
            }
                
            
            // Unlike the polygon path, one point (size 2) is enough to call drawArea.
            if (X.size() >= 2 && x.size() >= 2) {
                AreaOverlay.drawArea(areaName, featureColor, mapView, canvas, X, x);                
            }
        }
    }
    
    /**
     * Draws the item title in a small rounded box centered on the item's screen position, above it
     * for photos and just below it for objects.
     */
    private static void drawItemLabel(final OverlayItem item, final MapView mapView,
                             final Canvas canvas, int[] textColor, int[] bgColor) {
        GeoPoint location = item.getPoint();
        Point screenCoords = new Point();
        mapView.getProjection().toPixels(location, screenCoords);

        TextPaint mTextPaint = new TextPaint();
        Paint mBackgroundPaint = new Paint();
        Rect textRectangle = new Rect();

        mTextPaint.setTextSize(12f);
        mTextPaint.getTextBounds(item.getTitle(), 0, item.getTitle().length(), textRectangle);
        // A negative inset grows the text bounds by 3 px on every side; the baseline later sits 3
        // px above the bottom to match this padding.
        textRectangle.inset(-3, -3);

        int x = (int) (textRectangle.width() / 2);
        int y;
        // A non-empty snippet marks a photo, whose label is lifted by a quarter of labelGap plus
        // the box height.
        if (item.getSnippet().length() != 0) {
            y = screenCoords.y - labelGap / 4 - textRectangle.height();
        }
        else {
            y = screenCoords.y + textRectangle.height() / 4;
        }

        textRectangle.offsetTo(screenCoords.x - x, y);

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12f);

        mTextPaint.setARGB(textColor[0], textColor[1], textColor[2], textColor[3]);
        // Background alpha is fixed at 130, so bgColor[0] has no effect; only its RGB entries are
        // used.
        mBackgroundPaint.setARGB(130, bgColor[1], bgColor[2], bgColor[3]);

        RectF textRectangleF = new RectF(textRectangle);
        canvas.drawRoundRect(textRectangleF, 2, 2, mBackgroundPaint);

        int textPositionX = (int) (textRectangle.left + textRectangle.width() / 2);
        int textPositionY = textRectangle.bottom - (int) 3;

        canvas.drawText(item.getTitle(), textPositionX, textPositionY, mTextPaint);

    }

    /**
     * Sets the shared state every draw method reads; it must run before any of them.
     */
    public static void init(final GeoPhoto photoIn, int index, int gap, ArrayList items_,
                            CameraActivity ca) {
        photo = photoIn;
        selectedIndex = index;
        labelGap = gap;
        items = items_;
        cameraActivity = ca;
    }
    
    
    /**
     * Draws model outlines for object items. With multiDir the nth object item takes its project
     * from the nth entry of cameraActivity.photoProjects; otherwise all use
     * CreateGeoobjects.projectName.
     */
    private static void drawItemModels(boolean multiDir, MapView mapView, Canvas canvas) {
        // In multiDir mode the project for each object item comes from
        // cameraActivity.photoProjects, so drawing is impossible without the activity.
        if (cameraActivity == null && multiDir == true){ // no activity to take project names from
            return;
        }
        
        int iItems;
        int len = items.size();
        int countProjects = 0;
        int iProject = 0;
        
        if (multiDir == true) {
            countProjects = cameraActivity.photoProjects.size();
        }
        
        for (iItems = 0; iItems < len; iItems++) {
            OverlayItem item = (OverlayItem) items.get(iItems);
            
            if (item.getSnippet().length() == 0) { // omit photos, process only objects
                String projectNamesType = null;
                if (multiDir == true)
                {
                    // multipoint search
                    if (iProject < countProjects) {
                        projectNamesType = (String)cameraActivity.photoProjects.get(iProject);
                    }
                    // Advances once per object item, not per item, so photo items do not shift the
                    // pairing; object items past the end of the project list get null and are
                    // skipped.
                    iProject++;
                }
                else {
                    projectNamesType = CreateGeoobjects.projectName;
                }
                
                if (projectNamesType == null) {
                    continue;
                }
                            
                // The model file is <title>.gobj in the project's geoobjects directory.
                File fileName3g = new File(ProjectFiles.getGeoobjectsDirByName(projectNamesType).getPath(), item.getTitle() + ".gobj");
                if (fileName3g.exists()) {
                    GeoobjectData geoObj = GeoObjectCache.getGeoObject(fileName3g, false);
                    // Objects without cached data or with a version below 3 are skipped.
                    if (geoObj == null || geoObj.version < 3) {
                        continue;
                    }
                    GeoPoint location = item.getPoint();
                    Point screenCoords = new Point();
                    mapView.getProjection().toPixels(location, screenCoords);

                    int screenAzimuth = 0;
                    // The first index holds the bearing; without indices the model is drawn at 0.
                    if(geoObj.indices != null && geoObj.indices.length > 0)
                        screenAzimuth = geoObj.indices[0];
                    ArrayList oPoints = geoObj.vertices;
                    if (oPoints != null) {
                        location.getLatitudeE6();
                        drawPathAtBearing(mapView, canvas, oPoints, screenCoords, screenAzimuth);
                    }
                }
            }
        }
    }

    /**
     * Draws models in per-project mode and then the selected item's label on a blue background.
     */
    public static void drawSelectedItem(final MapView mapView, final Canvas canvas) {
        
        // Draw models of selected items
        drawItemModels(true, mapView, canvas);
        
        if (items.size() > selectedIndex && selectedIndex >= 0) {
            OverlayItem item = (OverlayItem) items.get(selectedIndex);
            int[] textColor = {255, 255, 255, 255};
            // The first entry is ignored by drawItemLabel, which fixes the background alpha at
            // 130.
            int[] bgColor = {130, 42, 204, 254};


            drawItemLabel(item, mapView, canvas, textColor, bgColor);
        }
    }

    /**
     * Draws models for the current project, the selected item's label when its title is non-empty,
     * and a red "+" near the map center.
     */
    public static void drawCrosshair(final MapView mapView, final Canvas canvas) {

        // Draw object models
        drawItemModels(false, mapView, canvas);
        
        // Draw current item label
        if (items.size() > selectedIndex && selectedIndex >= 0) {
            OverlayItem item = (OverlayItem) items.get(selectedIndex);
            if (item.getTitle().length()>0) {
                int[] textColor = {255, 255, 255, 255};
                int[] bgColor = {130, 0, 0, 0};
                drawItemLabel(item, mapView, canvas, textColor, bgColor);
            }
        }

        // Adjust crosshair position with maps
        GeoPoint location = new GeoPoint(mapView.getMapCenter().getLatitudeE6()
                                             + mapView.getLatitudeSpan() / 100,
                                         mapView.getMapCenter().getLongitudeE6()
                                             + mapView.getLongitudeSpan() / 100);

        Point[] screenCoords = {new Point()};
        mapView.getProjection().toPixels(location, screenCoords[0]);

        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setTextSize(48);
        p.setTextAlign(Paint.Align.CENTER);

        // Draw crosshair
        canvas.drawText("+", screenCoords[0].x, screenCoords[0].y + 6, p);
        
    }

    /**
     * Draws the whole overlay, then a label for every item on top.
     */
    public static void draw(final MapView mapView, final Canvas canvas) {
       
        final int lenPhoto = items.size(); 
        
        // Marker mode is on when a camera activity is set and holds at least one photo name.
        final boolean markerMode = ((cameraActivity != null && cameraActivity.photoNames.size() > 0)) ? true : false;
        
        if (!markerMode) {
            // Draw items
            if (photo != null) {

                int countPolygon = photo.countPolygons;
                if (countPolygon > 0) {
                    int temp = 0;

                    for (int i = 0; i < countPolygon; i++) {
                        ArrayList<Integer> X = new ArrayList<Integer>();
                        ArrayList<Float> x = new ArrayList<Float>();

                        int[] color = new int[] { 0, 42, 204, 254 };
                        if (GeoEditor.selectedPolygon == i) {
                            color = new int[] { 0, 255, 0, 0 };
                        }

                        if (photo.countVertex != null && i < photo.countVertex.length
                                && photo.countVertex[i] > 0) {

                            int countVertexAreal = photo.countVertex[i];
                            int lenPoligons = photo.polygons.length;
                            int lencx = photo.countGeoobjects;

                            // Form array with X coordinate
                            for (int k = 0; k < countVertexAreal; k++) {
                                if (lenPoligons > temp) {
                                    int t = photo.polygons[temp++];
                                    if (t < lencx) {
                                        x.add(photo.locationGeoobject[6 * t]);
                                        x.add(photo.locationGeoobject[6 * t + 2]);
                                        GeoPoint point = new GeoPoint(
                                                (int) (photo.locationGeoobject[6 * t] * 1e6),
                                                (int) (photo.locationGeoobject[6 * t + 2] * 1e6));
                                        Point[] coords = {new Point()};
                                        mapView.getProjection().toPixels(point, coords[0]);
                                        X.add(coords[0].x);
                                        X.add(coords[0].y);
                                    }
                                }
                            }

                            if (X.size() > 2 && x.size() > 2) {

                                String name = App.getContext().getResources()
                                           .getString(StringResources.polygonLabel)
                                            + photo.polygonsName[i];

                                AreaOverlay.drawArea(name, color, mapView, canvas, X, x);
                            }
                            else
                                if (X.size() == 2 && x.size() == 2) {
                                    Paint paint = new Paint();
                                    paint.setStrokeWidth(6);
                                    paint.setARGB(255, color[1], color[2], color[3]);
                                    canvas.drawPoint(X.get(0), X.get(1), paint);
                                }
                        }
                    }
                }
    
                drawGeoobjectMarkers(mapView, canvas);

            }
        } 
        else {
            // In marker mode models come from each object item's project instead of polygons and
            // markers.
            drawItemModels(true, mapView, canvas);
        }
        
        for (int iItems = 0; iItems < lenPhoto; iItems++) {
                       
            OverlayItem item = (OverlayItem) items.get(iItems);
            if (markerMode) {
                int[] textColor = { 255, 255, 255, 255 };
                int[] bgColor = { 130, 0, 0, 0 };
                if (iItems == selectedIndex) {
                    // Only the RGB of this background takes effect, since drawItemLabel fixes the
                    // alpha at 130.
                    bgColor = new int[] { 255, 42, 204, 254 };
                }

                drawItemLabel(item, mapView, canvas, textColor, bgColor);
            }else {
                int[] textColor = {255, 255, 255, 255};
                int[] bgColor = {130, 0, 0, 0};

                drawItemLabel(item, mapView, canvas, textColor, bgColor);
            }
            
        }
    }

    /**
     * Draws a marker for each object item, taken from the photo's parallel arrays at index iItem,
     * until iItem reaches countGeoobjects. Each object item uses one index, and each run of
     * consecutive photo items also uses one: for items [object, photo, photo, object] the objects
     * use indices 0 and 2.
     */
    private static void drawGeoobjectMarkers(final MapView mapView, final Canvas canvas) {

        // The loop runs over all items, as a site adds one item per point. iItem indexes
        // typeGeoobject and url3D and propertyGeoobject but moves only once for a run of photo items.
        int countGeo = items.size();

        int iItem = 0;
        boolean photoSkipped = false;
        for (int p = 0; p < countGeo && iItem < photo.countGeoobjects; p++) {

            OverlayItem item = (OverlayItem) items.get(p);
            if (item.getSnippet().length() != 0) {

                if (!photoSkipped) {
                    photoSkipped = true;
                    iItem++;
                }
                continue;
            }

            int tipObj = photo.typeGeoobject[iItem];
            // Types 4 to 6 get a 3D outline and type 10 a green dot; other types draw nothing but
            // still use up an index.
            if (tipObj > 3 && tipObj < 7) {
                GeoPoint geo = item.getPoint();
                Point ePoint = new Point();
                mapView.getProjection().toPixels(geo, ePoint);
                // Bearing is the first of four property values per geoobject, or 0 when the array
                // is too short.
                int focusAngle = (photo.propertyGeoobject != null && photo.propertyGeoobject.length > iItem * 4) ? photo.propertyGeoobject[iItem * 4]
                        : 0;

                if (photo.url3D != null && iItem < photo.url3D.length) {
                    String obj3D = photo.url3D[iItem];
                    if (obj3D != null && obj3D.length() > 0) {
                        // objName keeps the leading "/" from the url, and the same name keys the
                        // cached point file.
                        String objName = obj3D.substring(obj3D.lastIndexOf("/"));

                        ArrayList oPointsA;
                        // Points are parsed from the model file once and written to a .txt in the
                        // projection temp dir; later draws read that file instead.
                        if (!new File(App.getProjectionTempDir(), FileUtils.stripExtension(objName)
                                                              + ".txt").exists()) {
                            oPointsA = GeoObjectLoader.loadPoints(new File(obj3D), false);
                            GeoObjectLoader.writePoints(objName, oPointsA);
                        }
                        else {
                            oPointsA = GeoObjectLoader.readPoints(objName);
                        }

                        if (oPointsA != null) {
                            geo.getLatitudeE6();
                            drawPathAtBearing(mapView, canvas, oPointsA, ePoint, focusAngle);
                        }
                    }
                }
            }
            else
                if (tipObj == 10) {
                    Projection proj = mapView.getProjection();

                    Point mPoint = new Point();
                    proj.toPixels(item.getPoint(), mPoint);

                    // Create paint to draw with.
                    Paint pgone = new Paint();
                    pgone.setStyle(Paint.Style.FILL);
                    pgone.setColor(0xFF00FF00);

                    // Radius of 2 density-independent pixels, so the dot keeps its physical size
                    // across screens.
                    float wallRadiusArea = App.getContext().getResources().getDisplayMetrics().density * 2.0f;

                    canvas.drawCircle(
                            mPoint.x,
                            mPoint.y,
                            wallRadiusArea,
                            pgone);

                }

            // Resetting photoSkipped lets the next run of photo items use an index again.
            iItem++;
            photoSkipped = false;
        }
    }
}
