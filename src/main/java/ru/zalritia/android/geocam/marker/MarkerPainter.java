/*
 * Draws photo markers onto a map Canvas: a camera view sector with distance rings and labels, edge
 * and orientation lines, a selection overlay widened by position accuracy, and numbered flags.
 * Styles come from a marker.xml that is parsed into a DrawStyle array, with a copy in the external
 * cache directory taking precedence over the bundled asset. The built painter is kept behind a
 * static soft reference, so repeated load calls reuse it until it is collected. Each draw method
 * converts the marker's GeoPoint to pixels, translates the canvas there between save and restore,
 * and scales sizes in meters by a pixels-per-meter factor for the marker's latitude. When a marker
 * would be smaller than a 5 dp dot, only a dot is drawn.
 */
package ru.zalritia.android.geocam.marker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.MarkerParser;

/**
 * Instances are created only through load, because the constructor is private.
 */
public final class MarkerPainter {
	/**
	 * Static, so one painter is shared by every caller of load whatever Context it passes. The
	 * garbage collector may clear it under memory pressure, and load then parses the file again.
	 */
	private static SoftReference cache;

	/**
	 * Style slots indexed by marker type. Slot 1 is the one setSizes adjusts and getBaseSize
	 * reads, and slot 3 styles the selection overlay. Several slots may hold the same DrawStyle
	 * object.
	 */
	private DrawStyle[] markers;

	/**
	 * Reused by the dot fallback in all three draw methods; each use overwrites their color and
	 * fill alpha.
	 */
	private Paint fillPaint, strokePaint;

	/**
	 * Display density set by load. It multiplies the 5-unit dot radius, so at density 2 the
	 * fallback dot has a 10 px radius.
	 */
	public float density;

	/**
	 * Set by load before the instance is returned; drawNumbered and drawPointer read the
	 * photo-number flag setting from it.
	 */
	public SharedPreferences preferences;

	/**
	 * The array must have at least four entries. A missing slot 0 becomes a default DrawStyle, and
	 * missing slots 1 to 3 point at that same slot 0 object rather than a copy. A change made
	 * through one of these aliases therefore shows through the others, which is why setSizes
	 * checks identity.
	 */
	private MarkerPainter(DrawStyle[] markers) {
		DrawStyle first = markers[0];
		if (first == null) {
			first = new DrawStyle();
			markers[0] = first;
		}
		if (markers[1] == null) {
			markers[1] = first;
		}
		if (markers[2] == null) {
			markers[2] = first;
		}
		if (markers[3] == null) {
			markers[3] = first;
		}

		this.markers = markers;

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		// Its 2 px stroke gives the fallback dot its outline.
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2f);
	}

	/**
	 * Returns the cached painter while the soft reference still holds it, without refreshing
	 * density or preferences from the given context. Otherwise it opens marker.xml, parses it,
	 * then builds and caches a new painter. Returns null when neither the cache file nor the asset
	 * can be opened, because the IOException is swallowed and the stream stays null.
	 */
	public static MarkerPainter load(Context context) {
        MarkerPainter ret = null;
		
		if (cache != null) {
			ret = (MarkerPainter) cache.get();
		}
		
        if (ret == null) {
        	InputStream in = null;
            try {
                // A marker.xml in the external cache directory overrides the asset of the same
                // name.
                File cf = new File(context.getExternalCacheDir(), "marker.xml");
                if (cf.exists()) {
                	in = new FileInputStream(cf);
                } else {
                	in = context.getAssets().open("marker.xml");
                }
            } catch (IOException e) {
            }

            if (in != null) {
            	DrawStyle[] stylesets = new MarkerParser().parse(in);

            	MarkerPainter markerPainter = new MarkerPainter(stylesets);
            	markerPainter.density = context.getResources().getDisplayMetrics().density;
            	markerPainter.preferences = context.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", Context.MODE_PRIVATE);

            	try {
                    in.close();
                } catch (IOException e) {
                }

                // Only a successful build replaces the reference; when opening fails, cache is
                // left as it was.
                cache = new SoftReference(markerPainter);
                return markerPainter;
            }
        }
        return ret;
	}

	/**
	 * type indexes the array directly with no bounds check, so an index past the parsed array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public DrawStyle getMarker(int type) {
		return markers[type];
	}

	/**
	 * Sets ring spacing and ring count on slot 1, then copies the results into the other slots. A
	 * zero or negative argument leaves that value unchanged.
	 */
	public void setSizes(int circleSize, int gridSize) {
		DrawStyle photo = markers[1];
		
		boolean dirty = false;
		
		// offset is the spacing between grid rings and lengths[3] is the first ring's radius. With
		// circleSize 5, the rings start at 5 and step by 5.
		if (circleSize > 0 && photo.offset != circleSize) {
			photo.offset = circleSize;
			photo.lengths[3] = circleSize;
			dirty = true;
		}
		
		if (gridSize > 0 && photo.count != gridSize) {
			photo.count = gridSize;
			dirty = true;
		}
		
		if (dirty) {
			// The reach is one spacing past the last ring. With offset 5 and count 4, the rings
			// sit at 5, 10, 15 and 20, and angles[0] and angles[1] both become 25. It is
			// recomputed only when something changed; otherwise the existing values are kept.
			photo.angles[0] = photo.angles[1] = (1 + photo.count) * photo.offset;
		}

		DrawStyle s = markers[2];
        // The identity check skips the copy when slot 2 is the same object as slot 1, as the
        // constructor arranges when slot 2 was missing from the file.
        if (photo != s) {
        	s.offset = photo.offset;
    		s.lengths[3] = photo.lengths[3];
    		s.count = photo.count;
    		s.angles[0] = photo.angles[0];
    		s.angles[1] = photo.angles[1];
        }

        s = markers[3];
        if (photo != s) {
        	// The selection slot only takes a reach one spacing beyond the photo's: 5 + 25 = 30 in
        	// the example above. It gets neither offset nor count.
        	s.angles[0] = s.angles[4] = photo.offset + photo.angles[0];
        }

        // Slot 0, which drawNumbered uses, receives the same ring values.
        s = markers[0];
        if (photo != s) {
        	s.offset = photo.offset;
    		s.lengths[3] = photo.lengths[3];
    		s.count = photo.count;
    		s.angles[0] = photo.angles[0];
    		s.angles[1] = photo.angles[1];
        }
	}

	/**
	 * Replaces the slot as given, without the aliasing fill-in the constructor performs.
	 */
	public void setMarker(int type, DrawStyle drawStyle) {
		markers[type] = drawStyle;
	}

	/**
	 * marker picks the style slot for a visible marker. Nothing is drawn when point is null, or
	 * when the marker is neither visible nor highlighted. A highlighted marker first gets the slot
	 * 3 overlay and then, if it is also visible, the normal marker on top.
	 */
	public void drawMarker(Canvas canvas, MapView mapView, MarkerInfo markerInfo, int marker) {
		boolean visible = markerInfo.visible;
		boolean selected = markerInfo.highlighted;

		if (markerInfo.point != null) {
			if (visible || selected) {
				Projection projection = mapView.getProjection();

				Point point = new Point();
				projection.toPixels(markerInfo.point, point);

				canvas.save();

                canvas.translate(point.x, point.y);

				// pixels per meter at the marker's latitude
				double latitude = markerInfo.point.getLatitudeE6() / 1E6;
				// metersToEquatorPixels gives the pixel length of 40076 m at the equator, and
				// Mercator scale grows by 1/cos(latitude). At latitude 60, a 400 px result becomes
				// 800 px, so zoomFactor is 800 / 40076, about 0.02 px per meter.
				double tileSizePixels = projection.metersToEquatorPixels(40076f);
				double tileSizeMeters = 1.0 / Math.cos(Math.toRadians(latitude)) * tileSizePixels;
				double zoomFactor = tileSizeMeters / 40076.0;

				DrawStyle drawStyle;
				// A marker that is only highlighted is measured with the selection style.
				if (visible) {
					drawStyle = markers[marker];
				} else {
					drawStyle = markers[3];
				}

		        final float metricToDraw = 5f;
		        final float dotSize = metricToDraw * density;

		        // With angles[1] at 25 m, zoomFactor 0.3 and density 2, the marker reaches 7.5 px,
		        // less than the 10 px dot. In that case only a semi-transparent dot in the
		        // paints[0] color is drawn. The restore before return keeps save and restore
		        // balanced.
		        if (drawStyle.angles[1] * zoomFactor < dotSize) {
		        	Paint fillPaint = this.fillPaint;
		        	int color = drawStyle.paints[0].getColor();
		        	fillPaint.setColor(color);
		        	fillPaint.setAlpha(140);
		        	canvas.drawCircle(0, 0, dotSize, fillPaint);

		        	Paint strokePaint = this.strokePaint;
					strokePaint.setColor(color);
					canvas.drawCircle(0, 0, dotSize, strokePaint);

					canvas.restore();

					return;
				}

				int mapZoom = mapView.getZoomLevel();
				// mapZoom is negative below zoom 19 and is added to every stroke width below, so
				// each level out thins lines by one pixel, floored at shadowAddOn. A width of 6
				// gives 3 at zoom 16; at zoom 12 it gives 2 on satellite and 0 otherwise.
				mapZoom -= 19;

				boolean sateliteLayerVisible = mapView.isSatellite();
        		final int shadowAddOn = sateliteLayerVisible ? 2 : 0;
        		
				float azimuth = markerInfo.azimuth;
				// Canvas angles start at the positive x axis and grow clockwise, while azimuth 0
				// is north. Subtracting 90 makes azimuth 0 point up the screen.
				azimuth -= 90;

				if (selected) {
					DrawStyle drawStyleSelect = markers[3];

					Paint paint;
					float marker_spec_size;

					paint = drawStyleSelect.paints[0];
					marker_spec_size = drawStyleSelect.colors[0];
					paint.setStrokeWidth(mapZoom < 0 ? Math.max(shadowAddOn, marker_spec_size + mapZoom) : marker_spec_size);

					paint = drawStyleSelect.paints[4];
					marker_spec_size = drawStyleSelect.colors[4];
					paint.setStrokeWidth(mapZoom < 0 ? Math.max(shadowAddOn, marker_spec_size + mapZoom) : marker_spec_size);

					// Accuracy in meters converted to a pixel radius.
					float acc = (float) (markerInfo.accuracy * zoomFactor);
					float ang;

					// The overlay widens the heading by tilt on each side: a heading of 60 with a
					// tilt of 10 gives an 80 degree span around the azimuth.
					float angle2 = markerInfo.heading / 2.0f + markerInfo.tilt;
					float startAngle = azimuth - angle2;
					float endAngle = azimuth + angle2;

					// With both accuracy and tilt positive, the sector is grown outward by the
					// accuracy radius on every side.
					if (markerInfo.accuracy > 0 && markerInfo.tilt > 0) {
						Math.toRadians(startAngle - 90);

						float line = (float) (drawStyleSelect.angles[4] * zoomFactor);
						// The reach is never shorter than the accuracy radius.
						if (line < acc) {
							line = acc;
						}

						final float width = (float) Math.sqrt(line * line + acc * acc);
						// half of the angle, in degrees, taken by the accuracy circle seen from the arc's radius
						final float width1 = (float) (Math.asin(acc / width) * 180.0 / Math.PI);

						float sx, sy;

						float radius = width;
						float top = -radius;
						float left = -radius;
						float bottom = radius;
						float right = radius;

						Path line_path = new Path();
						RectF oval = new RectF(-acc, -acc, acc, acc);

						// Back half of the accuracy circle: it starts beside the end edge at
						// endAngle + 90 and sweeps round to startAngle - 90, beside the start
						// edge.
						line_path.addArc(oval, 90 + endAngle, 180 - (endAngle - startAngle));
						sx = (float) (width * Math.cos(Math.toRadians(startAngle - width1)));
						sy = (float) (width * Math.sin(Math.toRadians(startAngle - width1)));
						// Offset edge running from the side of the accuracy circle out to the
						// outer arc.
						line_path.lineTo(sx, sy);

						oval.set(top, left, bottom, right);
						// Outer arc of radius width, covering the span plus width1 on each side.
						line_path.addArc(oval, startAngle - width1, endAngle - startAngle + 2.0f * width1);
						sx = (float) (acc * Math.cos(Math.toRadians(endAngle + 90)));
						sy = (float) (acc * Math.sin(Math.toRadians(endAngle + 90)));
						// Other offset edge, running back to the accuracy circle beside the end
						// edge.
						line_path.lineTo(sx, sy);
						// basePaint fills the shape, then paints[4] strokes only the outer arc.
						canvas.drawPath(line_path, drawStyleSelect.basePaint);

						ang = width1 * 2.0f + (endAngle - startAngle);
						canvas.drawArc(oval, startAngle - width1, ang, false, drawStyleSelect.paints[4]);

						// Second pass with reach angles[0]: it strokes the back half of the circle
						// and the two offset edges in paints[0]. The moveTo between the edges
						// leaves out the outer arc.
						line = (float) (drawStyleSelect.angles[0] * zoomFactor);

						if (line < acc) {
							line = acc;
						}

						final float width3 = (float) Math.sqrt(line * line + acc * acc);
						final float width4 = (float) (Math.asin(acc / width3) * 180.0 / Math.PI);

						line_path.reset();
						oval.set(-acc, -acc, acc, acc);

						line_path.addArc(oval, 90 + endAngle, 180 - (endAngle - startAngle));
						sx = (float) (width3 * Math.cos(Math.toRadians(startAngle - width4)));
						sy = (float) (width3 * Math.sin(Math.toRadians(startAngle - width4)));
						line_path.lineTo(sx, sy);
						sx = (float) (width3 * Math.cos(Math.toRadians(endAngle + width4)));
						sy = (float) (width3 * Math.sin(Math.toRadians(endAngle + width4)));
						line_path.moveTo(sx, sy);

						sx = (float) (acc * Math.cos(Math.toRadians(endAngle + 90)));
						sy = (float) (acc * Math.sin(Math.toRadians(endAngle + 90)));
						line_path.lineTo(sx, sy);
						canvas.drawPath(line_path, drawStyleSelect.paints[0]);
					} else if (markerInfo.accuracy > 0) {
						// Accuracy without positive tilt: the accuracy circle is filled and
						// outlined, with no sector.
						canvas.drawCircle(0, 0, acc, drawStyleSelect.basePaint);
						canvas.drawCircle(0, 0, acc, drawStyleSelect.paints[0]);

					} else if (markerInfo.tilt >= 0) {
						// No accuracy: a plain sector of radius angles[4], with both edges out to
						// angles[0] drawn as one polyline through the centre. With negative tilt
						// and no accuracy, the overlay draws nothing.
						float line = (float) (drawStyleSelect.angles[4] * zoomFactor);

						RectF oval = new RectF(-line, -line, line, line);

						canvas.drawArc(oval, startAngle, endAngle - startAngle, true, drawStyleSelect.basePaint);
						canvas.drawArc(oval, startAngle, endAngle - startAngle, false, drawStyleSelect.paints[4]);

						Path line_path = new Path();
						double angrad = Math.toRadians(startAngle);
						line = (float) (drawStyleSelect.angles[0] * zoomFactor);
						line_path.moveTo((float) (line * Math.cos(angrad)), (float) (line * Math.sin(angrad)));
						line_path.lineTo(0, 0);
						angrad = Math.toRadians(endAngle);
						line_path.lineTo((float) (line * Math.cos(angrad)), (float) (line * Math.sin(angrad)));
						canvas.drawPath(line_path, drawStyleSelect.paints[0]);
					}
				}


				// The normal marker is drawn after the overlay so that it lies on top.
				if (visible) {
					DrawStyle drawStyleNormal = markers[marker];

					// A negative azimuth means no direction, so only the centre circle below is
					// drawn.
					if (markerInfo.azimuth >= 0) {
						float angle = markerInfo.heading / 2.0f;
						float startAngle = azimuth - angle;
						float endAngle = azimuth + angle;

						// The sector is a band between the arc of radius lengths[4] and the arc of
						// radius angles[4], joined along the start edge.
						float linesize = (float) (drawStyleNormal.lengths[4] * zoomFactor);
						final float circlesize = (float) (drawStyleNormal.angles[4] * zoomFactor);
						final RectF rect = new RectF(-linesize, -linesize, linesize, linesize);
						final RectF oval = new RectF(-circlesize, -circlesize, circlesize, circlesize);

						Path line_path = new Path();
						line_path.addArc(rect, endAngle, startAngle - endAngle);

						float sx, sy;
						double angrad = Math.toRadians(startAngle);
						sx = (float) (circlesize * Math.cos(angrad));
						sy = (float) (circlesize * Math.sin(angrad));
						line_path.lineTo(sx, sy);

						line_path.addArc(oval, startAngle, endAngle - startAngle);

						sx = (float) (linesize * Math.cos(Math.toRadians(endAngle)));
						sy = (float) (linesize * Math.sin(Math.toRadians(endAngle)));
						line_path.lineTo(sx, sy);

						Paint paint;
						float marker_size;
						int color;

						// Each shared paint's color is read before drawing and set back
						// afterwards, so the paint keeps the color it came with.
						if (drawStyleNormal.basePaint != null) {
							paint = drawStyleNormal.basePaint;
							color = paint.getColor();
							canvas.drawPath(line_path, drawStyleNormal.basePaint);
							paint.setColor(color);
						}

						paint = drawStyleNormal.paints[4];
						marker_size = drawStyleNormal.colors[4];

						if (paint != null) {
							color = paint.getColor();
							paint.setStrokeWidth(mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size);

							line_path = new Path();
							line_path.addArc(rect, startAngle, endAngle - startAngle);
							line_path.addArc(oval, startAngle, endAngle - startAngle);
							canvas.drawPath(line_path, paint);
							paint.setColor(color);
						}

						// Grid of count arcs inside the sector: the first at lengths[3], then one
						// every offset.
						if (drawStyleNormal.count > 0) {
							Path grid_path = new Path();
							Path zero_path;
							float linesize_num = drawStyleNormal.lengths[3];

							boolean isMetrs;
							String disparity_mode;
							
					    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
							disparity_mode = sp.getString("meter_or_inch", App.units);
							// isMetrs is true when the stored unit equals App.units, which is also
							// the default when nothing is stored.
							isMetrs = disparity_mode.equals(App.units);

							boolean showGridText = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("show_grid_txt", true);
							boolean mrk = marker != 0;
							// Labels also need marker != 0, so style slot 0 never gets distance
							// labels.
							boolean Alfa = showGridText & mrk;

							double px;

							final float linesize_grid = (float) (linesize_num * zoomFactor);
							px = linesize_num * zoomFactor;
							final RectF oval_grid = new RectF(-linesize_grid, -linesize_grid, linesize_grid, linesize_grid);
							grid_path.addArc(oval_grid, startAngle, endAngle - startAngle);

							zero_path = new Path();
							Paint mDisplayCoords = new Paint();
				    		mDisplayCoords.setTextSize(12);
				    		mDisplayCoords.setAntiAlias(true);
				    		mDisplayCoords.setTextAlign(Paint.Align.CENTER);
				    		
				    		// In feet, a 10 m ring gives 32.8 and "%.0f%s" prints 33 followed by
				    		// the unit string.
				    		double numeric = isMetrs ? linesize_num : linesize_num * 3.28084f;
				    		String meter = "";
							String dimens = "%.0f%s";
							if (isMetrs) {
								meter = App.getContext().getString(StringIds.unitMeters);
							} else {
								meter = App.getContext().getString(StringIds.unitFeet);
							}
				    		
							// labels are shown only when the first ring is large enough
							if (px > 15) {
								// px stays the first ring's pixel radius, so if the innermost ring
								// is 15 px or less, no ring is labelled. Each label follows a 50
								// degree arc on its ring, running counter-clockwise from the raw
								// azimuth minus 50 in canvas degrees, with the text 2 px above the
								// path.
								if (Alfa) {
									zero_path.addArc(oval_grid, markerInfo.azimuth - 50, -50);
									canvas.drawTextOnPath(String.format(dimens, numeric, meter), zero_path, 0, -2, mDisplayCoords);
								}
							}

							// Each pass adds offset to the radius, giving count arcs in total; a
							// count of 1 draws only the first.
							for (int i = 0; i < drawStyleNormal.count - 1; i++) {
								linesize_num = linesize_num + drawStyleNormal.offset;
								double new_px = linesize_num * zoomFactor;
								final float new_linesize_grid = (float) new_px;
								oval_grid.set(-new_linesize_grid, -new_linesize_grid, new_linesize_grid, new_linesize_grid);
								grid_path.addArc(oval_grid, startAngle, endAngle - startAngle);

								if (px > 15) {
									if (Alfa) {
										zero_path = new Path();
										zero_path.addArc(oval_grid, markerInfo.azimuth - 50, -50);
										numeric = isMetrs ? linesize_num : linesize_num * 3.28084f;
										canvas.drawTextOnPath(String.format(dimens, numeric, meter), zero_path, 0, -2, mDisplayCoords);
									}
								}
							}

							Paint grid_paint = drawStyleNormal.paints[3];
							color = grid_paint.getColor();
							marker_size = drawStyleNormal.colors[3];
							grid_paint.setStrokeWidth(mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size);
							canvas.drawPath(grid_path, grid_paint);
							grid_paint.setColor(color);
						}

						// Edge lines along both sector sides, from lengths[0] to angles[0]. The
						// moveTo keeps them as two separate segments.
						paint = drawStyleNormal.paints[0];
						color = paint.getColor();
						marker_size = drawStyleNormal.colors[0];
						paint.setStrokeWidth(mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size);

						line_path = new Path();
						
						linesize = (float) (drawStyleNormal.lengths[0] * zoomFactor);
						float linesize_new = (float) (drawStyleNormal.angles[0] * zoomFactor);
						angrad = Math.toRadians(startAngle);

						double cosinus = Math.cos(angrad);
						double sinus = Math.sin(angrad);
						line_path.moveTo((float) (linesize * cosinus), (float) (linesize * sinus));
						line_path.lineTo((float) (linesize_new * cosinus), (float) (linesize_new * sinus));
						cosinus = Math.cos(Math.toRadians(endAngle));
						sinus = Math.sin(Math.toRadians(endAngle));
						line_path.moveTo((float) (linesize * cosinus), (float) (linesize * sinus));
						line_path.lineTo((float) (linesize_new * cosinus), (float) (linesize_new * sinus));
						canvas.drawPath(line_path, paint);
						paint.setColor(color);

						// Orientation line along the azimuth, from lengths[1] to angles[1].
						paint = drawStyleNormal.paints[1];
						color = paint.getColor();
						marker_size = drawStyleNormal.colors[1];
						paint.setStrokeWidth(mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size);

						linesize = (float) (drawStyleNormal.lengths[1] * zoomFactor);
						linesize_new = (float) (drawStyleNormal.angles[1] * zoomFactor);
						angrad = Math.toRadians(azimuth);

						float orientLine_start_X = (float) (linesize * Math.cos(angrad));
						float orientLine_start_Y = (float) (linesize * Math.sin(angrad));
						float orientLine_stop_X = (float) (linesize_new * Math.cos(angrad));
						float orientLine_stop_Y = (float) (linesize_new * Math.sin(angrad));

						canvas.drawLine(orientLine_start_X, orientLine_start_Y, orientLine_stop_X, orientLine_stop_Y, paint);
						paint.setColor(color);
					}

					// Centre circle with a radius of scale meters, drawn for every visible marker
					// whether or not it has an azimuth.
					Paint firstMarkParamsPaint = drawStyleNormal.paints[2];
					int color = firstMarkParamsPaint.getColor();
					float marker_size = drawStyleNormal.colors[2];
					firstMarkParamsPaint.setStrokeWidth(mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size);

					canvas.drawCircle(0, 0, (float) (drawStyleNormal.scale * zoomFactor), firstMarkParamsPaint);
					firstMarkParamsPaint.setColor(color);
				}

				// Balances the save above for both visible and highlight-only markers.
				canvas.restore();
			}
		}
	}

	/**
	 * Draws with style slot 0, but in the caller's color instead of the style colors and at
	 * doubled stroke widths, and adds a numbered flag. The dot fallback applies whether or not the
	 * marker is visible. Otherwise the sector needs visible and an azimuth of at least 0. There
	 * are no fills, band outlines or labels here.
	 */
	public void drawNumbered(Canvas canvas, MapView mapView, MarkerInfo markerInfo, int color, int indexOfPhoto) {
		if (markerInfo.point != null) {
			boolean visible = markerInfo.visible;

			Projection projection = mapView.getProjection();

			Point point = new Point();
			projection.toPixels(markerInfo.point, point);

        	canvas.save();

            canvas.translate(point.x, point.y);

        	int zoom = mapView.getZoomLevel();

        	// pixels per meter at the marker's latitude
        	final double latitude = markerInfo.point.getLatitudeE6() / 1E6;
			final double tileSizePixels = projection.metersToEquatorPixels(40076f);
			final double tileSizeMeters = 1.0 / Math.cos(Math.toRadians(latitude)) * tileSizePixels;
			final double zoomFactor = tileSizeMeters / 40076.0;

        	final float metricToDraw = 5f;
        	final float dotSize = metricToDraw * this.density;

        	final DrawStyle drawStyle = markers[0];
			if (drawStyle.angles[1] * zoomFactor < dotSize) {
	        	Paint fillPaint = this.fillPaint;
	        	fillPaint.setColor(color);
	        	fillPaint.setAlpha(140);
	        	canvas.drawCircle(0, 0, dotSize, fillPaint);

	        	Paint strokePaint = this.strokePaint;
	        	strokePaint.setColor(color);
				canvas.drawCircle(0, 0, dotSize, strokePaint);

				canvas.restore();
				return;
			}

			int mapZoom = zoom;
			mapZoom -= 19;

			boolean sateliteLayerVisible = mapView.isSatellite();
    		final int shadowAddOn = sateliteLayerVisible ? 2 : 0;

			boolean isDrawPhotoOrientation = true;
			float azimuth = markerInfo.azimuth;
			if (azimuth < 0) {
				isDrawPhotoOrientation = false;
			}

			if (visible && isDrawPhotoOrientation) {
				azimuth += - 90;

				float angle = markerInfo.heading / 2.0f;
				final float startAngle = azimuth - angle;
				final float endAngle = azimuth + angle;

				Paint paint;
				int marker_size;

				final int count = drawStyle.count;
				if (count > 0) {
					Path grid_path = new Path();
					float linesize_num = drawStyle.lengths[3];

					final float linesize_grid = (float) (linesize_num * zoomFactor);
					final RectF oval_grid = new RectF(-linesize_grid, -linesize_grid, linesize_grid, linesize_grid);
					// Same ring radii as drawMarker, without labels.
					grid_path.addArc(oval_grid, startAngle, endAngle - startAngle);

					for (int i = 0; i < count - 1; i++) {
						linesize_num = linesize_num + drawStyle.offset;
						double new_px = linesize_num * zoomFactor;
						final float new_linesize_grid = (float) new_px;
						oval_grid.set(-new_linesize_grid, -new_linesize_grid, new_linesize_grid, new_linesize_grid);
						grid_path.addArc(oval_grid, startAngle, endAngle - startAngle);
					}

					Paint grid_paint = drawStyle.paints[3];
					int color1 = grid_paint.getColor();
					// The caller's color is used for this draw, and color1 restores the style
					// color afterwards.
					grid_paint.setColor(color);

					marker_size = drawStyle.colors[3];

					// Doubled width: colors[3] of 3 at zoom 18 gives max(shadowAddOn, 2) * 2 = 4
					// px.
					grid_paint.setStrokeWidth((mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size) * 2);

					canvas.drawPath(grid_path, grid_paint);
					grid_paint.setColor(color1);
				}

				Path line_path = new Path();
				
				float linesize = (float) (drawStyle.lengths[0] * zoomFactor);
				float linesize_new = (float) (drawStyle.angles[0] * zoomFactor);
				double angrad = Math.toRadians(startAngle);

				double cosinus = Math.cos(angrad);
				double sinus = Math.sin(angrad);
				line_path.moveTo((float) (linesize * cosinus), (float) (linesize * sinus));
				line_path.lineTo((float) (linesize_new * cosinus), (float) (linesize_new * sinus));
				cosinus = Math.cos(Math.toRadians(endAngle));
				sinus = Math.sin(Math.toRadians(endAngle));
				line_path.moveTo((float) (linesize * cosinus), (float) (linesize * sinus));
				line_path.lineTo((float) (linesize_new * cosinus), (float) (linesize_new * sinus));

				paint = drawStyle.paints[0];
				int color1 = paint.getColor();
				paint.setColor(color);

				marker_size = drawStyle.colors[0];

				paint.setStrokeWidth((mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size) * 2);
				canvas.drawPath(line_path, paint);
				paint.setColor(color1);

				linesize = (float) (drawStyle.lengths[1] * zoomFactor);
				linesize_new = (float) (drawStyle.angles[1] * zoomFactor);
				angrad = Math.toRadians(azimuth);

				float orientLine_start_X = (float) (linesize * Math.cos(angrad));
				float orientLine_start_Y = (float) (linesize * Math.sin(angrad));
				float orientLine_stop_X = (float) (linesize_new * Math.cos(angrad));
				float orientLine_stop_Y = (float) (linesize_new * Math.sin(angrad));

				paint = drawStyle.paints[1];
				color1 = paint.getColor();
				paint.setColor(color);

				marker_size = drawStyle.colors[1];

				paint.setStrokeWidth((mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size) * 2);
				canvas.drawLine(orientLine_start_X, orientLine_start_Y, orientLine_stop_X, orientLine_stop_Y, paint);
				paint.setColor(color1);

				paint = drawStyle.paints[2];
				int color2 = paint.getColor();
				paint.setColor(color);

				marker_size = drawStyle.colors[2];

				paint.setStrokeWidth((mapZoom < 0 ? Math.max(shadowAddOn, marker_size + mapZoom) : marker_size) * 2);
				canvas.drawCircle(0, 0, (float) (drawStyle.scale * zoomFactor), paint);
				paint.setColor(color2);

				boolean picture_direction = preferences.getBoolean("draw_photo_number_flags", true);
				marker_size = drawStyle.colors[1];

				// The flag needs the preference to be on or unset, and a zoom below 19.
				if (picture_direction) {
					if (mapZoom < 0) {
						int stroke = marker_size;
						// colors[1] of 4 at zoom 17 gives a stroke of 2.
						stroke = Math.max(shadowAddOn, stroke + mapZoom);

						// flag with the photo number above the marker
						Path trianglePath = new Path();
						// Flag in pixels, not meters, so it keeps its size at any zoom. A pole
						// runs from 10 to 110 px above the point, a 50 px box hangs from its top
						// down to 60, and a slanted edge returns to the pole base.
						trianglePath.moveTo(0, -10);
						trianglePath.lineTo(0, -110);
						trianglePath.lineTo(50, -110);
						trianglePath.lineTo(50, -60);
						trianglePath.lineTo(15, -60);
						trianglePath.lineTo(0, -10);

						// Drawn first in white at twice the stroke as a halo, then in the caller's
						// color at normal width on top.
						paint.setColor(Color.WHITE);
						paint.setStrokeWidth(2 * stroke);
						canvas.drawPath(trianglePath, paint);

						paint.setColor(color);
						paint.setStrokeWidth(stroke);
						canvas.drawPath(trianglePath, paint);

						paint.setColor(Color.WHITE);
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTextSize(22);
						paint.setAntiAlias(true);
						// The number is drawn in white at size 22, then in black at size 18,
						// centred at x 25. A baseline of -85 + half the text size puts it near the
						// middle of the box spanning -110 to -60.
						canvas.drawText(String.valueOf(indexOfPhoto), 25, -85 + paint.getTextSize() / 2, paint);

						paint.setColor(Color.BLACK);
						paint.setTextSize(18);
						canvas.drawText(String.valueOf(indexOfPhoto), 25, -85 + paint.getTextSize() / 2, paint);
					}
				}
			}

			canvas.restore();
		}
	}

	/**
	 * Returns the live array itself, so writes through it change what the painter draws.
	 */
	public DrawStyle[] getMarkers() {
		return markers;
	}

	/**
	 * With the setSizes example (offset 5, count 4), this is 25.
	 */
	public float getBaseSize() {
		return markers[1].angles[1];
	}

	/**
	 * Draws a fixed pointer in a set blue and ignores the styles. It has a 27 m filled sector, 30
	 * m edge and orientation lines, a 5 m centre circle and a half-size number flag. A new Paint
	 * is made on each call. The dot fallback applies when 30 m scales below the dot size,
	 * regardless of visible.
	 */
	public void drawPointer(Canvas canvas, MapView mapView, MarkerInfo markerInfo, int indexOfPhoto) {
		if (markerInfo.point != null) {
			boolean visible = markerInfo.visible;

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(2f);

			int color = Color.argb(255, 63, 143, 210);

			Projection projection = mapView.getProjection();

			Point point = new Point();
			projection.toPixels(markerInfo.point, point);

        	canvas.save();

            canvas.translate(point.x, point.y);

        	mapView.getZoomLevel();

        	// pixels per meter at the marker's latitude
        	final double latitude = markerInfo.point.getLatitudeE6() / 1E6;
			final double tileSizePixels = projection.metersToEquatorPixels(40076f);
			final double tileSizeMeters = 1.0 / Math.cos(Math.toRadians(latitude)) * tileSizePixels;
			final double zoomFactor = tileSizeMeters / 40076.0;

        	final float metricToDraw = 5f;
        	final float dotSize = metricToDraw * this.density;

			if (30 * zoomFactor < dotSize) {
                Paint fillPaint = this.fillPaint;
                fillPaint.setColor(color);
                fillPaint.setAlpha(140);
                canvas.drawCircle(0, 0, dotSize, fillPaint);

                Paint strokePaint = this.strokePaint;
                strokePaint.setColor(color);
                canvas.drawCircle(0, 0, dotSize, strokePaint);

                canvas.restore();

                return;
            }


			if (visible) {
				float azimuth = markerInfo.azimuth;

				if (azimuth >= 0) {
					azimuth += - 90;

					float angle = markerInfo.heading / 2.0f;
					final float startAngle = azimuth - angle;
					final float endAngle = azimuth + angle;
					final float orientationAngle = azimuth;

					Paint _paint = paint;
					_paint.setStyle(Paint.Style.FILL);
					_paint.setColor(color);

					final float metersWaitArray = 27.000002f;
					float linesize_grid = (float) (metersWaitArray * zoomFactor);
					final RectF oval_grid = new RectF(-linesize_grid, -linesize_grid, linesize_grid, linesize_grid);
					// With useCenter true, both the blue fill and the black outline include the
					// two radii.
					canvas.drawArc(oval_grid, startAngle, endAngle - startAngle, true, _paint);

					_paint.setStyle(Paint.Style.STROKE);
					_paint.setColor(Color.BLACK);
					canvas.drawArc(oval_grid, startAngle, endAngle - startAngle, true, _paint);

					Path path = new Path();

					// Edge and orientation lines reach 30 m, 3 m past the sector arc.
					final float metricSize = (float) (30 * zoomFactor);

					double startAngleRadians = Math.toRadians(startAngle);
					double orientCos = Math.cos(startAngleRadians);
					double orientSin = Math.sin(startAngleRadians);

					path.moveTo((float) (0.0 * orientCos), (float) (0.0 * orientSin));
					path.lineTo((float) (metricSize * orientCos), (float) (metricSize * orientSin));

					startAngleRadians = Math.toRadians(endAngle);
					orientCos = Math.cos(startAngleRadians);
					orientSin = Math.sin(startAngleRadians);

					{
						path.moveTo((float) (0.0 * orientCos), (float) (0.0 * orientSin));
						path.lineTo((float) (metricSize * orientCos), (float) (metricSize * orientSin));
					}

					paint.setStyle(Paint.Style.STROKE);
		            paint.setColor(Color.BLACK);
		            // A stroke width of 0 draws one-pixel hairlines whatever the scale.
		            paint.setStrokeWidth(0);
		            canvas.drawPath(path, paint);

					double orientationAngleRadians = Math.toRadians(orientationAngle);
					double orientationLineStartxCosinus = Math.cos(orientationAngleRadians);
					double orientationLineStartySinus = Math.sin(orientationAngleRadians);

					final float orientationLineStartX = (float) (0 * orientationLineStartxCosinus);
					final float orientationLineStartY = (float) (0 * orientationLineStartySinus);

					final float orientationLineStopX = (float) (metricSize * orientationLineStartxCosinus);
					final float orientationLineStopY = (float) (metricSize * orientationLineStartySinus);

					paint.setStyle(Paint.Style.STROKE);
		            paint.setColor(Color.BLACK);
		            paint.setStrokeWidth(0);
		            canvas.drawLine(orientationLineStartX, orientationLineStartY, orientationLineStopX, orientationLineStopY, paint);



					// 5 m centre circle, filled light blue and outlined in black with the same
					// hairline.
					final float accuracy = (float) (5 * zoomFactor);

					paint.setStyle(Paint.Style.FILL);
					paint.setARGB(255, 98, 177, 208);
					canvas.drawCircle(0, 0, accuracy, paint);

					paint.setStyle(Paint.Style.STROKE);
		            paint.setColor(Color.BLACK);
		            canvas.drawCircle(0, 0, accuracy, paint);

		            boolean picture_direction = preferences.getBoolean("draw_photo_number_flags", true);

					// Unlike drawNumbered, this flag is drawn at any zoom level.
					if (picture_direction) {
						// flag with the photo number above the marker
						Path trianglePath = new Path();
						// The drawNumbered flag at half scale: pole from 5 to 55 px up, a 25 px
						// box down to 30 and a notch at 7.5. It is filled with semi-transparent
						// white and outlined in red at 2 px.
						trianglePath.moveTo(0, -5);
						trianglePath.lineTo(0, -55);
						trianglePath.lineTo(25, -55);
						trianglePath.lineTo(25, -30);
						trianglePath.lineTo(7.5f, -30);
						trianglePath.lineTo(0, -5);

						paint.setColor(Color.WHITE);
						paint.setAlpha(150);
						paint.setStyle(Paint.Style.FILL);
						paint.setStrokeWidth(4);
						canvas.drawPath(trianglePath, paint);

						paint.setColor(Color.RED);
						paint.setAlpha(255);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(2);
						canvas.drawPath(trianglePath, paint);

						paint.setColor(Color.BLACK);
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTextSize(15);
						paint.setAntiAlias(true);
						// The baseline is -42.5 + 7.5 = -35, near the middle of the box spanning
						// -55 to -30.
						canvas.drawText(String.valueOf(indexOfPhoto), 12.5f, -42.5f + paint.getTextSize() / 2, paint);
					}
				}
			}

			canvas.restore();
		}
	}

}
