package ru.zalritia.android.geocam.marker;

import android.graphics.Canvas;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.report.PdfReportBase;

/**
 * "Галерейный" оверлей.
 *
 * В обычном режиме рисует маркеры всех фото,
 * активный маркер рисует родительский оверлей.
 * В режиме отчета рисует маркеры отчета.
 *
 * @see LocationOverlay
 */
public final class PhotoListMarkerOverlay extends PhotoMarkerOverlay {

    /**
     * Отображаемые фото.
     *
     * Может быть null, если оверлей содержит
     * лишь одиночное фото.
     */
    private ArrayList photoNames;

    /**
     * Соответствие имен фотографий индексам в массиве
     * <code>markers</code>.
     */
    private HashMap indexByName = new HashMap();

    /**
     * Имя активного фото, или null.
     */
    private String selectedName;

    /**
     * Каталог, где должны быть найдены фотографии.
     */
    private File photoDir;

    /**
     * Индекс активного фото в списке, или -1, если
     * его нет в списке.
     */
    private int selectedIndex;

    /**
     * Подготовленные для отображения информационные
     * структуры маркеров. Null, пока не построены.
     */
    private MarkerInfo[] markers;

    /**
     * Режим перехода к позиции маркеров.
     */
    private boolean animateCenter = true;

    /**
     * Режим отчета.
     */
    private boolean isReport;

    /**
     * Индексы фоток в отчете.
     */
    private ArrayList indexes;

    /**
     * Тип отчета.
     */
    private int reportType;

    /**
     * Устанавливает режим "отображения в виде карусели".
     *
     * @param dir каталог с фото
     * @param photoNames список файлов для отображения
     */
    public final void setPhotos(File dir,
                                ArrayList photoNames) {
        // Markers are built now only when a mode is set; otherwise setMode builds them later.
        this.photoDir = dir;
        this.photoNames = photoNames;
        this.isReport = false;
        if (mode != -1) {
            rebuildMarkers();
        }
    }

    /**
     * Устанавливает режим "отображения в виде отчета".
     *
     * @param dir каталог с фото
     * @param photoNames список файлов
     * @param indexes список индексов
     * @param reportType тип отчета    
     */
    public final void setPhotos(File dir, ArrayList photoNames,
                                      ArrayList indexes, int reportType) {
        this.photoDir = dir;
        this.photoNames = photoNames;
        // draw reads indexes.get(index) for each list position, so indexes needs one entry for
        // every name.
        this.isReport = true;
        this.indexes = indexes;
        this.reportType = reportType;
        if (mode != -1) {
            rebuildMarkers();
        }
    }

    /**
     * Устанавливает активное фото.
     *
     * @param photo фото
     */
    @Override
    public final void setPhoto(GeoPhoto photo) {
        super.setPhoto(photo);
        // The name is kept so that rebuildMarkers can find the index again after the list changes.
        selectedName = (photo == null) ? null : photo.name;

        if (photo == null) {
            selectedIndex = -1;
        } else {
            // The index comes from the last rebuild; a photo not in the list gets -1 and is drawn
            // only by the parent overlay.
            Integer photoIndex =
                    (Integer) indexByName.get(photo.name);
            if (photoIndex != null) {
                selectedIndex = photoIndex.intValue();
            } else {
                selectedIndex = -1;
            }
        }
    }

    /**
     * Использовать ли анимацию при перемещении к точке
     * привязки.
     *
     * @param animate true если использовать анимацию
     */
    @Override
    public final void setEnabled(boolean animate) {
        // Only the animation flag changes; super.setEnabled is not called.
        this.animateCenter = animate;
    }

    /**
     * Строит внутренний массив маркеров.
     */
    private void rebuildMarkers() {
        final int mode = this.mode;
        // photoNames must not be null here; both callers check for that first.
        final int count = photoNames.size();
        // Cleared so that names from an earlier list do not keep old indexes.
        indexByName.clear();

        final MarkerInfo[] markers =
                new MarkerInfo[count];

        for (int index = 0; index < count; index++) {

            String photoName =
                    (String) photoNames.get(index);

            // Missing directory or name leaves a null slot, and that name is still added to
            // indexByName.
            if (photoDir == null || photoName == null) {
                // если директория/файл не указаны, маркер
                // не будет
                indexByName.put(photoName, index);
                continue;
            }

            GeoPhoto gp =
                    GeoPhotoManager.loadPhotoInDir(photoDir,
                            photoName);

            boolean havePhotoPos =
                    GeoUtils.isValidLocation(gp.lat, gp.lon);
            boolean haveUserPos =
                    GeoUtils.isValidLocation(gp.uLat, gp.uLon);

            // Определяем "эффективный режим"
            boolean effectiveMode = haveUserPos;

            // Flag 8 uses the manual position whenever it exists; without it the manual position
            // needs flag 4.
            if ((mode & 8) <= 0) {
                // без флага 8 ручная позиция
                // берётся только при флаге 4
                effectiveMode = (mode & 4) > 0 && haveUserPos;
            }

            MarkerInfo mi = null;
            // На фото может не быть геопривязки
            if (effectiveMode) {
                // мануал
                mi = new MarkerInfo();
                mi.point =
                        GeoUtils.toGeoPoint(
                                gp.uLat, gp.uLon);
                mi.azimuth = gp.uAz;
            } else if (havePhotoPos &&
                    (mode & 0xa) > 0) {
                // по фото
                mi = new MarkerInfo();
                mi.point =
                        GeoUtils.toGeoPoint(
                                gp.lat, gp.lon);
                // Azimuth -1 means no orientation is known, which the zoom code treats as none.
                mi.azimuth = (gp.or != null) ? gp.or[0] :
                        -1.0f;
            }

            if (mi != null) {
                // Heading and visibility are set only on a marker that exists; null slots stay
                // null.
                mi.heading = GeoPhoto.getFieldOfView(gp);
                mi.visible = true;
                mi.highlighted = false;
            }

            markers[index] = mi;
            // Maps are kept by name and rebuilt for each list, so duplicate names point to the
            // last index.
            indexByName.put(photoName, index);
        }

        // Сохранить маркеры
        this.markers = markers;
        // A selected name missing from the new list gets -1 and is drawn by the parent after the
        // list.
        Integer selected = (selectedName != null)
                ? (Integer) indexByName.get(selectedName) : null;
        selectedIndex = (selected != null) ? selected.intValue() : -1;
    }

    @Override
    public final void setMode(int mode) {
        // super.setMode runs before the rebuild, which reads this.mode.
        super.setMode(mode);
        if (photoNames != null) {
            rebuildMarkers();
        }
    }

    public final void draw(Canvas canvas, MapView view,
                           boolean shadow) {

        // Markers stay null until rebuildMarkers has run with a mode set.
        if (shadow || renderer == null || markers == null) {
            // маркеры ещё не построены
            return;
        }

        // Breaking out of this block skips only the map movement; the markers below are still
        // drawn.
        positioning:
        if (dirty || isReport) {
            // пересчитываем положение карты

            dirty = false;

            // в режиме отчета центрируем при каждой отрисовке
            if (isReport) {
                // Report mode clears the zoom-done flag every frame, so it refits the whole report
                // each draw.
                visible = true;
            }

            // Report mode always fits the whole report and never single-photo centring or
            // following the active marker.
            boolean forceCenter = isReport;

            // читаем активную позицию, куда сместится
            // отображение карты
            MapController mc = view.getController();

            if (selectedIndex >= 0) {
                getActivePos();
            }

            // A non-null active marker comes from the parent overlay.
            MarkerInfo active =
                    getActivePos();

            // markers was built from this list, so it holds one slot per entry.
            int count = photoNames.size();
            if (count == 0) {
                // нет фото, карту не трогаем

            } else if (count == 1 && !forceCenter) {

                // A single photo outside report mode is re-centred on every dirty draw, without
                // the visible check.
                if (active != null) {
                    // одиночная фотка, панорамируем
                    // на её маркер
                    centerAndZoom(view, active);
                }

            } else {
                // подсчитываем габаритный прямоугольник,
                // куда вместятся наши точки

                // в первый раз центрируем
                if (visible) {
                    visible = false;

                    // A one-photo report zooms to 18 on the point instead of fitting a zero-size
                    // box.
                    if (isReport && count == 1) {

                        // "фокусировка" на одной точке в отчёте

                        // индекс маркера по имени фото
                        int photoIdx =
                                ((Integer)
                                        indexByName.get(
                                                photoNames.
                                                        get(0))).intValue();

                        // Every name, null included, was put into indexByName during the rebuild,
                        // so the lookup finds it.
                        MarkerInfo mark =
                                markers[photoIdx];
                        if (mark != null) {
                            mc.setCenter(mark.point);
                            mc.setZoom(18);
                        }
                    } else {
                        int minLat =
                                Integer.MAX_VALUE;
                        int maxLat =
                                Integer.MIN_VALUE;
                        int minLon =
                                Integer.MAX_VALUE;
                        int maxLon =
                                Integer.MIN_VALUE;

                        for (int index = 0;
                             index < count; index++) {

                            // индекс маркера по имени фото
                            int photoIdx =
                                    ((Integer)
                                            indexByName.
                                                    get(photoNames.get(index))).
                                            intValue();

                            // Slots with no position, or with no directory, are left out of the
                            // bounding box.
                            MarkerInfo mark = markers[photoIdx];
                            if (mark == null) {
                                continue;
                            }

                            GeoPoint geoPoint = mark.point;
                            int lat =
                                    geoPoint.getLatitudeE6();
                            int lon =
                                    geoPoint.getLongitudeE6();

                            if (lat < minLat) {
                                minLat = lat;
                            }
                            if (lat > maxLat) {
                                maxLat = lat;
                            }
                            if (lon < minLon) {
                                minLon = lon;
                            }
                            if (lon > maxLon) {
                                maxLon = lon;
                            }
                        }

                        // Bounds still at their initial values mean no photo had a marker, so
                        // positioning is skipped.
                        if (minLat == Integer.MAX_VALUE) {
                            // ни у одного фото нет маркера
                            break positioning;
                        }

                        // Midpoint in E6 degrees: latitudes 55,000,000 and 56,000,000 give
                        // 55,500,000.
                        GeoPoint center =
                                new GeoPoint(
                                        (minLat + maxLat) / 2,
                                        (minLon + maxLon) / 2);
                        // Span with 25% margin: a box 800 units wide asks for 1000, so the markers
                        // are not on the screen edge.
                        int latSpan =
                                (maxLat - minLat) * 5 / 4;
                        int lonSpan =
                                (maxLon - minLon) * 5 / 4;

                        mc.setCenter(center);
                        // The zoom this span produces is clamped to 4-18 right after.
                        mc.zoomToSpan(latSpan, lonSpan);
                    }

                    // The fitted zoom is kept within 4 to 18, so close points don't zoom in too
                    // far and far ones don't zoom out too far.
                    if (view.getZoomLevel() > 18) {
                        mc.setZoom(18);
                    }
                    if (view.getZoomLevel() < 4) {
                        mc.setZoom(4);
                    }
                }

                // In report mode the fitted view is kept and never moved to the active marker.
                if (active == null || forceCenter) {
                    // активного маркера нет
                    // или режим отчета
                } else {
                    // активный маркер выбран
                    // выполним смещение точки центра
                    // экрана
                    if (animateCenter) {
                        mc.animateTo(active.point);
                    } else {
                        mc.setCenter(active.point);
                    }
                }
            }
        }

        // рисуем маркеры
        final int count = photoNames.size();
        // Outside report mode the selected entry is drawn in its list position by the parent, so
        // markers later in the list cover it.
        for (int index = 0; index < count; index++) {

            // рисуем обычные маркеры в порядке списка
            if (!isReport) {
                // The selected photo is skipped here and drawn by the parent, so it is drawn only
                // once.
                if (index == selectedIndex) {
                    // активный рисует родительский оверлей
                    super.draw(canvas, view,
                            shadow);
                } else {

                    // рисуем маркер
                    int photoIdx =
                            ((Integer)
                                indexByName.get(
                                        photoNames.
                                                get(index))).intValue();

                    MarkerInfo mark = markers[photoIdx];
                    if (mark != null) {
                        renderer.drawMarker(canvas, view, mark,
                                0);
                    }
                }
            } else {
                // Рисуем маркеры в порядке отчета

                if (isReport) {
                    int photoIdx =
                            ((Integer)
                                    indexByName.get(
                                            photoNames.
                                                    get(index))).intValue();

                    MarkerInfo mark =
                            markers[photoIdx];

                    // Type 1 draws pointers and type 0 draws coloured numbers; other types draw
                    // nothing.
                    if (reportType == 1) {

                        if (mark != null) {
                            // The pointer is labelled with the report index, not with the list
                            // position.
                            renderer.drawPointer(
                                    canvas, view, mark,
                                    ((Integer) indexes.get(index)).intValue());
                        }
                    } else if (reportType == 0) {
                        int color;

                        // Colour comes from the position in the list, while the label comes from
                        // indexes.
                        color =
                                PdfReportBase.colorForIndex(
                                        index);
                        if (mark != null) {
                            renderer.drawNumbered(
                                    canvas, view,
                                    mark, color,
                                    ((Integer)
                                            indexes.get(index)).intValue());
                        }
                    }
                }
            }
        }
        // Drawn after the list, so an active photo that is not in the list still appears, on top
        // of the others.
        if (!isReport && selectedIndex < 0) {
            // активного фото нет в списке
            super.draw(canvas, view, shadow);
        }
    }
}
