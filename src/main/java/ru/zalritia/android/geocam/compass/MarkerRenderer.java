/*
 * Draws markers for map points on an osmdroid MapView: a bearing sector with distance rings, an
 * optional compass-accuracy shape, a numbered-flag variant and a fixed-size highlight. getInstance
 * builds one renderer lazily from a marker.xml style description and keeps it behind a soft
 * reference. The renderer holds an array of DrawStyle slots whose numbers and Paint objects the
 * draw methods read and mutate in place. updateSegmentSizes rewrites ring spacing and count in
 * slot 1 and copies them to the other slots, so later draws use the new geometry. Each draw method
 * translates the canvas to the point's pixel position and converts meters to pixels for that
 * latitude; it falls back to a small dot when the marker's radius would be under 5 × density
 * pixels.
 */
package ru.zalritia.android.geocam.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.osmdroid.views.MapView;

import maps.location.LocationProvider;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.MarkerParser;
import ru.zalritia.android.geocam.marker.DrawStyle;

public final class MarkerRenderer {
    /**
     * Held softly so the garbage collector may drop the renderer under memory pressure;
     * getInstance then parses marker.xml again and builds a fresh one, losing any changes made
     * through setSegment or updateSegmentSizes.
     */
    private static SoftReference cachedInstance = null;
    /**
     * Slot roles as used below: 0 is the default and is the only style drawNumberedMarker uses, 1
     * is the one updateSegmentSizes edits and getSegmentRadius reads, 3 is the compass style in
     * drawMarker, and headingTheme picks any slot for the bearing sector. After the constructor
     * several slots may point at one shared object.
     */
    private DrawStyle[] styles;
    /**
     * Used only for the fallback dot. Its color and alpha are overwritten before every use, so no
     * earlier call's color leaks into the dot.
     */
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Display density from the context's metrics; 5 × density gives the dot radius in pixels, e.g.
     * 10 px at density 2.
     */
    public float density;
    /**
     * Named preferences file opened in getInstance. Only the "draw_photo_number_flags" switch is
     * read from it; drawMarker reads its label settings from the default shared preferences
     * instead.
     */
    public SharedPreferences preferences;

    /**
     * Expects an array with at least four slots, since slots 0 to 3 are read and written without a
     * length check.
     */
    private MarkerRenderer(DrawStyle[] inStyles) {
        DrawStyle style = inStyles[0];
        if (style == null) {
            // This fallback fills slot 0 and any of slots 1 to 3 that are empty.
            style = new DrawStyle();
            inStyles[0] = style;
        }
        // replace undefined styles with default one
        if (inStyles[1] == null) inStyles[1] = style;
        if (inStyles[2] == null) inStyles[2] = style;
        if (inStyles[3] == null) inStyles[3] = style;

        this.styles = inStyles;
        // Anti-aliased fill and 2 px stroke paints for the fallback dot; only their color changes
        // later.
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(2);
    }

    /**
     * Returns the cached renderer if the soft reference still holds it, otherwise builds a new
     * one; returns null when no marker.xml can be opened.
     */
    public static MarkerRenderer getInstance(Context ctx) {
        MarkerRenderer result = null;
        if (cachedInstance != null) {
            result = (MarkerRenderer) cachedInstance.get();
        }

        if (result == null) {
            InputStream is = null;
            try {
                // A marker.xml in the external cache directory takes precedence over the copy
                // bundled in the assets, so a style file placed there replaces the built-in look.
                File file = new File(ctx.getExternalCacheDir(), "marker.xml");
                if (file.exists()) {
                    is = new FileInputStream(file);
                } else {
                    is = ctx.getAssets().open("marker.xml");
                }
            } catch (IOException e) {
                // no marker description available
            }
            // When both sources fail to open, the IOException is swallowed, null is returned and
            // nothing is cached, so the next call tries to load again.
            if (is != null) {
                MarkerParser p = new MarkerParser();
                // The parsed array goes straight into the constructor, which fills empty slots;
                // the constructor reads slot 0 without a null check on the array itself.
                DrawStyle[] styles = p.parse(is);

                result = new MarkerRenderer(styles);
                result.density = ctx.getResources().getDisplayMetrics().density;
                // Fields are set after construction, so the renderer is not published to
                // cachedInstance until density and preferences are in place.
                result.preferences = ctx.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", Context.MODE_PRIVATE);

                try {
                    // The stream is closed only after parsing has read it; a failure to close is
                    // ignored because the styles are already built.
                    is.close();
                } catch (IOException ignored) {
                    // close with no actions
                }

                // Only a fully built renderer is cached; a failed load leaves any previous
                // reference untouched.
                cachedInstance = new SoftReference(result);
            }
        }

        return result;
    }

    /**
     * Returns the live style object, not a copy, so changes to it affect drawing directly and may
     * show through aliased slots.
     */
    public final DrawStyle getSegment(int index) {
        return this.styles[index];
    }

    /**
     * Replaces one slot only; slots that were aliased to the old object keep pointing at it.
     */
    public final void setSegment(int index, DrawStyle style) {
        this.styles[index] = style;
    }

    /**
     * Обновить текущий стиль сектора
     * @param pathWidthInMeters ширина одного фрагмента (в метрах)
     * @param slicesCount количество фрагментов
     */
    public final void updateSegmentSizes(int pathWidthInMeters, int slicesCount) {
        // Set when width or count actually changed; it gates the radius recalculation but not the
        // copying further down.
        boolean updated = false;

        // Slot 1 is the master copy; the other slots are brought in line with it afterwards.
        DrawStyle style = this.styles[1];
        // update width first
        if (pathWidthInMeters > 0) {
            // Zero or negative widths are ignored, and an unchanged width is skipped so radii are
            // not recomputed needlessly.
            if (style.offset != pathWidthInMeters) {
                style.offset = pathWidthInMeters;
                // lengths[3] is where drawMarker starts the first distance ring, so the first ring
                // sits one width from the centre.
                style.lengths[3] = pathWidthInMeters;
                updated = true;
            }
        }
        // update slices
        if (slicesCount > 0) {
            // Likewise a count of zero or less leaves the current count in place.
            if (style.count != slicesCount) {
                style.count = slicesCount;
                updated = true;
            }
        }
        // re-calculate radiuses if needed
        if (updated) {
            // Side lines and direction line reach one step past the last ring: width 10 with 5
            // slices gives rings at 10 to 50 and a radius of (5 + 1) × 10 = 60.
            float calculatedRadius = (style.count + 1) * style.offset;
            style.angles[0] = calculatedRadius;
            style.angles[1] = calculatedRadius;
        }

        // copy data to other themes
        style = this.styles[2];
        // The reference check skips copying when slot 2 is the same object as slot 1, where
        // copying would be a no-op.
        if (this.styles[1] != style) {
            style.offset = this.styles[1].offset;
            style.lengths[3] = this.styles[1].lengths[3];
            style.count = this.styles[1].count;
            style.angles[0] = this.styles[1].angles[0];
            style.angles[1] = this.styles[1].angles[1];
        }
        style = this.styles[3];
        if (this.styles[1] != style) {
            // Slot 3's outer values lie one width beyond slot 1's, e.g. 60 + 10 = 70. Here the
            // reference check matters: if slot 3 were slot 1, this would grow angles[0] by one
            // width on every call.
            float calculatedRadius = this.styles[1].angles[0] + this.styles[1].offset;
            style.angles[0] = calculatedRadius;
            style.angles[4] = calculatedRadius;
        }
        // Runs after slot 3, so if slots 0 and 3 share one object its angles[0] ends up equal to
        // slot 1's again while angles[4] keeps the enlarged value.
        style = this.styles[0];  // copy to the default style
        if (this.styles[1] != style) {
            style.offset = this.styles[1].offset;
            style.lengths[3] = this.styles[1].lengths[3];
            style.count = this.styles[1].count;
            style.angles[0] = this.styles[1].angles[0];
            style.angles[1] = this.styles[1].angles[1];
        }
    }

    /**
     * Returns the internal array itself; writes into it bypass setSegment but have the same
     * effect.
     */
    public final DrawStyle[] getSegments() {
        return this.styles;
    }

    /**
     * Вернуть реальный радиус сектора области
     * @return реальный радиус
     */
    public final float getSegmentRadius() {
        // In meters; drawMarker multiplies the same field by pixels per meter for the
        // direction-line length and the dot threshold.
        return this.styles[1].angles[1];
    }

    /**
     * Draws nothing unless the point exists and at least one of the shown and flagged flags is
     * set; headingTheme must be a valid slot index.
     */
    public final void drawMarker(Canvas canvas, MapView view, MarkerPoint mapData,
                                 int headingTheme) {
        Point mGeoPos;
        double mapZoom;
        int mapZoomCorrection;
        double mPixelRadius;

        boolean isDeclinationValid = mapData.shown;
        boolean isCompassValid = mapData.flagged;

        // The compass part needs flagged and the bearing part needs shown; either one alone is
        // enough to enter.
        if ((mapData.point != null) && (isDeclinationValid || isCompassValid)) {

            MapView.Projection mProj = view.getProjection();

            mGeoPos = new Point();
            // Converts the point to map pixel coordinates, which the translate below turns into
            // the canvas origin, so every later coordinate is relative to the point.
            mProj.toMapPixels(mapData.point, mGeoPos);

            // Paired with the restore at the end and the restore before the early return, keeping
            // the translation from leaking into the caller's drawing.
            canvas.save();

            canvas.translate(mGeoPos.x, mGeoPos.y);

            double mLatitudeRad = Math.toRadians(mapData.point.getLatitudeE6() / 1E6);
            // metersToEquatorPixels(40076) over 40076 gives pixels per meter at the equator.
            mapZoom = mProj.metersToEquatorPixels(40076f);

            // Dividing by cos(latitude) scales that for the Mercator stretch at the point's
            // latitude. Example: 0.5 px/m at the equator becomes 1 px/m at 60°, where cos is 0.5.
            mPixelRadius = (mapZoom * (1.0f / Math.cos(mLatitudeRad))) / 40076.0;

            DrawStyle r = null;
            if (isDeclinationValid) {
                // With a bearing the caller's theme is used; for a compass-only marker the size
                // check below uses slot 3.
                r = this.styles[headingTheme];
            } else {
                r = this.styles[3];
            }

            // should we draw small radius
            float minimalRadius = 5.0F * this.density;
            // If the style's direction-line radius would be under the dot size, only the dot is
            // drawn. Example: 60 m × 0.05 px/m = 3 px, below 10 px at density 2.
            if ((r.angles[1] * mPixelRadius) < minimalRadius) {
                // setColor also resets alpha from the style color, so alpha must be set after it
                // for the translucent 140/255 fill.
                this.fillPaint.setColor(r.paints[0].getColor());
                this.fillPaint.setAlpha(140);
                canvas.drawCircle(0, 0, minimalRadius, this.fillPaint);
                this.strokePaint.setColor(r.paints[0].getColor());
                canvas.drawCircle(0, 0, minimalRadius, this.strokePaint);
                // Restore before the early return keeps save and restore balanced.
                canvas.restore();
                return;
            }

            // The provider's level offset, when a current provider exists, shifts the zoom used
            // for line thinning.
            mapZoomCorrection = view.getZoomLevel();
            if (LocationProvider.getCurrent() != null) {
                mapZoomCorrection += LocationProvider.getCurrent().levelOffset;
            }
            // Below zoom 19 the delta is negative and each style width below shrinks by one pixel
            // per level; at 19 or more widths stay as configured.
            int delta = mapZoomCorrection - 19;

            // Canvas angles start at the positive x axis and run clockwise, while azimuth starts
            // at north; subtracting 90 maps azimuth 0 to -90, straight up, and azimuth 90 to 0,
            // pointing right.
            float local_bearing = mapData.azimuth - 90.0f;

            if (isCompassValid) {
                DrawStyle r1 = this.styles[3];
                // These paints belong to the shared style and keep the stroke width set here after
                // this call; later draws set their own widths before use.
                Paint pCircle = r1.paints[0];

                float w1 = r1.colors[0];
                // Example: width 4 at corrected zoom 16 gives delta -3 and width 1; at zoom 14 it
                // clamps to 0.
                if (delta < 0) {
                    // correction needed
                    w1 = Math.max(0, w1 + delta);
                }
                pCircle.setStrokeWidth(w1);

                pCircle = r1.paints[4];
                w1 = r1.colors[4];
                if (delta < 0) {
                    // correction needed
                    w1 = Math.max(0, w1 + delta);
                }
                pCircle.setStrokeWidth(w1);

                double d = mapData.accuracy;
                // The accuracy distance converted to a pixel radius around the point.
                float r_px_accuracy = (float) (d * mPixelRadius);

                // The sector is widened on each side by the orientation accuracy: a 60° view with
                // 10° accuracy gives a half-angle of 40°.
                float halfAngle = mapData.radius / 2.0f + mapData.orientationAccuracy;
                float c_start_angle = local_bearing - halfAngle;
                float c_end_angle = local_bearing + halfAngle;

                // Both a position error and an orientation error present: draw the sector widened
                // sideways by the accuracy radius.
                if ((d > 0) && (mapData.orientationAccuracy > 0)) {
                    float c_ex_start_angle = c_start_angle - 90.0f;

                    double angle = Math.toRadians(c_ex_start_angle);

                    // rk - radius of circle (large)
                    float rk = (float) (r1.angles[4] * mPixelRadius);
                    // Keeping rk at least r bounds alpha at 45°: with rk equal to r, R1 is r√2 and
                    // asin(1/√2) is 45°.
                    if (rk < r_px_accuracy) {
                        rk = r_px_accuracy; // keep at least the accuracy radius
                    }

                    // R1 = sqrt(rk^2 + r^2)
                    float R1 = (float) Math.sqrt((rk * rk) + (r_px_accuracy*r_px_accuracy));


                    // sin(alpha) = r/R1
                    float alpha = (float) (Math.asin(r_px_accuracy/R1) * 180.0 / Math.PI);

                    // R1 and alpha place a point rk along the start ray shifted sideways by r:
                    // R1·cos(alpha) is rk and R1·sin(alpha) is r. Example: rk 40 and r 30 give R1
                    // 50 and alpha about 36.9°.
                    Path path = new Path();
                    RectF oval_accuracy = new RectF(-r_px_accuracy, -r_px_accuracy, r_px_accuracy, r_px_accuracy);

                    // small circle - less than 180 degrees
                    path.addArc(oval_accuracy, 90.0f + c_end_angle, 180.0f - (c_end_angle - c_start_angle));

                    // line to large radius
                    angle = Math.toRadians(c_start_angle - alpha);
                    // The arc above ends on the accuracy circle at start − 90°, and this segment
                    // runs parallel to the start ray, offset by r, out to radius R1.
                    path.lineTo((float)(R1 * Math.cos(angle)), (float)(Math.sin(angle) * R1));

                    // large radius arc
                    oval_accuracy.set(-R1, -R1, R1, R1);
                    // The outer arc runs from start − alpha to end + alpha, covering the sector
                    // plus the sideways offset on both edges.
                    path.addArc(oval_accuracy, c_start_angle - alpha, (c_end_angle - c_start_angle) + 2.0f * alpha);

                    // line to small radius
                    angle = Math.toRadians(90.0f + c_end_angle);
                    // Returns to the accuracy circle at end + 90°, where the first arc began.
                    path.lineTo((float) (r_px_accuracy * Math.cos(angle)), (float) (r_px_accuracy * Math.sin(angle)));

                    // basePaint draws the shape; the outer edge is then stroked separately with
                    // paints[4].
                    canvas.drawPath(path, r1.basePaint);

                    // The oval now has radius R1, so this traces the outer arc of the shape just
                    // drawn.
                    canvas.drawArc(oval_accuracy, c_start_angle - alpha, (c_end_angle - c_start_angle + 2.0f * alpha), false, r1.paints[4]);

                    // rk - radius of circle (large)
                    rk = (float) (r1.angles[0] * mPixelRadius);
                    // The second pass repeats the construction with the shorter side-line radius
                    // angles[0] to draw only the side edges.
                    if (rk < r_px_accuracy) {
                        rk = r_px_accuracy; // keep at least the accuracy radius
                    }

                    // R1 = sqrt(rk^2 + r^2)
                    R1 = (float) Math.sqrt((rk * rk) + (r_px_accuracy*r_px_accuracy));

                    // sin(alpha) = r/R1
                    alpha = (float) (Math.asin(r_px_accuracy/R1) * 180.0 / Math.PI);

                    // The path is reused, and the oval is reset to the accuracy radius for the
                    // back arc.
                    path.reset();
                    oval_accuracy.set(-r_px_accuracy, -r_px_accuracy, r_px_accuracy, r_px_accuracy);

                    // small circle - less than 180 degrees
                    path.addArc(oval_accuracy, 90.0f + c_end_angle, 180.0f - (c_end_angle - c_start_angle));

                    // line to large radius
                    angle = Math.toRadians(c_start_angle - alpha);
                    path.lineTo((float)(R1 * Math.cos(angle)), (float)(Math.sin(angle) * R1));

                    // move to large circle
                    angle = Math.toRadians(c_end_angle + alpha);
                    // moveTo leaves out the outer arc, so this pass strokes the back arc and the
                    // two offset edges only.
                    path.moveTo((float)(R1 * Math.cos(angle)), (float)(Math.sin(angle) * R1));

                    // line to small radius (end of small circle)
                    angle = Math.toRadians(90.0f + c_end_angle);
                    path.lineTo((float)(r_px_accuracy * Math.cos(angle)), (float)(r_px_accuracy * Math.sin(angle)));

                    // paints[0] carries the width adjusted for zoom near the top of this block.
                    canvas.drawPath(path, r1.paints[0]);
                }
                else if (mapData.accuracy > 0) {
                    // general circle
                    canvas.drawCircle(0, 0, r_px_accuracy, r1.basePaint);
                    // Only a position error: a filled and stroked circle of the accuracy radius
                    // stands in for the sector.
                    canvas.drawCircle(0, 0, r_px_accuracy, r1.paints[0]);
                } else {
                    // sector needed only if orientation accuracy >= 0
                    if (mapData.orientationAccuracy >= 0) {
                        // No position error: a plain sector of radius angles[4]; with negative
                        // orientation accuracy and no position error nothing is drawn for the
                        // compass.
                        float rk = (float) (r1.angles[4] * mPixelRadius);
                        RectF oval = new RectF(-rk, -rk, rk, rk);
                        // useCenter true fills a pie wedge back to the point; the following call
                        // with false strokes only the rim.
                        canvas.drawArc(oval, c_start_angle, c_end_angle - c_start_angle, true, r1.basePaint);
                        canvas.drawArc(oval, c_start_angle, c_end_angle - c_start_angle, false, r1.paints[4]);

                        rk = (float) (r1.angles[0] * mPixelRadius);

                        // Two radial edges meeting at the centre, drawn as one open path from the
                        // start edge through the origin to the end edge.
                        Path path = new Path();
                        double angle = Math.toRadians(c_start_angle);
                        path.moveTo((float) (rk * Math.cos(angle)), (float) (Math.sin(angle) * rk));
                        path.lineTo(0, 0);
                        angle = Math.toRadians(c_end_angle);
                        path.lineTo((float) (rk * Math.cos(angle)), (float) (Math.sin(angle) * rk));
                        canvas.drawPath(path, r1.paints[0]);
                    }
                }
            }

            // The bearing sector uses the caller's theme even when the compass part above used
            // slot 3.
            if (isDeclinationValid) {
                DrawStyle r2 = this.styles[headingTheme];

                // draw scale
                if (mapData.azimuth >= 0.0f) {
                    // A negative azimuth skips band, rings and lines; only the centre circle after
                    // this block is drawn then.
                    float small_radius = (float) (r2.lengths[4] * mPixelRadius);
                    float large_radius = (float) (r2.angles[4] * mPixelRadius);

                    // Unlike the compass half-angle, these edges do not include orientation
                    // accuracy.
                    float c_start_interval_angle = local_bearing - mapData.radius / 2;
                    float c_end_interval_angle = local_bearing + mapData.radius / 2;

                    RectF oval_s = new RectF(-small_radius, -small_radius, small_radius, small_radius);
                    RectF oval_l = new RectF(-large_radius, -large_radius, large_radius, large_radius);

                    Path path = new Path();
                    // A negative sweep runs the inner arc from the end edge back to the start
                    // edge, so the path goes around the annular band between lengths[4] and
                    // angles[4].
                    path.addArc(oval_s, c_end_interval_angle, (c_start_interval_angle - c_end_interval_angle));

                    double angle = Math.toRadians(c_start_interval_angle);
                    path.lineTo((float) (large_radius * Math.cos(angle)), (float) (Math.sin(angle) * large_radius));

                    path.addArc(oval_l, c_start_interval_angle, c_end_interval_angle - c_start_interval_angle);

                    angle = Math.toRadians(c_end_interval_angle);
                    path.lineTo((float) (small_radius * Math.cos(angle)), (float) (Math.sin(angle) * small_radius));

                    // basePaint may be null in a parsed style, so the band fill is skipped in that
                    // case.
                    if (r2.basePaint != null) {
                        int prev_color = r2.basePaint.getColor(); // will be changed

                        canvas.drawPath(path, r2.basePaint);

                        //and restore
                        r2.basePaint.setColor(prev_color);
                    }

                    // Outline of the band's inner and outer arcs, stroked with the zoom-adjusted
                    // width from colors[4].
                    Paint pCircle = r2.paints[4];
                    float w = r2.colors[4];

                    if (pCircle != null) {
                        int prev_color = pCircle.getColor(); // will be changed

                        if (delta < 0) {
                            // correction needed
                            w = Math.max(0, w + delta);
                        }
                        pCircle.setStrokeWidth(w);

                        path = new Path();
                        path.addArc(oval_s, c_start_interval_angle, (c_end_interval_angle - c_start_interval_angle));
                        path.addArc(oval_l, c_start_interval_angle, (c_end_interval_angle - c_start_interval_angle));

                        canvas.drawPath(path, pCircle);

                        //and restore
                        pCircle.setColor(prev_color);
                    }

                    // Rings start at lengths[3] and step by offset, count rings in all. Example:
                    // lengths[3] 10, offset 10, count 5 gives rings at 10, 20, 30, 40 and 50.
                    int item_count = r2.count;
                    if (item_count > 0) {
                        float r_start = r2.lengths[3];

                        path = new Path();
                        float radius = (float) (r_start * mPixelRadius);

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                        // true when the stored "meter_or_inch" value equals App.units; App.units
                        // is also the default, so an unset preference gives true.
                        boolean units = sharedPreferences.getString("meter_or_inch", App.units).equals(App.units);

                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                        // Labels are never drawn for theme 0, whatever the preference says.
                        boolean showSectorLabels = sharedPreferences.getBoolean("show_grid_txt", true) && headingTheme != 0;
                        // This value is r_start converted to pixels. Labels appear only once the
                        // first ring is more than 15 px out, so they disappear when zoomed out.
                        double radiusInPixels = r_start * mPixelRadius;

                        RectF c_oval = new RectF(-radius, -radius, radius, radius);
                        path.addArc(c_oval, c_start_interval_angle, c_end_interval_angle - c_start_interval_angle);

                        // draw text on that
                        Path txtPath = new Path();
                        Paint p = new Paint();
                        p.setTextSize(12);
                        p.setAntiAlias(true);
                        p.setTextAlign(Paint.Align.CENTER);
                        double sectorLabel;
                        String label_unit;
                        // The unit choice only changes the label text; ring radii stay in meters.
                        if (units) {
                            sectorLabel = r_start;
                            label_unit = App.getContext().getString(StringIds.meterLabel);
                        } else {
                            sectorLabel = r_start * 3.28084f;
                            label_unit = App.getContext().getString(StringIds.inchLabel);
                        }
                        // The label arc starts at azimuth − 50, i.e. local_bearing + 40, and
                        // sweeps 50° counterclockwise to local_bearing − 10.
                        if ((radiusInPixels > 15) && showSectorLabels) {
                            // сектор должен быть достаточно большим, а метки показаны
                            txtPath.addArc(c_oval, mapData.azimuth - 50, -50);

                            // %.0f rounds to a whole number: 10 gives "10" in metric mode and 10 ×
                            // 3.28084 = 32.8 gives "33" otherwise.
                            canvas.drawTextOnPath(String.format("%.0f%s", sectorLabel, label_unit), txtPath, 0, -2, p);
                        }
                        // One ring is already added, so the loop adds count − 1 more; a count of 1
                        // draws a single ring.
                        for (int k = 0; k < item_count - 1; k++) {
                            r_start += r2.offset;

                            radius = (float) (r_start * mPixelRadius);

                            c_oval.set(-radius, -radius, radius, radius);
                            path.addArc(c_oval, c_start_interval_angle, c_end_interval_angle - c_start_interval_angle);

                            // radiusInPixels is from the first ring and is not updated here, so
                            // all labels are shown or hidden together.
                            if ((radiusInPixels > 15) && showSectorLabels) {
                                txtPath = new Path();
                                txtPath.addArc(c_oval, mapData.azimuth - 50, -50);

                                if (units) {
                                    sectorLabel = r_start;
                                } else {
                                    sectorLabel = r_start * 3.28084f;
                                }
                                canvas.drawTextOnPath(String.format("%.0f%s", sectorLabel, label_unit), txtPath, 0, -2, p);
                            }
                        }

                        // All rings are stroked at once with one path and the zoom-adjusted width
                        // from colors[3].
                        pCircle = r2.paints[3];
                        int prev_color = pCircle.getColor(); // will be changed
                        w = r2.colors[3];
                        if (delta < 0) {
                            // correction needed
                            w = Math.max(0, w + delta);
                        }
                        pCircle.setStrokeWidth(w);
                        canvas.drawPath(path, pCircle);
                        //and restore
                        pCircle.setColor(prev_color);
                    }

                    // The two side edges run from lengths[0] to angles[0] along the interval
                    // boundaries.
                    pCircle = r2.paints[0];
                    int prev_color = pCircle.getColor();
                    w = r2.colors[0];
                    if (delta < 0) {
                        // correction needed
                        w = Math.max(0, w + delta);
                    }
                    pCircle.setStrokeWidth(w);

                    // draw two lines
                    path = new Path();

                    small_radius = (float) (r2.lengths[0] * mPixelRadius);
                    large_radius = (float) (r2.angles[0] * mPixelRadius);

                    angle = Math.toRadians(c_start_interval_angle);

                    double cos_a = Math.cos(angle);
                    double sin_a = Math.sin(angle);

                    path.moveTo((float) (small_radius * cos_a), (float) (small_radius * sin_a));
                    path.lineTo((float) (large_radius * cos_a), (float) (large_radius * sin_a));

                    angle = Math.toRadians(c_end_interval_angle);
                    cos_a = Math.cos(angle);
                    sin_a = Math.sin(angle);

                    path.moveTo((float) (small_radius * cos_a), (float) (small_radius * sin_a));
                    path.lineTo((float) (large_radius * cos_a), (float) (large_radius * sin_a));

                    canvas.drawPath(path, pCircle);
                    // and restore
                    pCircle.setColor(prev_color);

                    // direction line
                    pCircle = r2.paints[1];
                    // The direction line runs along the bearing itself from lengths[1] to
                    // angles[1].
                    prev_color = pCircle.getColor();
                    w = r2.colors[1];
                    if (delta < 0) {
                        // correction needed
                        w = Math.max(0, w + delta);
                    }
                    pCircle.setStrokeWidth(w);
                    small_radius = (float) (r2.lengths[1] * mPixelRadius);
                    large_radius = (float) (r2.angles[1] * mPixelRadius);

                    angle = Math.toRadians(local_bearing);
                    cos_a = Math.cos(angle);
                    sin_a = Math.sin(angle);

                    canvas.drawLine((float) (small_radius * cos_a), (float) (small_radius * sin_a), (float) (large_radius * cos_a),
                            (float) (large_radius * sin_a), pCircle);
                    // and restore
                    pCircle.setColor(prev_color);
                }

                // Drawn whenever the bearing part is shown, even with a negative azimuth, as a
                // circle of radius scale meters.
                Paint pCircle = r2.paints[2];
                int prev_color = pCircle.getColor();
                float w = r2.colors[2];
                if (delta < 0) {
                    // correction needed
                    w = Math.max(0, w + delta);
                }
                pCircle.setStrokeWidth(w);
                canvas.drawCircle(0, 0, (float) (r2.scale * mPixelRadius), pCircle);
                // and restore
                pCircle.setColor(prev_color);
            }
            // Matches the save above so the translation ends with this marker.
            canvas.restore();
        }
    }

    /**
     * Draws the bearing sector with slot 0's geometry, every stroke recolored to m_flag_color,
     * plus an optional numbered flag.
     */
    public final void drawNumberedMarker(Canvas canvas, MapView view, MarkerPoint mapData,
                                         int m_flag_color, int m_flag_number) {
        Point mGeoPos;
        double mapZoom;
        int mapZoomCorrection;
        double mPixelRadius;
        DrawStyle r;

        // Only the point is required here; the dot and the save and restore happen even when shown
        // is false.
        if (mapData.point != null ) {
            boolean isDeclinationValid = mapData.shown;

            MapView.Projection mProj = view.getProjection();

            mGeoPos = new Point();
            mProj.toMapPixels(mapData.point, mGeoPos);

            canvas.save();

            canvas.translate(mGeoPos.x, mGeoPos.y);

            double mLatitudeRad = Math.toRadians(mapData.point.getLatitudeE6() / 1E6);
            mapZoom = mProj.metersToEquatorPixels(40076f);

            mPixelRadius = (mapZoom * (1.0f / Math.cos(mLatitudeRad))) / 40076.0;

            // should we draw small radius
            float minimalRadius = 5.0F * this.density;
            // Always slot 0, so the theme passed to drawMarker has no effect here.
            r = this.styles[0];
            // The dot takes the flag color rather than a style color.
            if ((r.angles[1] * mPixelRadius) < minimalRadius) {
                this.fillPaint.setColor(m_flag_color);
                this.fillPaint.setAlpha(140);
                canvas.drawCircle(0, 0, minimalRadius, this.fillPaint);
                this.strokePaint.setColor(m_flag_color);
                canvas.drawCircle(0, 0, minimalRadius, this.strokePaint);
                canvas.restore();
                return;
            }

            mapZoomCorrection = view.getZoomLevel();
            if (LocationProvider.getCurrent() != null) {
                mapZoomCorrection += LocationProvider.getCurrent().levelOffset;
            }
            // Same zoom correction as drawMarker: one pixel thinner per level below 19, clamped at
            // 0.
            int delta = mapZoomCorrection - 19;

            // Sector, lines and flag need both shown and a non-negative azimuth.
            if (isDeclinationValid) {
                if (mapData.azimuth >= 0) {
                    float local_bearing = mapData.azimuth - 90.0f;
                    float c_start_interval_angle = local_bearing - mapData.radius / 2;
                    float c_end_interval_angle = local_bearing + mapData.radius / 2;

                    Paint p;
                    int prev_color;

                    // draw slice arcs first
                    int item_count = r.count;
                    // Same ring spacing as drawMarker, from lengths[3] in steps of offset, but
                    // without labels.
                    if (item_count > 0) {
                        float r_start = r.lengths[3];

                        float radius = (float) (r_start * mPixelRadius);
                        RectF c_oval2 = new RectF(-radius, -radius, radius, radius);
                        Path path = new Path();
                        path.addArc(c_oval2, c_start_interval_angle, c_end_interval_angle - c_start_interval_angle);

                        // sectors
                        for (int k = 0; k < item_count - 1; k++) {
                            r_start += r.offset;
                            radius = (float) (r_start * mPixelRadius);
                            c_oval2.set(-radius, -radius, radius, radius);

                            path.addArc(c_oval2, c_start_interval_angle, c_end_interval_angle - c_start_interval_angle);
                        }
                        // The shared paint is recolored for this draw and its previous color put
                        // back after it, so drawMarker still sees the style color.
                        p = r.paints[3];
                        prev_color = p.getColor();
                        p.setColor(m_flag_color);
                        int origin_width = r.colors[3];

                        if (delta < 0) {
                            // correction needed
                            origin_width = Math.max(0, origin_width + delta);
                        }
                        // Widths here are twice the zoom-corrected style width; the width is not
                        // restored.
                        p.setStrokeWidth(2*origin_width);

                        canvas.drawPath(path, p);

                        // restore
                        p.setColor(prev_color);
                    }

                    // lines
                    Path mPath = new Path();
                    float small_radius = (float) (r.lengths[0] * mPixelRadius);
                    float large_radius = (float) (r.angles[0] * mPixelRadius);

                    double angle = Math.toRadians(c_start_interval_angle);

                    double cos_a = Math.cos(angle);
                    double sin_a = Math.sin(angle);

                    mPath.moveTo((float) (small_radius * cos_a), (float) (small_radius * sin_a));
                    mPath.lineTo((float) (large_radius * cos_a), (float) (large_radius * sin_a));

                    angle = Math.toRadians(c_end_interval_angle);
                    cos_a = Math.cos(angle);
                    sin_a = Math.sin(angle);

                    mPath.moveTo((float) (small_radius * cos_a), (float) (small_radius * sin_a));
                    mPath.lineTo((float) (large_radius * cos_a), (float) (large_radius * sin_a));

                    // Side edges from lengths[0] to angles[0], recolored and doubled like the
                    // rings.
                    p = r.paints[0];
                    prev_color = p.getColor();
                    p.setColor(m_flag_color);
                    int origin_width = r.colors[0];

                    if (delta < 0) {
                        // correction needed
                        origin_width = Math.max(0, origin_width + delta);
                    }
                    p.setStrokeWidth(2*origin_width);

                    canvas.drawPath(mPath, p);

                    // restore
                    p.setColor(prev_color);

                    // Direction line along the bearing from lengths[1] to angles[1].
                    p = r.paints[1];
                    prev_color = p.getColor();
                    p.setColor(m_flag_color);
                    origin_width = r.colors[1];
                    if (delta < 0) {
                        // correction needed
                        origin_width = Math.max(0, origin_width + delta);
                    }
                    p.setStrokeWidth(2*origin_width);

                    small_radius = (float) (r.lengths[1] * mPixelRadius);
                    large_radius = (float) (r.angles[1] * mPixelRadius);

                    angle = Math.toRadians(local_bearing);
                    cos_a = Math.cos(angle);
                    sin_a = Math.sin(angle);

                    canvas.drawLine((float) (small_radius * cos_a), (float) (small_radius * sin_a), (float) (large_radius * cos_a),
                            (float) (large_radius * sin_a), p);
                    // and restore
                    p.setColor(prev_color);

                    // center circle

                    p = r.paints[2];
                    // paints[2] draws the centre circle, and p still refers to it when the flag
                    // below is drawn.
                    prev_color = p.getColor();
                    p.setColor(m_flag_color);
                    origin_width = r.colors[2];
                    if (delta < 0) {
                        // correction needed
                        origin_width = Math.max(0, origin_width + delta);
                    }
                    p.setStrokeWidth(2*origin_width);

                    canvas.drawCircle(0, 0, (float) (r.scale * mPixelRadius), p);
                    // and restore
                    p.setColor(prev_color);
                    // The flag is switched by the named preferences file, defaulting to on.
                    if (this.preferences.getBoolean("draw_photo_number_flags", true)) {
                        // The flag width comes from colors[1] with the same zoom correction,
                        // undoubled.
                        int strokeWidth = r.colors[1];
                        if (delta < 0) {
                            strokeWidth = Math.max(0, strokeWidth + delta);
                        }

                        // Fixed pixel coordinates, not scaled by density or zoom: a pole from 10
                        // to 110 px above the point, a 50 × 50 box at the top and a diagonal back
                        // to the pole.
                        Path flagPath = new Path();
                        flagPath.moveTo(0, -10);
                        flagPath.lineTo(0, -110);
                        flagPath.lineTo(50, -110);
                        flagPath.lineTo(50, -60);
                        flagPath.lineTo(15, -60);
                        flagPath.lineTo(0, -10);

                        // A white stroke twice as wide goes first, so the colored stroke drawn
                        // over it shows a white edge.
                        p.setColor(0xffffffff);
                        p.setStrokeWidth(2*strokeWidth);
                        canvas.drawPath(flagPath, p);

                        p.setColor(m_flag_color);
                        p.setStrokeWidth(strokeWidth);
                        canvas.drawPath(flagPath, p);

                        p.setColor(Color.WHITE);
                        p.setTextAlign(Paint.Align.CENTER);
                        float textSize = 22;
                        p.setTextSize(textSize);
                        p.setAntiAlias(true);

                        // x 25 is the box's horizontal middle; the box spans y −110 to −60,
                        // centred on −85, and half the text size lowers the baseline toward that
                        // middle.
                        canvas.drawText(String.valueOf(m_flag_number), 25, -85+p.getTextSize()/2,  p);

                        // Smaller black digits over larger white ones leave a white rim around the
                        // number.
                        p.setColor(0xff000000);
                        p.setTextSize(18);
                        canvas.drawText(String.valueOf(m_flag_number), 25, -85+p.getTextSize()/2, p);
                    }
                }
            }

            canvas.restore();
        }
    }

    /**
     * Draws a fixed 30 m sector with a numbered flag in highlight colors; it uses a local Paint
     * and reads no style slots.
     */
    public final void drawHighlight(Canvas canvas, MapView view, MarkerPoint mapData, int photoNumber) {
        Point mGeoPos;
        double mapZoom;
        double mPixelRadius;

        boolean isDeclinationValid = mapData.shown;
        // Fixed radius in meters; it sets both the dot threshold and the length of the edge and
        // bearing lines.
        float displayRadius = 30;

        if (mapData.point != null) {

            Path path;
            double angle;

            float big_radius;
            float small_radius;
            float large_radius;
            float c_start_interval_angle;
            float c_end_interval_angle;
            double cos_a;
            double sin_a;
            RectF c_oval;

            // A new paint per call, so nothing here changes the shared style paints.
            Paint pCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

            pCircle.setStrokeWidth(2);

            int highlightColor = Color.argb(255, 63, 143, 210);

            MapView.Projection mProj = view.getProjection();

            mGeoPos = new Point();
            mProj.toMapPixels(mapData.point, mGeoPos);

            canvas.save();

            canvas.translate(mGeoPos.x, mGeoPos.y);

            view.getZoomLevel();

            double mLatitudeRad = Math.toRadians(mapData.point.getLatitudeE6() / 1E6);
            mapZoom = mProj.metersToEquatorPixels(40076f);

            mPixelRadius = (mapZoom * (1.0f / Math.cos(mLatitudeRad))) / 40076.0;

            // if we need to draw sectors near a picture
            float minimalRadius = 5.0F * this.density;
            // Example: 30 m × 0.2 px/m = 6 px is below 10 px at density 2, so only the dot is
            // drawn.
            if ((displayRadius * mPixelRadius) < minimalRadius) {
                // draw a small circle around a picture point
                this.fillPaint.setColor(highlightColor);
                this.fillPaint.setAlpha(140);
                canvas.drawCircle(0, 0, minimalRadius, this.fillPaint);
                this.strokePaint.setColor(highlightColor);
                canvas.drawCircle(0, 0, minimalRadius, this.strokePaint);
                canvas.restore();
                return;
            }

            // Like the other methods, the sector needs shown and a non-negative azimuth; otherwise
            // only the translation and restore happen.
            if (isDeclinationValid) {
                if (mapData.azimuth >= 0) {
                    float local_bearing = mapData.azimuth - 90.0f;
                    c_start_interval_angle = local_bearing - mapData.radius / 2f;
                    c_end_interval_angle = local_bearing + mapData.radius / 2f;

                    /*
                     * draw fill
                     */
                    pCircle.setStyle(Paint.Style.FILL);
                    pCircle.setColor(highlightColor);
                    // just inside the display radius
                    big_radius = (float) (27.000002f * mPixelRadius);

                    // The wedge is 27.000002 m, just inside the 30 m lines, so the lines stick out
                    // past the fill.
                    c_oval = new RectF(-big_radius, -big_radius, big_radius, big_radius);
                    canvas.drawArc(c_oval, c_start_interval_angle, c_end_interval_angle - c_start_interval_angle,
                            true, pCircle);

                    /*
                     * draw stroke
                     */
                    pCircle.setStyle(Paint.Style.STROKE);
                    pCircle.setColor(Color.BLACK);
                    // Same wedge stroked in black with the 2 px width set when the paint was
                    // created.
                    canvas.drawArc(c_oval, c_start_interval_angle, c_end_interval_angle - c_start_interval_angle,
                            true, pCircle);
                    /*
                     * draw direction lines
                     */
                    // draw two lines
                    path = new Path();
                    // A zero inner radius makes edges and bearing line start at the point itself.
                    small_radius = 0;
                    large_radius = (float) (displayRadius * mPixelRadius);

                    angle = Math.toRadians(c_start_interval_angle);
                    cos_a = Math.cos(angle);
                    sin_a = Math.sin(angle);

                    path.moveTo((float) (small_radius * cos_a), (float) (small_radius * sin_a));
                    path.lineTo((float) (large_radius * cos_a), (float) (large_radius * sin_a));

                    angle = Math.toRadians(c_end_interval_angle);
                    cos_a = Math.cos(angle);
                    sin_a = Math.sin(angle);

                    path.moveTo((float) (small_radius * cos_a), (float) (small_radius * sin_a));
                    path.lineTo((float) (large_radius * cos_a), (float) (large_radius * sin_a));

                    pCircle.setStyle(Paint.Style.STROKE);
                    pCircle.setColor(Color.BLACK);
                    // Width 0 gives Android's hairline stroke, one pixel wide at any scale.
                    pCircle.setStrokeWidth(0);
                    canvas.drawPath(path, pCircle);

                    // draw direction line
                    angle = Math.toRadians(local_bearing);
                    cos_a = Math.cos(angle);
                    sin_a = Math.sin(angle);

                    pCircle.setStyle(Paint.Style.STROKE);
                    pCircle.setColor(Color.BLACK);
                    pCircle.setStrokeWidth(0);
                    canvas.drawLine((float) (small_radius * cos_a), (float) (small_radius * sin_a),
                            (float) (large_radius * cos_a), (float) (large_radius * sin_a), pCircle);

                    // draw center cursor
                    float cursor_radius = (float) (5.0f * mPixelRadius);
                    // A 5 m centre disc that grows with zoom, unlike the fixed-pixel flag.
                    pCircle.setStyle(Paint.Style.FILL);
                    pCircle.setARGB(255, 98, 177, 208);
                    canvas.drawCircle(0, 0, cursor_radius, pCircle);

                    // draw center storke
                    pCircle.setStyle(Paint.Style.STROKE);
                    pCircle.setColor(Color.BLACK);
                    canvas.drawCircle(0, 0, cursor_radius, pCircle);

                    // draw flag

                    int strokeWidth = 2;

                    // Same preference as drawMarker's flag, but half the size: pole from 5 to 55
                    // px above the point with a 25 px box.
                    if (this.preferences.getBoolean("draw_photo_number_flags", true)) {
                        path = new Path();
                        path.moveTo(0, -5);
                        path.lineTo(0, -55);
                        path.lineTo(25, -55);
                        path.lineTo(25, -30);
                        path.lineTo((float) 7.5, -30);

                        path.lineTo(0, -5);

                        // Translucent white fill, then a 2 px red outline over the same path.
                        pCircle.setColor(0xffffffff);
                        pCircle.setAlpha(150);
                        pCircle.setStyle(Paint.Style.FILL);
                        pCircle.setStrokeWidth(2 * strokeWidth);
                        canvas.drawPath(path, pCircle);

                        pCircle.setColor(Color.RED);
                        pCircle.setAlpha(255);
                        pCircle.setStyle(Paint.Style.STROKE);
                        pCircle.setStrokeWidth(strokeWidth);
                        canvas.drawPath(path, pCircle);

                        pCircle.setColor(0xff000000);
                        pCircle.setTextAlign(Paint.Align.CENTER);
                        float textSize = (float) (15.0f);
                        pCircle.setTextSize(textSize);
                        pCircle.setAntiAlias(true);

                        // x 12.5 and y −42.5 are the middle of the 25 px box, with half the text
                        // size added to center the baseline.
                        canvas.drawText(String.valueOf(photoNumber), (float) (12.5), -42.5f + pCircle.getTextSize() / 2, pCircle);
                    }

                }
            }
            // Matches the save above so the translation ends with this highlight.
            canvas.restore();
        }
    }
}
