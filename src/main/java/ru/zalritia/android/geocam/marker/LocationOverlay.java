/*
 * Draws the current position marker on a MapView and recenters the map on it after each
 * invalidate. Callers put position, accuracy and direction into a shared MarkerInfo through the
 * setters, then call invalidate. The next draw recenters the map. On the first such pass it also
 * picks a zoom from the marker's azimuth and the renderer's base size. It then draws the marker
 * with a style read from preferences and, if asked, a dot at the accuracy distance. The inherited
 * visible flag acts as a one-time zoom switch, so later recentering only pans.
 */
package ru.zalritia.android.geocam.marker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.GeoUtils;

/**
 * Оверлей, обозначающий текущее положение.
 * 
 * @see PhotoOverlay
 */
public final class LocationOverlay extends AbstractGeoOverlay {

    /**
     * Информация о живом маркере.
     */
    private MarkerInfo marker = new MarkerInfo();

    /**
     * Последний радиус в метрах.
     */
    private float radius;

    /**
     * Нужно ли отображать точность определения.
     */
    private boolean showAccuracy;

    /**
     * Конструктор
     */
    public LocationOverlay() {
        // The marker always starts visible. Only its highlighting depends on the "acc_marker"
        // setting, which is read once here, so a later change takes effect only in a new overlay.
        marker.visible = true;
        Context context = App.getContext();
        SharedPreferences preferences = 
                PreferenceManager.getDefaultSharedPreferences(context);
        // управляется настройками
        boolean markerHighlighted = preferences.getBoolean("acc_marker", true);
        marker.highlighted = markerHighlighted;
    }

    /**
     * Устанавливает радиус.
     *
     * @param radius радиус в метрах
     */
    public final void setRadius(float radius) {
        // This is the same field that updateLocation writes, so whichever is called last wins;
        // draw uses it only for the accuracy dot.
        this.radius = radius;
    }

    /**
     * Устанавливает азимут и наклон маркера.
     *
     * @param azimuth азимут
     * @param tilt наклон
     */
    public final void setMarkerAzimuth(float azimuth, float tilt) {
        marker.azimuth = azimuth;
        marker.tilt = tilt;
    }

    /**
     * Обновляет позицию.
     *
     * @param loc новое местоположение
     * @param newAccuracy радиус в метрах
     * @param showAccuracy показывать ли значение точности
     *        определения координаты
     */
    public final void updateLocation(Location loc, float newAccuracy,
                                     boolean showAccuracy) {
        // A null location clears the point but keeps the old accuracy; draw then skips recentering
        // and the accuracy dot.
        if (loc == null) {
            // Координату удалили
            marker.point = null;
        } else {
            marker.point = GeoUtils.toGeoPoint(loc.getLatitude(),
                                          loc.getLongitude());
            marker.accuracy = loc.getAccuracy();
        }

        this.showAccuracy = showAccuracy;
        // radius comes from newAccuracy, not loc.getAccuracy, which only goes into
        // marker.accuracy.
        this.radius = newAccuracy;
    }

    /**
     * Задаёт направление указателя на местоположение.
     *
     * @param heading направление в градусах
     */
    public final void setMarkerHeading(float heading) {
        marker.heading = heading;
    }

    public final void draw(Canvas canvas, MapView view,
                           boolean shadow) {

        // Nothing is drawn in the shadow pass or before setRenderer has been called.
        if (shadow || renderer == null) {
            return;
        }

        // Cleared before positioning, so one invalidate yields exactly one recentering.
        if (dirty) {
            dirty = false;

            // Есть ли позиция?
            if (marker.point == null) {
                // нет, центрировать бессмысленно
            } else {
                MarkerInfo spi = marker;

                MapController mc = view.getController();

                // центрировать, даже если на позиции
                mc.setCenter(spi.point);

                // уместно ли увеличение
                if (visible) {
                    // зум выставляется только один раз
                    visible = false;

                    // начинаем с полного зума
                    int zoom = view.getMaxZoomLevel();
                    // The scale below is read after setting this maximum zoom, and any correction
                    // is subtracted from it.
                    mc.setZoom(zoom);

                    // есть ли азимут
                    if (spi.azimuth >= 0) {
                        // повернуть начало отсчёта
                        // к востоку
                        float azimuth = spi.azimuth - 90.0f;

                        // определить масштаб
                        Projection proj =
                                view.getProjection();
                        // Pixels for 40076 metres at the equator; dividing by 40076 below yields
                        // pixels per metre, so only the ratio matters.
                        float equator =
                                proj.metersToEquatorPixels(
                                        (float) 40076.0);

                        // скорректировать экваториал
                        // с учётом широты
                        double latitude =
                                spi.point.getLatitudeE6()
                                        / 1E6;
                        // The map's Mercator projection stretches distances by 1/cos(latitude). At
                        // 60° the factor is 2, so each metre takes twice as many pixels as at the
                        // equator.
                        double latitudeCorrection =
                                1.0 /
                                        Math.cos(
                                                Math.toRadians(
                                                        latitude));
                        // The result is pixels per metre at the marker's latitude.
                        double metersPerPixel =
                                equator *
                                        latitudeCorrection /
                                        40076.0;

                        // определить половину ширины/высоты
                        // обзорного маркера в пикселах
                        double centerToBorder =
                                metersPerPixel
                                        * renderer.getBaseSize();

                        // направление в радианах
                        double azimuthRadians =
                                Math.toRadians(azimuth);

                        // определить катеты треугольника,
                        // образуемого радиалкой
                        double deltaX =
                                centerToBorder *
                                        Math.cos(azimuthRadians);
                        // Azimuth 0 (north) becomes -90 after the shift above, giving deltaX 0 and
                        // a negative deltaY, which points up on screen because y grows downward.
                        // The offsets are then compared with the view size and scaled by 8/3. For
                        // example, a 300-pixel deltaX on a 720-pixel-wide view gives about 1.11,
                        // under the 1.25 threshold.
                        double deltaY =
                                centerToBorder *
                                        Math.sin(azimuthRadians);

                        // и их отношение к размерам экрана
                        double halfLength =
                                Math.max(
                                        Math.abs(
                                                deltaX) / view.getWidth(),
                                        Math.abs(
                                                deltaY) / view.getHeight()) * 8.0 / 3.0;

                        // меняем зум, если нужно
                        if (halfLength > 1.25) {
                            // Reached only above 1.25, so ratios up to 1.25 keep maximum zoom.
                            // Each zoom step halves the pixel size, so ceil(log2(halfLength))
                            // steps bring the ratio to 1 or below. A ratio of 3 gives log2 3 ≈
                            // 1.58, two levels out, and 1.3 gives one level.
                            int startZoom =
                                    zoom;
                            int zoomDelta =
                                    (int) (Math.ceil(
                                            Math.log(
                                                    halfLength) /
                                                    Math.log(
                                                            2.0))) - 0;
                            mc.setZoom(
                                    startZoom -
                                            zoomDelta);
                        }
                    }
                }
            }
        }

        // Определяем стиль отрисовки маркера

        // стиль маркера берётся из настроек
        Context context = App.getContext();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean alwaysFlashlight =
                preferences.getBoolean("actual_marker", true);
        // Read on every draw, so a change to "actual_marker" shows on the next frame; true gives
        // style 2, false style 1.
        int style = alwaysFlashlight
                ? 2
                : 1;
        renderer.drawMarker(canvas, view, marker, style);

        // Drawn only after updateLocation has asked for it with a non-null position.
        if (showAccuracy && marker.point != null) {
            // точка на расстоянии radius в направлении азимута
            Projection projection = view.getProjection();

            Point point = new Point();

            // One degree of latitude is taken as 111111 metres, and one degree of longitude as
            // that times cos(latitude). Since sin(90° − azimuth) equals cos(azimuth), azimuth 0
            // moves the point only in latitude. Example: a radius of 111.111 m at azimuth 0 adds
            // 0.001°, or 1000 in E6 units, to latitude; at azimuth 90 it adds 0.001/cos(lat)
            // degrees to longitude.
            GeoPoint geoPoint =
                    new GeoPoint(
                            (int) (marker.point.getLatitudeE6()
                                    + 1e6 * (radius
                                    / 111111.0) *
                                    Math.sin(
                                            (90.0f -
                                                    marker.azimuth) * Math.PI /
                                                    180.0)),

                            (int) (marker.point.getLongitudeE6()
                                    + 1e6 * (radius
                                    / (111111.0 * Math.cos(
                                            (1e-6 *
                                                    marker.point.
                                                            getLatitudeE6()) *
                                                    Math.PI / 180.0)))
                                    * Math.cos(
                                            (90.0f -
                                                    marker.azimuth) * Math.PI /
                                                    180.0)));

            // toPixels writes the screen position of that geo point into point.
            projection.toPixels(geoPoint, point);

            // save and restore around this draw leave the canvas state as the renderer left it.
            canvas.save();
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.GREEN);
            canvas.drawCircle(point.x, point.y,
                    2 * renderer.density, p);
            canvas.restore();
        }
    }
}
