/*
 * Renders a single report page for the first photo of a ReportData as a JPEG in the app cache
 * directory and returns that file. buildReport sets every layout field from the page size and the
 * quality factor. It then fills a white four-channel OpenCV Mat from top to bottom, keeping the
 * next free row in a running y: right-aligned header text, logo, project name, address, a location
 * table, two side images, the photo, a text block and a footer. Smaller blocks are drawn on
 * Android Bitmaps or turned into Mats by textToMat, then pasted pixel by pixel with copyMat. The
 * helpers share instance state, so order matters: layout fields come first, computeFlags runs
 * before the table, and appendGeoobjectText fills lineCounts and layoutText sets textIndent before
 * drawGeoobjectIcons reads both.
 */
package ru.zalritia.android.geocam.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import com.pelveno.writer.PageSizes;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.geoobjects.AreaOverlay;
import ru.zalritia.android.geocam.geoobjects.GeoObjectLoader;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.marker.MarkerPainter;

/**
 * Формирует страницу отчёта по фотографии в виде JPEG-файла.
 */
public final class ReportBuilder
{
    private final String LOG_TAG = "Debug";

    // Выводить ли таблицу с данными местоположения
    private boolean showLocationData;
    // Есть данные камеры (координаты или углы)
    private boolean hasCameraData;
    /**
     * True when the camera latitude and longitude pass GeoUtils.isValidLocation; set by
     * computeFlags and read by drawCoordinates to decide whether the coordinate and altitude cells
     * are filled.
     */
    private boolean hasCameraLocation;
    /**
     * True when the first orientation angle is finite and nonzero; drawCoordinates then writes the
     * angle cells.
     */
    private boolean hasOrientation;
    /**
     * True when the user-marker coordinates uLat and uLon are valid; computeFlags needs it before
     * it can pick the user row.
     */
    private boolean hasUserLocation;
    // Строка таблицы с данными маркера пользователя
    private boolean showUserRow;
    // Строка таблицы с данными камеры
    private boolean showCameraRow;

    // Множитель размеров страницы (настройка качества отчёта)
    private int sizeFactor;

    // Размер страницы
    private double defaultPageSize[];

    // ширина страницы
    private int pageWidth;
    // высота страницы
    private int pageHeight;

    /**
     * Left margin, also kept on the right through rightEdge: 80 px per unit of sizeFactor, so 160
     * px at the default factor 2.
     */
    private int marginLeft;
    /**
     * Top margin, also kept free at the bottom through bottomEdge, where the file name and device
     * line are drawn: 60 px at factor 2.
     */
    private int marginTop;
    /**
     * x where right-aligned header text and the right side image end.
     */
    private int rightEdge;
    /**
     * y where the footer strip ends; the small lines under the page sit below it, inside the
     * bottom margin.
     */
    private int bottomEdge;
    /**
     * Width between the two margins; the table, the photo frame, the text block and the footer all
     * span it.
     */
    private int contentWidth;
    /**
     * Vertical gap added after most blocks, and the horizontal gap between the two side images.
     */
    private int spacing;
    /**
     * Height of table rows and of the footer, and the text size of the first header line.
     */
    private int lineHeight;
    /**
     * Main text size: 36 px at factor 2; layoutText may shrink the text block below it.
     */
    private int fontSize;
    private int smallFontSize;
    /**
     * Box the built-in or user logo is scaled into with scaleToFit; the layout below the logo
     * advances by logoMaxHeight whatever the logo's real height.
     */
    private int logoMaxWidth;
    private int logoMaxHeight;
    /**
     * tableRows times rowHeight, the height of the table bitmap.
     */
    private int tableHeight;
    /**
     * 2 when one data row is shown and 3 when both the camera and user rows are, counting the
     * header row; drawGrid and drawCoordinates read it.
     */
    private int tableRows;
    /**
     * Same as contentWidth; after two square cells the rest of the table is split into eight equal
     * steps.
     */
    private int tableWidth;
    /**
     * Equal to lineHeight; also the width of the two square cells, row title and icon, at the left
     * of every table row.
     */
    private int rowHeight;
    /**
     * Width each side image is scaled to, so that both images plus spacing fill contentWidth.
     */
    private int halfContentWidth;
    /**
     * Upper limit on the photo height: 570 px per factor unit.
     */
    private int photoMaxHeight;
    // Левый отступ текстового блока
    private int textIndent;
    // Кол-во строк текста, занятых каждым геообъектом
    private int lineCounts[];
    /**
     * A fixed 2 px for table, text and footer borders; unlike the other sizes it does not grow
     * with sizeFactor.
     */
    private float strokeWidth;
    /**
     * 1 px line for the photo frame and the side-image frames.
     */
    private float thinStrokeWidth;

    /**
     * Default shared preferences of the given context; every display option and unit choice is
     * read from it while drawing.
     */
    private SharedPreferences mPref;

    private Context mContext;

    /**
     * buildReport sets progress to 34, raises it by 6 after each section and sets 100 after
     * writing the file.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Unit symbols resolved once at construction through App's context; appendAreaText and
     * appendPolygonText print area and perimeter with them.
     */
    private String symMeters = App.getContext().getResources().getString(StringIds.unitMeters);
    private String symFootAndInch = App.getContext().getResources().getString(StringIds.unitFeet);

    /**
     * Set at the start of buildReport; helpers that read it only have meaningful data during that
     * call.
     */
    private ReportData mReportData;

    /**
     * Only stores references; every layout value stays zero until buildReport computes it, so the
     * private drawing helpers must not run before that.
     */
    public ReportBuilder(Context context, ProgressDialog progressDialog)
    {
        mContext = context;
        mProgressDialog = progressDialog;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

	/**
	 * Scales src by one factor so it fits inside maxWidth by maxHeight with its aspect ratio kept;
	 * the factor may exceed 1, so small images are enlarged. The source bitmap is not recycled
	 * here.
	 */
	private static Bitmap scaleToFit(Bitmap src, int maxWidth, int maxHeight)
    {
        Bitmap scaledBitmap;

        int w = src.getWidth();
        int h = src.getHeight();

        // Worked example: an 840×300 logo into the 840×150 box of factor 2 gives ratios 1.0 and
        // 0.5, so scale 0.5 and a 420×150 result.
        float scale = (float)Math.min(maxWidth * 1.0 / w, maxHeight * 1.0 / h);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        scaledBitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);

        return scaledBitmap;
    }

    /**
     * Lays out the text block at fontSize, shrinking the font one step at a time and then dropping
     * trailing lines until it fits maxHeight, and draws it on canvas. As a side effect it sets
     * textIndent to twice the final font size; that left column is where drawGeoobjectIcons puts
     * its icons. The returned layout hands that method the final text size and line heights.
     */
    private StaticLayout layoutText(StringBuilder sb, int maxHeight, Canvas canvas)
    {
        String string = sb.toString();
        TextPaint textPaint = new TextPaint();

        int textSize = fontSize;
        textIndent = fontSize * 2;
        textPaint.setTextSize(textSize);

        // The wrap width leaves out the icon column; at factor 2 the font is 36 and the indent 72,
        // so lines wrap at contentWidth minus 72.
        StaticLayout layout = new StaticLayout(string, textPaint, contentWidth - textIndent, Layout.Alignment.ALIGN_NORMAL, 1, 0,
                false);

        // Пробуем уменьшить шрифт до минимально допустимого, если не
        // помещаемся в отведённое место
        while (layout.getHeight() >= maxHeight && textSize > 8)
        {
            // Each step lowers the size by one and recomputes the indent; it stops at 8 even if
            // the text is still too tall.
            textSize--;
            textIndent = textSize * 2;
            textPaint.setTextSize(textSize);

            layout = new StaticLayout(string, textPaint, contentWidth - textIndent, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }

        // Текст не помещается даже в min шрифт, убираем строки с конца, пока
        // не поместимся в нужные поля
        while (layout.getHeight() >= maxHeight)
        {
            // Cuts everything from the last newline on. The text built by buildReport ends in a
            // newline, so the first pass only drops that trailing break: for "a\nb\n" the passes
            // give "a\nb" and then "a".
            int index = string.lastIndexOf("\n");
            string = string.substring(0, index);

            layout = new StaticLayout(string, textPaint, contentWidth - textIndent, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }

        // Отрисовываем StaticLayout на канвасе
        canvas.save();
        // Text starts textSize pixels below the top; drawGeoobjectIcons starts its first icon at
        // the same offset so icons line up with text lines.
        canvas.translate(textIndent, textSize);
        layout.draw(canvas);
        canvas.restore();

        return layout;
    }

    /**
     * Рисует текст на белом фоне и переводит его в Mat
     */
    private static Mat textToMat(Paint paint, String text)
    {
        // An empty Mat is returned for null or empty text, and copyMat then copies nothing, so
        // callers may pass missing strings.
        Mat mat = new Mat();

        if(text != null && text.length() > 0)
        {
            // Width is truncated to whole pixels; the bitmap height is the text size itself.
            float width = (int)paint.measureText(text);
            float height = paint.getTextSize();
            float baseline = paint.descent();

            Bitmap bm = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm); 

            c.drawARGB(255, 255, 255, 255);
            // The baseline sits descent pixels above the bottom so descenders stay inside the
            // bitmap; the white fill makes the block opaque on the white page.
            c.drawText(text, 0, height - baseline, paint);

            // bitmapToMat yields a four-channel Mat, matching the CV_8UC4 page that copyMat writes
            // into.
            Utils.bitmapToMat(bm, mat);
        }

        return mat;
    }

    /**
     * Draws the table lines for tableRows rows of rowHeight each, header included. Columns: two
     * square cells of rowHeight, then eight equal steps split as latitude 2 and longitude 2, or
     * one 4-step cell for UTM and MGRS, then altitude, azimuth, pitch and roll with 1 step each.
     * drawCoordinates, drawDistances and the header code in buildReport put their text at the
     * centres of these cells, so the split must change in all of them together.
     */
    private void drawGrid(Canvas canvas)
    {
        String strFormat = mPref.getString("format_coordinate", "");
        boolean format_utm_mgrs = strFormat.equals("UTM") || strFormat.equals("MGRS");

        // Outer lines are drawn half a stroke inside the bitmap edge so their full width stays
        // visible.
        float lineWidth = strokeWidth / 2f;

        // Paint описывающий table
        Paint paintLine = new Paint();
        paintLine.setColor(Color.GRAY);
        paintLine.setStrokeWidth(strokeWidth);

        // The step is an integer division before it becomes float: with tableWidth 1010 and
        // rowHeight 48 it is 914/8 = 114, and the 2 px left over end up in the roll column, whose
        // right border is drawn at tableWidth.
        int rec_w = rowHeight;
        // Шаг разметки таблицы
        float fraction_x = (tableWidth - rec_w * 2) / 8;

        float bottom = rowHeight + 0f;
        float top = 0f;
        int indexLine = 0;

        // One pass per row, header first; top and bottom move down by rowHeight each time.
        while(indexLine < tableRows)
        {
            // Горизонтальные линии
            if(indexLine == 0)
            {
                // Первая горизонтальная линия (все колонки)
                canvas.drawLine(0f, top + lineWidth, tableWidth, top + lineWidth, paintLine);
            }

            // The bottom line of the last row is pulled up half a stroke to stay inside the
            // bitmap; other rows draw their lower border exactly at bottom.
            if(indexLine == tableRows - 1)
            {
                // Последняя горизонт. линия всей таблицы (все колонки)
                canvas.drawLine(0f, bottom - lineWidth, tableWidth, bottom - lineWidth, paintLine);
            }
            else
            {
                // Нижняя горизонт. линия для текущей строки таблицы (все колонки)
                canvas.drawLine(0f, bottom, tableWidth, bottom, paintLine);
            }

            // --> Вертикальные линии
            // Первая вертикальная линия для текущей строки
            canvas.drawLine(0f + lineWidth, top, 0f + lineWidth, bottom, paintLine);

            // Right borders of the title cell and the icon cell.
            float xCoord = rec_w + 0f;
            canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);
            xCoord += rec_w;
            canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);

            // Degree formats get separate latitude and longitude cells; UTM and MGRS share one
            // cell of the same total width.
            if(!format_utm_mgrs)
            {
                // градусы: широта и долгота в отдельных колонках
                xCoord += 2f * fraction_x;
                canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);
                xCoord += 2f * fraction_x;
                canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);
            }
            else
            {
                // UTM, MGRS: координаты в одной колонке
                xCoord += 4f * fraction_x;
                canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);
            }

            // Borders after altitude, azimuth and pitch; the roll cell is closed by the outer
            // right line.
            xCoord += fraction_x;
            canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);
            xCoord += fraction_x;
            canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);
            xCoord += fraction_x;
            canvas.drawLine(xCoord, top, xCoord, bottom, paintLine);

            // Последняя вертикальная линия для текущей строки
            canvas.drawLine(tableWidth - lineWidth, top, tableWidth - lineWidth, bottom, paintLine);

            // <-- Вертикальные линии

            indexLine += 1;
            top = bottom;
            bottom = bottom + rowHeight;
        }
    }

    /**
     * Fills the camera row whose top is top_y: colored title cell, an icon for the location
     * source, coordinates with accuracy, altitude and the orientation angles. Every text x is a
     * cell centre from drawGrid's layout, reached by stepping fraction_x from the end of the two
     * square cells.
     */
    private void drawCoordinates(Canvas canvas, GeoPhoto geoPhoto, int top_y)
    {
        String strFormat = mPref.getString("format_coordinate", "");
        boolean format_utm_mgrs = strFormat.equals("UTM") || strFormat.equals("MGRS");

        String strUnitMearure = mPref.getString("meter_or_inch", App.units);
        boolean metricUnits = strUnitMearure.equals(App.units);

        float y_rect = top_y;
        // Same step as drawGrid, so the text centres match the grid lines.
        final int rec_w = rowHeight;
        // Шаг разметки таблицы
        float fraction_x = (tableWidth - rec_w * 2) / 8;
        float y_rect_b = 0;

        // The bottom of the colored cells depends on the row's place: with two rows this row is
        // last and its bottom border is inset, so a full stroke is left; with three rows it is the
        // middle row and half a stroke is enough.
        if(tableRows == 2)
        {
            y_rect_b = rowHeight + y_rect - strokeWidth;
        }
        else if(tableRows == 3)
        {
            y_rect_b = rowHeight + y_rect - strokeWidth / 2f;
        }

        // Определяем границы для RECT
        RectF rect         = new RectF(0 + strokeWidth, strokeWidth / 2f + y_rect, 0 + rec_w - strokeWidth / 2f, y_rect_b);
        // RECT для Bitmap который показывает тип информации (координат)
        float xImage = 0 + rec_w;
        // Icon cell, right of the title cell, inset the same way.
        RectF rectForImage = new RectF(strokeWidth + xImage, y_rect + strokeWidth / 2f, xImage + rec_w - strokeWidth / 2f, y_rect_b);

        // Row color comes from the first paint of marker 1 in MarkerPainter; drawDistances uses
        // marker 2 for the user row.
        int color = MarkerPainter.load(mContext).getMarker(1).paints[0].getColor();

        // Заливка ряда необходимым цветом
        Paint paintRect = new Paint();
        paintRect.setColor(color);
        paintRect.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paintRect);

        int style_number = DrawableIds.cameraRowStyle;

        // Bitmap который показывает тип информации (координат)
        int typeCoord;
        // Icon choice: any satellite count gives the satellite icon; otherwise a valid lat/lon
        // gives the network icon; otherwise the no-location icon.
        if(geoPhoto.sat > 0)
        {
            typeCoord = DrawableIds.iconSatellite;
        }
        else if(GeoUtils.isValidLocation(geoPhoto.lat, geoPhoto.lon))
        {
            typeCoord = DrawableIds.iconNetwork;
        }
        else
        {
            typeCoord = DrawableIds.iconNoLocation;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), typeCoord);
        canvas.drawBitmap(bitmap, null, rectForImage, new Paint());

        // Определяем объекты Paint
        Paint paintText = new Paint();
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setColor(Color.BLACK);
        paintText.setTextSize(fontSize);

        Paint paintText2 = new Paint(paintText);
        paintText2.setTextSize(smallFontSize);

        // Distance from the row bottom up to the baseline so text sits roughly centred: at factor
        // 2, (48-36)/2 = 6 for the title and (48-24)/2 = 12 for small text, each plus half the
        // descent. The parenthesised part is integer division.
        float text_h = (lineHeight - fontSize) / 2 + paintText.descent() / 2f;
        float text2_h = (lineHeight - smallFontSize) / 2 + paintText2.descent() / 2f;

        // horisontLine is the row's bottom edge on the table bitmap.
        float horisontLine = rowHeight + top_y;
        float textLine = horisontLine - text2_h;

        // - название плашки
        canvas.drawText(mContext.getString(StringIds.sensorRowTitle), 0 + rec_w / 2, horisontLine - text_h, paintText);

        float currentX;

        // Only with a valid camera position are the coordinate and altitude cells filled;
        // otherwise x jumps straight to the azimuth cell.
        if(hasCameraLocation)
        {
            // Единицы измерения
            String strUnit = mContext.getString(StringIds.unitMeters);
            float accDist = geoPhoto.acc;
            if(!metricUnits)
            {
                strUnit = mContext.getString(StringIds.unitFeet);
                // Meters to feet, for accuracy here and for altitude below.
                accDist *= 3.28084f;
            }

            // Погрешность
            String strAmmissMeterFoot = "±%.0f" + strUnit;

            String strText2;
            // Accuracy is appended only when positive: 5 m gives the coordinates followed by ±5
            // and the unit, while 0 leaves bare coordinates.
            if(accDist > 0)
            {
                strText2 = GeoUtils.formatCoordinates(geoPhoto.lat, geoPhoto.lon) + String.format(strAmmissMeterFoot, accDist);
            }
            else
            {
                strText2 = GeoUtils.formatCoordinates(geoPhoto.lat, geoPhoto.lon);
            }

            // Centre of the first coordinate cell: one step in for the 2-step latitude cell, two
            // steps for the 4-step UTM/MGRS cell.
            currentX = rec_w * 2 + fraction_x;
            if(format_utm_mgrs) 
            {
                currentX += fraction_x;
            }

            canvas.drawText(strText2, currentX, textLine, paintText2);
            currentX += fraction_x;

            // Degree formats add the longitude cell, centred three steps in, with the same
            // accuracy appended as for latitude.
            if (!format_utm_mgrs) 
            {
                // - долгота
                String strText3;
                if(accDist > 0)
                {
                    strText3 = GeoUtils.formatLongitude(geoPhoto.lon) + String.format(strAmmissMeterFoot, accDist);
                }
                else
                {
                    strText3 = GeoUtils.formatLongitude(geoPhoto.lon);
                }

                currentX += fraction_x;
                canvas.drawText(strText3, currentX, textLine, paintText2);
            }

            currentX += fraction_x;

            // - высота камеры
            float actualHeight = (float)geoPhoto.alt;

            // alt is a double; NaN means no altitude and leaves the cell empty.
            if(!metricUnits)
            {
                actualHeight *= 3.28084f;    
            }

            String strActualHeight;
            if(!Double.isNaN(geoPhoto.alt))
            {
                if(accDist > 0)
                {
                    // Altitude is truncated to whole units: 152.7 m with accuracy 5 becomes 152,
                    // the unit, then ±5.
                    strActualHeight = String.format("%d%s±%.0f", (int)actualHeight, strUnit, accDist);
                }
                else
                {
                    strActualHeight = String.format("%d%s", (int)actualHeight, strUnit);
                }
            }
            else
            {
                strActualHeight = "";
            }

            // Moves to the altitude centre at 4.5 steps and then to the start of the azimuth cell
            // at 5 steps, the same point the else branch starts from.
            currentX += fraction_x / 2f;
            canvas.drawText(strActualHeight, currentX, textLine, paintText2);
            currentX += fraction_x / 2f;
        }
        else
        {
            // Without a location the coordinate and altitude cells stay empty and the angles still
            // land in their own cells.
            currentX = rec_w * 2 + 5f * fraction_x;
        }

        // Each angle in or is drawn at the centre of the next cell: 5.5, 6.5 and 7.5 steps for
        // azimuth, pitch and roll.
        if (hasOrientation)
        {
            // Данные по углам
            float degString[] = geoPhoto.or;
            float degStringAcc[] = geoPhoto.orAcc;

            for (int i = 0; i < degString.length; i++)
            {
                String strDegrees = "";
                // An accuracy is shown when orAcc has an entry for this index; it is rounded up,
                // so 123.4 with accuracy 2.1 reads 123°±3.
                if (degStringAcc != null && i < degStringAcc.length)
                {
                    strDegrees =  String.format("%d°±%d", Math.round(degString[i]), (int)Math.ceil(geoPhoto.orAcc[i]));
                }
                else
                {
                    strDegrees =  String.format("%d°", Math.round(degString[i]));
                }

                currentX += fraction_x / 2f;
                canvas.drawText(strDegrees, currentX, textLine, paintText2);
                currentX += fraction_x / 2f;
            }
        }
    }

    /**
     * Copies mat into into with its top-left corner at (x0, y0), pixel by pixel through get and
     * put; an empty mat copies nothing. put takes the row first, hence y0 + j before x0 + i.
     */
    private static void copyMat(Mat into, Mat mat, int x0, int y0)
    {
        for(int i = 0; i < mat.cols(); i++)
        {
            for(int j = 0; j < mat.rows(); j++)
            {
                into.put(y0 + j, x0 + i, mat.get(j, i));
            }
        }
    }

    /**
     * Works out which location rows the table shows. With "data_accord_marker_settings" and
     * "actual_marker" on, the user row wins if the user location is valid, else the camera row if
     * there is camera data, else no location data at all. With "actual_marker" off, the
     * "sensor_marker" and "user_marker" switches pick rows, each needing its own data. With the
     * first setting off, every row that has data is shown. showLocationData false hides the
     * address, the table and the side images in buildReport.
     */
    private void computeFlags(GeoPhoto geoPhoto)
    {
        boolean accordingMarkerSettings = mPref.getBoolean("data_accord_marker_settings", true);
        // Показывать ли фактическое местоположение вместо точности
        boolean actual_location = mPref.getBoolean("actual_marker", true);
        // The two marker switches count only when "actual_marker" is off; otherwise they stay
        // false.
        boolean user_place_marker = false;
        boolean sensor_place_marker = false;

        if(!actual_location)
        {
            user_place_marker = mPref.getBoolean("user_marker", false);
            sensor_place_marker = mPref.getBoolean("sensor_marker", false);
        }

        hasUserLocation = GeoUtils.isValidLocation(geoPhoto.uLat, geoPhoto.uLon);
        hasCameraLocation = GeoUtils.isValidLocation(geoPhoto.lat, geoPhoto.lon);

        // Угол
        hasOrientation = false;
        // Every pass tests or[0], so the outcome rests only on the first angle: it must be neither
        // NaN nor infinite nor exactly 0. A null or empty array leaves false.
        if (geoPhoto.or != null)
        {
            for (int i = 0; i < geoPhoto.or.length; i++)
            {
                hasOrientation = !(Float.isNaN(geoPhoto.or[0])) &
                    !(Float.isInfinite(geoPhoto.or[0])) &
                    (geoPhoto.or[0] != 0);
                if(hasOrientation)
                {
                    break;
                }
            }
        }
        // Camera data means a valid camera position or a usable angle, so the camera row can
        // appear with angles only; drawCoordinates then leaves the coordinates blank.
        hasCameraData = hasCameraLocation || hasOrientation;

        // Defaults before the rules: no row picked and location data shown; the branches below
        // only turn rows on or hide everything.
        showUserRow = false;
        showCameraRow = false;
        showLocationData = true;

        // Если включена настройка "Данные в соответствии с настройками маркера"
        if(accordingMarkerSettings)
        {
            // Here the rows are chosen as in the "actual_marker" mode: user row first, camera row
            // as fallback.
            if(actual_location)
            {
                // Если есть данные маркера пользователя, то показать их,
                // иначе, если есть данные с камеры, то показать их;
                // иначе не показывать ничего
                if(hasUserLocation)
                {
                    showUserRow = true;
                }
                else if(hasCameraData)
                {
                    showCameraRow = true;
                }
                else
                {
                    showLocationData = false;
                }
            }
            else 
            {
                // Neither marker switch is on, so there is nothing to show.
                if (!sensor_place_marker && !user_place_marker)
                {
                    showLocationData = false;
                }
                else
                {
                    // Sensor marker: camera data gives the camera row; without it the block is
                    // hidden unless the user marker is on with a valid user location, which the
                    // next block then shows.
                    if(sensor_place_marker)
                    {
                        if(hasCameraData)
                        {
                            showCameraRow = true;
                        }
                        else if(!user_place_marker)
                        {
                            showLocationData = false;
                        }
                        else if(!hasUserLocation&user_place_marker)
                        {
                            showLocationData = false;
                        }
                    }

                    // A valid user location adds the user row; without it everything is hidden
                    // unless the camera row was chosen. Example: both switches on, camera data
                    // present and no user location leave only the camera row.
                    if(user_place_marker)
                    {
                        if(hasUserLocation)
                        {
                            showUserRow = true;
                        }
                        else if(!(sensor_place_marker && hasCameraData))
                        {
                            showLocationData = false;
                        }
                    }
                }
            }
        }
        else if (hasCameraData || hasUserLocation)
        {
            // Выбор используемых данных независимо от настроек маркера (если хотя бы одна из данных есть)
            if(hasCameraData)
            {
                // Both rows can be set here, which gives the three-row table.
                showCameraRow = true;
            }

            if(hasUserLocation)
            {
                showUserRow = true;
            }
        }
        else
        {
            // ничего не показываем
            showLocationData = false;
        }
    }

    // Значки геообъектов слева от строк текста
    private void drawGeoobjectIcons(GeoPhoto geoPhoto, StaticLayout layout, int maxHeight, Canvas canvas)
    {
        // Draws an icon for each geoobject in the indent column left of the text block, beside the
        // first line of that object's text. The y position starts at the layout's final text size,
        // the offset layoutText drew at, and moves down by lineCounts[k] average line heights per
        // object. It therefore relies on appendGeoobjectText having filled lineCounts for the same
        // list; both read the same two preferences.
        boolean geoobjectMessage = mPref.getBoolean("geoobject_message", true);
        boolean showGeoobjects = mPref.getBoolean("view_geoobjects_map", true);

        if(geoobjectMessage && showGeoobjects)
        {
            int countGeoobjects = geoPhoto.countGeoobjects;

            // From here on textSize serves as the y of the current object's first line.
            float textSize = layout.getPaint().getTextSize();
            int lineCount = layout.getLineCount();
            // Average height of one laid-out line; one such step is taken per counted line.
            float partRect = layout.getHeight() / (float) lineCount;
            for(int k = 0; k < countGeoobjects; k++)
            {
                int typeObject = geoPhoto.typeGeoobject[k];
                // Type 11 gets neither text nor icon and its lineCounts entry is 0, so skipping it
                // without moving y keeps later icons aligned.
                if(typeObject == 11)
                {
                    continue;
                }
                // Stop once y has reached the block height; further icons would fall outside the
                // text bitmap.
                if(textSize >= maxHeight)
                {
                    break;
                }
                Bitmap bitmap2 = null;
                if(typeObject == 1 || typeObject == 2)
                {
                    // marker
                    int type = App.iconIdsSet3[App.markerIndex(k, geoPhoto.propertyGeoobject) + (typeObject - 1) * 10];
                    // Types 1 and 2 take a marker icon from App.iconIdsSet3; type 2 entries sit 10
                    // places after type 1 entries for the same App.markerIndex value.
                    bitmap2 = BitmapFactory.decodeResource(App.getContext().getResources(), type);
                }
                else if(typeObject == 3)
                {
                    // 2D
                    if(geoPhoto.url2D != null)
                    {
                        // Type 3 uses the image file listed in url2D for this object, when the
                        // file exists.
                        String url = geoPhoto.url2D[k];
                        if(new File(url).exists())
                        {
                            bitmap2 = BitmapFactory.decodeFile(url);
                        }
                    }
                }
                else if(typeObject < 10 && typeObject > 3)
                {
                    // 3D
                    ReportData reportData = mReportData;
                    String url = geoPhoto.url3D[k];

                    if( url != null && url.length() > 0)
                    {
                        int index = url.lastIndexOf("/");
                        // substring(index) keeps the leading slash in nameFile; the cache name is
                        // stripExtension of it plus ".txt".
                        String nameFile = url.substring(index);
                        ArrayList polygon;
                        String filename = FileUtils.stripExtension(nameFile);
                        File geoobjectFile = new File(App.getProjectionTempDir(), filename+".txt");
                        if(!geoobjectFile.exists())
                        {
                            polygon = GeoObjectLoader.loadPoints(new File(url), false);
                            GeoObjectLoader.writePoints(nameFile, polygon);
                        }
                        else
                        {
                            polygon = GeoObjectLoader.readPoints(nameFile);
                        }

                        if(polygon != null)
                        {
                            // projection
                            ReportData.saveProjectionPreview(polygon);
                        }
                    }

                    File file = new File(App.getTempDir(), "projection.png");
                    if(file.exists())
                    {
                        bitmap2 = BitmapFactory.decodeFile(file.getPath());
                    }
                }
                else if(typeObject == 10)
                {
                    // Type 10 gets a green dot instead of a bitmap, centred in the indent column
                    // at mid-line, with a radius of a third of the line height.
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.GREEN);

                    canvas.drawCircle(textIndent / 2, (float)(textSize + partRect / 2f),(float)(partRect / 3f), paint);
                }

                if(bitmap2 != null)
                {
                    Matrix matrix = new Matrix();
                    // Scaled so the icon is 70% of a line tall: with a 40 px line and a 56 px icon
                    // the scale is 0.5, giving a 28 px icon placed (40-28)/2 = 6 px below the line
                    // top and centred in the indent column.
                    float scale = (float)(partRect * 0.7)/bitmap2.getHeight();
                    matrix.postScale(scale,scale);
                    Bitmap bitmap3 = Bitmap.createBitmap(bitmap2,0,0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, false);

                    canvas.drawBitmap(bitmap3, (textIndent - bitmap3.getWidth()) /2, (float)(textSize + (partRect - bitmap3.getHeight()) / 2f), new Paint());
                    // Only the scaled copy is recycled after drawing.
                    bitmap3.recycle();
                }

                // Skips all lines this object took: name line, description, area line and vertex
                // table.
                textSize += lineCounts[k] * partRect;
            }
        }
    }

    // Строка таблицы с данными маркера пользователя и отклонением от данных камеры
    private void drawDistances(Canvas canvas, GeoPhoto geoPhoto, int top_y)
    {
        // Fills the user-marker row at top_y: user coordinates with their north-south and
        // east-west offsets from the camera position, and the marker azimuth with its difference
        // to the camera azimuth. When drawn, this row is always the last table row, so its cells
        // keep a full stroke clear of the inset bottom border. The altitude, pitch and roll cells
        // stay empty.
        String strFormat = mPref.getString("format_coordinate", "");
        boolean format_utm_mgrs = strFormat.equals("UTM") || strFormat.equals("MGRS");

        String strUnitMearure = mPref.getString("meter_or_inch", App.units);
        boolean metricUnits = strUnitMearure.equals(App.units);   // в настройках стоит метры или нет

        float y_rect = top_y;
        int rec_w = rowHeight;
        // Шаг разметки таблицы
        float fraction_x = (tableWidth - rec_w * 2) / 8;

        // Определяем границы for RECT
        RectF rect = new RectF(0 + strokeWidth, strokeWidth / 2f + y_rect, 0 + rec_w - strokeWidth / 2f, rowHeight + y_rect - strokeWidth);
        // RECT for Bitmap который показывает тип информации (координат)
        float xImage = 0 + rec_w;
        RectF rectForImage = new RectF(strokeWidth + xImage, strokeWidth / 2f + y_rect, xImage + rec_w - strokeWidth / 2f, y_rect + rowHeight - strokeWidth);

        // Row color from the first paint of marker 2.
        int color = MarkerPainter.load(mContext).getMarker(2).paints[0].getColor();

        // Заливка ряда необходимым цветом
        Paint paintRect = new Paint();
        paintRect.setColor(color);
        paintRect.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paintRect);

        // Bitmap который показывает тип информации (координат)
        int styleForImage = DrawableIds.iconUserMarker;
        Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), styleForImage);
        canvas.drawBitmap(bitmap, null, rectForImage, new Paint());

        // Определяем объекты Paint
        Paint paintText = new Paint();
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setColor(Color.BLACK);
        paintText.setTextSize(fontSize);

        Paint paintText2 = new Paint(paintText);
        paintText2.setTextSize(smallFontSize);

        // Baseline offsets as in drawCoordinates, so both rows line up.
        float text_h = (lineHeight - fontSize) / 2 + paintText.descent() / 2f;
        float text2_h = (lineHeight - smallFontSize) / 2 + paintText2.descent() / 2f;

        float horisontLine = rowHeight + top_y;
        float textLine = horisontLine - text2_h;

        canvas.drawText(mContext.getString(StringIds.userRowTitle), 0 + rec_w / 2, horisontLine - text_h, paintText);

        // Отклонение между камерой и маркером пользователя
        float[] distances = new float[1];
        // East-west offset: measured along the camera latitude between the camera and user
        // longitudes; it goes with the longitude cell.
        Location.distanceBetween(geoPhoto.lat, geoPhoto.lon, geoPhoto.lat, geoPhoto.uLon, distances);
        float horDistance = distances[0];
        // North-south offset: measured along the user longitude between the camera and user
        // latitudes; it goes with the latitude cell.
        Location.distanceBetween(geoPhoto.lat, geoPhoto.uLon, geoPhoto.uLat, geoPhoto.uLon, distances);
        float verDistance = distances[0];

        String meters = mContext.getString(StringIds.unitMeters);
        String kilometers = mContext.getString(StringIds.unitKilometers);

        String strText2 = GeoUtils.formatCoordinates(geoPhoto.uLat, geoPhoto.uLon);

        if(verDistance >= 0)
        {
            if(metricUnits)
            {
                String strExternalDataSensor;
                // From 1000 m on, kilometers are shown, rounded half up by adding 0.5 before
                // truncating: 1530 m gives 1.53 + 0.5, so 2 km, while 840 m stays 840 m.
                if(verDistance >= 1000)
                {
                    // более 1000м переводим в километры
                    verDistance = verDistance / 1000f;
                    strExternalDataSensor = kilometers;
                }
                else
                {
                    strExternalDataSensor = meters;
                }

                strText2 = strText2 + String.format(" (Δ%d%s)", (int)(verDistance + 0.5f), strExternalDataSensor);
            }
            else
            {
                String strExternalDataSensor = mContext.getString(StringIds.unitFeet);
                float actualDistance;
                // 2000 m is 6561.7 ft, over 5280, so 1.24 miles, shown as 1 after the half-up
                // rounding; 300 m shows as 984 ft.
                float feet = verDistance * 3.28084f;

                if(feet >= 5280)
                {
                    // переводим в мили
                    actualDistance = feet / 5280.0f;
                    strExternalDataSensor = mContext.getString(StringIds.unitMiles);
                }
                else
                {
                    actualDistance = feet;
                }

                strText2 = strText2 + String.format(" (Δ%d%s)", (int)(actualDistance + 0.5f), strExternalDataSensor);
            }
        }

        // Same cell centres as drawCoordinates: latitude at one step, the UTM/MGRS cell at two
        // steps.
        float currentX = rec_w * 2 + fraction_x;
        if(format_utm_mgrs)
        {
            currentX += fraction_x;
        }
        canvas.drawText(strText2, currentX, textLine, paintText2);
        currentX += fraction_x;

        if(!format_utm_mgrs)
        {
            String strText3 = GeoUtils.formatLongitude(geoPhoto.uLon);
            if(horDistance >= 0)
            {
                if(metricUnits)
                {
                    String strExternalDataSensor;
                    if(horDistance >= 1000)
                    {
                        horDistance = horDistance / 1000f;
                        strExternalDataSensor = kilometers;
                    }
                    else
                    {
                        strExternalDataSensor = meters;
                    }
                    strText3 = strText3 + String.format(" (Δ%d%s)", (int)(horDistance + 0.5f), strExternalDataSensor);
                }
                else
                {
                    String strExternalDataSensor = mContext.getString(StringIds.unitFeet);
                    float actualDistance;
                    float feet = horDistance * 3.28084f;

                    if(feet >= 5280)
                    {
                        actualDistance = feet / 5280.0f;
                        strExternalDataSensor = mContext.getString(StringIds.unitMiles);
                    }
                    else
                    {
                        actualDistance = feet;
                    }
                    strText3 = strText3 + String.format(" (Δ%d%s)", (int)(actualDistance + 0.5f), strExternalDataSensor);
                }
            }

            currentX += fraction_x;
            canvas.drawText(strText3, currentX, textLine, paintText2);
        }

        // Both formats arrive at five steps, the start of the azimuth cell; the text goes half a
        // step further, at the cell centre.
        currentX = 2f * fraction_x + currentX;

        // Азимут маркера и отклонение от азимута камеры
        String strAzimuth = String.format("%d°", Math.round(geoPhoto.uAz));
        if(geoPhoto.or != null)
        {
            // The difference is camera azimuth or[0] minus uAz, rounded: 95.4 and 90 give "90°
            // (Δ5°)".
            strAzimuth = strAzimuth + String.format(" (Δ%d%s)", Math.round(geoPhoto.or[0] - geoPhoto.uAz), "°");
        }

        canvas.drawText(strAzimuth, currentX + fraction_x / 2f, textLine, paintText2);
    }

    // Названия, координаты, высота и описание ближайших геообъектов
    private void appendGeoobjectText(GeoPhoto geoPhoto, StringBuilder sb)
    {
        // Builds the geoobject text and records in lineCounts how many lines each object took, for
        // drawGeoobjectIcons. Per object other than type 11: the name followed on the same line by
        // coordinates with accuracy, a height value and the height label; an optional description
        // line; and for type 3 the area and vertex block from appendAreaText. locationGeoobject
        // holds six floats per object: slots 0 and 2 are the coordinate pair, 1 and 3 their
        // accuracies, slot 4 the value printed before the height label.
        boolean geoobjectMessage = mPref.getBoolean("geoobject_message", true);
        boolean showGeoobjects = mPref.getBoolean("view_geoobjects_map", true);

        if(geoobjectMessage && showGeoobjects)
        {
            int countGeoobjects = geoPhoto.countGeoobjects;

            // A fresh array on each call, one entry per object; type 11 entries stay 0.
            lineCounts = new int[countGeoobjects];
            // Running start index in pointsGeoobject; only type 3 objects own vertices, so only
            // they advance it.
            int ivert = 0;
            for(int k = 0; k < countGeoobjects; k++) 
            {
                int typeObject = geoPhoto.typeGeoobject[k];

                if(typeObject != 11) 
                {
                    sb.append(geoPhoto.nameGeoobject[k]);

                    ReportData reportData = mReportData;
                    String strUnitMearure = PreferenceManager.getDefaultSharedPreferences(App.getContext())
                                .getString("meter_or_inch", App.units);
                    boolean metricUnits = strUnitMearure.equals(App.units);   // в настройках стоит метры или нет

                    String strAmmiss = App.getContext().getResources().getString(StringIds.unitMeters);
                    if(!metricUnits)
                    {
                        strAmmiss = App.getContext().getResources().getString(StringIds.unitFeet);
                    }

                    // Погрешность
                    float accuracy = geoPhoto.locationGeoobject[k * 6 + 1];
                    if(!metricUnits)
                    {
                        accuracy = accuracy*3.28084f;
                    }

                    String strCoorUTM;
                    String strLongitude;
                    // A non-empty longitude text selects the two-part form with a separate
                    // longitude and its own accuracy; otherwise the coordinates carry one
                    // accuracy. Accuracies print with one decimal, e.g. 2.5 m as 8.2 in feet.
                    if(GeoUtils.formatLongitude(geoPhoto.locationGeoobject[k * 6 + 2]).length() > 0)
                    {
                        strCoorUTM = GeoUtils.formatCoordinates(geoPhoto.locationGeoobject[k * 6],geoPhoto.locationGeoobject[k * 6 + 2]) + 
                        " ±" + String.format("%.1f", accuracy) + strAmmiss;

                        float accuracyLongitude = geoPhoto.locationGeoobject[k * 6 + 3];
                        if(!metricUnits)
                        {
                            accuracyLongitude = accuracyLongitude * 3.28084f;
                        }

                        strLongitude = GeoUtils.formatLongitude(geoPhoto.locationGeoobject[k * 6 + 2]) + 
                        " ±" + String.format("%.1f", accuracyLongitude) + strAmmiss;
                    }
                    else
                    {
                        strCoorUTM = GeoUtils.formatCoordinates(geoPhoto.locationGeoobject[k*6], geoPhoto.locationGeoobject[k*6 + 2]) + 
                        " ±" + String.format("%.1f", accuracy) + strAmmiss;
                        strLongitude = "";
                    }

                    float height = geoPhoto.locationGeoobject[k * 6 + 4];
                    if(!metricUnits)
                    {
                        height = height * 3.28084f;
                    }
                    // String.format uses the default locale, so the decimal separator follows the
                    // device language.
                    String strCoordAc = String.format("%.1f", height) + strAmmiss;

                    // Вывод значения высоты
                    float objectHeight = geoPhoto.heightGeoobject[k];
                    if(!metricUnits)
                    {
                        objectHeight = objectHeight * 3.28084f;
                    }
                    // The object height is rounded to whole units.
                    String strCoordUTMracy = App.getContext().getResources().getString(StringIds.heightLabel) + ": "
                            + String.format("%.0f", objectHeight) + strAmmiss;

                    // Формирование строки с координатами
                    StringBuilder sbLine = new StringBuilder();
                    // The coordinate part follows the name on the same line: a space, coordinates
                    // with accuracy, the longitude part when present, the slot-4 value, then the
                    // height label and value, parts separated by commas.
                    sbLine.append(" ").append(strCoorUTM).append(", ");
                    if(strLongitude.length() > 0)
                    {
                       sbLine.append(strLongitude).append(", ");
                    }
                    sbLine.append(strCoordAc).append(" ").append(strCoordUTMracy);

                    sb.append(sbLine.toString());
                    sb.append("\n");
                    // The name and coordinate line count as this object's first line.
                    lineCounts[k] = 1;

                    // The description goes on a line of its own and adds one to the count.
                    if(geoPhoto.descGeoobject != null && geoPhoto.descGeoobject[k] != null &&
                            geoPhoto.descGeoobject[k].length() > 0)
                    {
                        // Описание под строкой с названием
                        sb.append(geoPhoto.descGeoobject[k]);
                        sb.append("\n");
                        lineCounts[k] += 1;
                    }
                }

                // Type 3 is never 11, so its area block always follows its name, coordinate and
                // description lines.
                if(typeObject == 3)
                {
                    appendAreaText(geoPhoto, sb, k, ivert);
                    // appendAreaText works on a copy of ivert, so the offset has to be advanced
                    // here by the same vertex count.
                    ivert += geoPhoto.propertyGeoobject[k * 4 + 3];
                }
            }
        }
    }

    // Площадь, периметр и список точек геообъекта
    private void appendAreaText(GeoPhoto geoPhoto, StringBuilder sb, int k, int ivert)
    {
        // propertyGeoobject holds four ints per object, and slot 3 is the vertex count. The
        // vertices are read from pointsGeoobject starting at ivert, the number of vertices used
        // by the area objects before this one.
        int nVertex = geoPhoto.propertyGeoobject[k * 4 + 3];
        // Latitude/longitude pairs plus one extra pair repeating the first vertex, closing the
        // ring for the area, perimeter and vertex table; a triangle takes 8 floats.
        float polyPoints[] = new float[2 * nVertex + 2];
        // Increments of ivert here only change the local copy.
        for (int i = 0; i < nVertex; i++,ivert++) // вершины
        {
            GeoPoint2 geoPoint = (GeoPoint2) geoPhoto.pointsGeoobject.get(ivert);
            polyPoints[i * 2] = geoPoint.latitude;
            polyPoints[i * 2 + 1] = geoPoint.longitude;
        }

        // замыкаем контур
        polyPoints[nVertex * 2] = polyPoints[0];
        polyPoints[nVertex * 2 + 1] = polyPoints[1];

        // AreaOverlay works on the closed ring; in metric mode the text labels the results as
        // square meters and meters.
        double area = AreaOverlay.computeArea(polyPoints);   // площадь
        float perimeter = AreaOverlay.computePerimeter(polyPoints);  // периметр

        String strUnitMeasure = mPref.getString("meter_or_inch", App.units);
        boolean metricUnits = strUnitMeasure.equals(App.units);

        if(metricUnits) 
        {
            sb.append(String.format(" S = %.1f%s²", area, symMeters));
            sb.append(String.format(" P = %.1f%s", perimeter, symMeters));
        } 
        else 
        {
            // Area uses the feet factor squared: 100 m² becomes about 1076.4 ft².
            area = area * 3.2808399200439453 * 3.2808399200439453;
            perimeter *= 3.28084f;

            sb.append(String.format(" S = %.1f%s²", area, symFootAndInch));
            sb.append(String.format(" P = %.1f%s", perimeter, symFootAndInch));
        }

        sb.append("\n");
        // The S and P line counts as one line of this object.
        lineCounts[k] += 1;

        // Vertex table: a header plus one line per vertex and a closing line, each counted in
        // lineCounts.
        boolean add_points_site = mPref.getBoolean("add_points_site", true);
        if(add_points_site)
        {
            String strFormat = mPref.getString("format_coordinate", "");
            boolean format_utm_mgrs = strFormat.equals("UTM") || strFormat.equals("MGRS");

            // Header columns: number, then the format name for UTM and MGRS or the latitude and
            // longitude titles, then distance and bearing.
            sb.append("#   ");
            if(format_utm_mgrs)
            {
                sb.append("         " + strFormat + "         ");
            }
            else 
            {
                sb.append(App.getContext().getResources().getString(StringIds.latitudeColumn)).append("         ")
                        .append(App.getContext().getResources().getString(StringIds.longitudeColumn));
            }
            sb.append("       ").append(App.getContext().getResources().getString(StringIds.distanceColumn)).append("     ")
                    .append(App.getContext().getResources().getString(StringIds.bearingColumn));
            sb.append("\n");
            lineCounts[k] += 1;

            // Runs nVertex + 1 times; the last row repeats vertex 1 to close the outline, so a
            // triangle gives rows numbered 1, 2, 3, 1.
            for(int j = 0; j < nVertex + 1; j++) // цикл по точкам полигона
            { 
                if(j == nVertex) 
                { 
                    // замыкающая точка
                    sb.append(1).append("   ");
                } 
                else 
                {
                    // Labels 1 to 10 (j below 10) are followed by three spaces, later labels by
                    // two.
                    if(j < 10)
                    {
                        sb.append(j + 1).append("   ");
                    } 
                    else 
                    {
                        sb.append(j + 1).append("  ");
                    }
                }

                String strDist = "";
                String strAng = "";

                // The first row has no predecessor, so its distance and bearing stay blank; for j
                // = 1 they run from vertex 1 to vertex 2.
                if(j > 0) 
                {
                    Location loc1 = new Location("1");
                    loc1.setLatitude(polyPoints[j * 2]);
                    loc1.setLongitude(polyPoints[j * 2 + 1]);
                    Location loc2 = new Location("2");
                    loc2.setLatitude(polyPoints[(j - 1) * 2]);
                    loc2.setLongitude(polyPoints[(j - 1) * 2 + 1]);
                    // Leg length in meters from the previous vertex to this one.
                    float distance = loc2.distanceTo(loc1);   // расстояние

                    String strUnitMeasureAzimuth = symMeters;
                    strUnitMeasure = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("meter_or_inch", App.units);
                    if(!strUnitMeasure.equals(App.units))
                    {
                        // переводим метры в футы
                        distance *= 3.28084f;
                        strUnitMeasureAzimuth = symFootAndInch;
                    }

                    strDist = String.format("%.1f%s", distance, strUnitMeasureAzimuth);
                    // Bearing from the previous vertex toward this one, with one decimal.
                    strAng = String.format("%.1f˚", loc2.bearingTo(loc1));  // направление от предыдущей точки
                }
                
                sb.append(GeoUtils.formatCoordinates(polyPoints[j * 2], polyPoints[j * 2 + 1])).append("   ")
                        .append(GeoUtils.formatLongitude(polyPoints[j * 2 + 1])).append("   ").append(strDist).append("    ").append(strAng);
                sb.append("\n");
                lineCounts[k] += 1;
            }
        }
    }

    // Полигоны на фотографии: имена вершин, площадь и периметр
    private void appendPolygonText(GeoPhoto geoPhoto, StringBuilder sb)
    {
        // Appends one line per polygon: the label and polygon name, the names of its vertex
        // geoobjects joined by commas, then its area and perimeter. polygons is one flat list of
        // geoobject indices for all polygons in turn; countVertex[i] says how many belong to
        // polygon i, and k walks the flat list across polygons. These lines are not counted in
        // lineCounts, so no icons are drawn for them.
        boolean showPolygonMessages = mPref.getBoolean("polygon_report", true);
        int countPolygons = geoPhoto.countPolygons;

        if(showPolygonMessages && countPolygons > 0)
        {
            ArrayList<Float> polyPoints = null;
            int k = 0;

            // Example: countVertex {3, 4} with seven entries in polygons; polygon 0 takes entries
            // 0 to 2 and polygon 1 entries 3 to 6.
            for(int i = 0; i < countPolygons; i++)  // для каждого полигона
            {
                // Имя полигона
                sb.append(App.getContext().getResources().getString(StringIds.polygonLabel));
                sb.append(" ").append(geoPhoto.polygonsName[i]);
                sb.append(": ");

                // Координаты точек полигона
                polyPoints = new ArrayList<Float>();

                if(geoPhoto.countVertex != null && i < geoPhoto.countVertex.length)
                {
                    int nVertex = geoPhoto.countVertex[i];   // кол-во вершин для данного полигона
                    int nVertexAll = geoPhoto.polygons.length;   // общее кол-во вершин для всех полигонов

                    int countGeoobjects = geoPhoto.countGeoobjects;
                    for (int v = 0; v < nVertex; v++) // вершины для данного полигона
                    {
                        // Once the flat list is used up, the remaining vertices of this polygon
                        // are skipped.
                        if(nVertexAll > k)
                        {
                            int idx = geoPhoto.polygons[k];
                            k++;  // k - номер текущей вершины

                            // An index outside the geoobject list still consumes its entry but
                            // adds no point or name.
                            if(idx < countGeoobjects)
                            {
                                // Vertex coordinates are slots 0 and 2 of the geoobject's
                                // six-float record.
                                polyPoints.add(geoPhoto.locationGeoobject[idx * 6]);
                                polyPoints.add(geoPhoto.locationGeoobject[idx * 6 + 2]);

                                // Название точки
                                if(v != 0) 
                                {
                                    sb.append(", ");
                                    sb.append(geoPhoto.nameGeoobject[idx]);
                                } 
                                else 
                                {
                                    sb.append(geoPhoto.nameGeoobject[idx]);
                                }
                            }
                        }
                    }

                    if(polyPoints.size() > 0) 
                    {
                        // определение площади и периметра
                        float points[] = new float[polyPoints.size()];

                        // Points were added in pairs, so the list size is even and each pass
                        // copies one latitude/longitude pair in the order collected.
                        for (int idx = 0; idx < points.length / 2; idx++) 
                        {
                            points[idx * 2] = polyPoints.get(idx * 2);
                            points[idx * 2 + 1] = polyPoints.get(idx * 2 + 1);
                        }

                        // Units are handled as in appendAreaText.
                        double area = AreaOverlay.computeArea(points);   // площадь
                        float perimeter = AreaOverlay.computePerimeter(points);  // периметр

                        String strUnitMearure = PreferenceManager.getDefaultSharedPreferences(App.getContext())
                                .getString("meter_or_inch", App.units);
                        boolean metricUnits = strUnitMearure.equals(App.units);
                        if(metricUnits) 
                        {
                            sb.append(String.format(" S = %.1f%s²", area, symMeters));
                            sb.append(String.format(" P = %.1f%s", perimeter, symMeters));
                        } 
                        else 
                        {
                            area = area * 3.2808399200439453 * 3.2808399200439453;
                            perimeter *= 3.28084f;

                            sb.append(String.format(" S = %.1f%s²", area, symFootAndInch));
                            sb.append(String.format(" P = %.1f%s", perimeter, symFootAndInch));
                        }

                        sb.append("\n");
                    }
                }
            }
        }
    }

    /**
     * Builds the page and writes it to cached.jpg in the cache directory, returning that file;
     * each call overwrites the last output, so a caller has to copy it before building again. Only
     * the photo at getPhoto(0, 0) is used. The page stays in one Mat, and sections are added in a
     * fixed order from the top, with y_current as the next free row of the left column.
     */
    public final File buildReport(ReportData reportData)
    {
        // Ten steps of 6 follow, reaching 94 before setProgress(100) at the end.
        mProgressDialog.setProgress(34);

        mReportData = reportData;
        
        // An int factor that scales every pixel size; 2 is the default.
        sizeFactor = mPref.getInt("jpeg_report_quality", 2);
        defaultPageSize = PageSizes.PORTRAIT;

        // The cast applies before the multiplication: a width of 600.7 becomes 600 and then 1200
        // at factor 2.
        pageWidth = (int)defaultPageSize[0] * sizeFactor;
        pageHeight = (int)defaultPageSize[1] * sizeFactor;
        
        // At factor 2: 160 px left and right, 60 px top and bottom.
        marginLeft = 80 * sizeFactor;
        marginTop = 30 * sizeFactor;
        
        rightEdge = pageWidth - marginLeft;
        bottomEdge = pageHeight - marginTop;
        contentWidth = rightEdge - marginLeft;
        // At factor 2: spacing 30, lineHeight 48, fontSize 36, smallFontSize 24, logo box 840×150.
        spacing = 15 * sizeFactor;
        lineHeight = 24 * sizeFactor;
        fontSize = 18 * sizeFactor;
        smallFontSize = 12 * sizeFactor;
        logoMaxWidth = 420 * sizeFactor;

        logoMaxHeight = 75 * sizeFactor;
        // Reset on each call; they only get values when the table is drawn.
        tableHeight = 0;
        tableRows = 0;

        tableWidth = contentWidth;
        rowHeight = lineHeight;

        strokeWidth = 2.0f;
        thinStrokeWidth = 1.0f;
        halfContentWidth = (contentWidth - spacing) / 2;
        
        photoMaxHeight = 570 * sizeFactor;

        File outFile = new File(mContext.getCacheDir(), "cached.jpg");
        Scalar WHITE = new Scalar(255,255,255);
        // White page of pageHeight by pageWidth with four 8-bit channels.
        Mat mat = new Mat(pageHeight, pageWidth, CvType.CV_8UC4, WHITE);
        
        try
        {
            // Next free row for left-column blocks; the right-column header text tracks its own y.
            int y_current = marginTop;

            GeoPhoto geoPhoto = mReportData.getPhoto(0, 0);
            String dateTime = geoPhoto.dateTime;

            // // // // // //
            // Имя отчёта, имя фото и время
            // // // // // //
            int y = y_current;
            Paint paintSrc = new Paint();
            paintSrc.setTextAlign(Paint.Align.LEFT);
            // The first header line uses lineHeight as text size, larger than fontSize used for
            // the lines after it.
            paintSrc.setTextSize(lineHeight);

            String name = geoPhoto.name;
            String pname = mReportData.getProjectName();
            Mat textMat;
            // With "add_right_report_name" on, the project name heads the right column and the
            // photo name follows only if it differs; otherwise the photo name alone heads it. Each
            // line moves y down by its height plus 10 px, a gap that does not scale with
            // sizeFactor.
            if(mPref.getBoolean("add_right_report_name", true)) 
            {
                textMat = textToMat(paintSrc, pname);
                // Right alignment: the block's left edge is rightEdge minus its width.
                copyMat(mat, textMat, rightEdge-textMat.cols(), y);

                y += textMat.rows()+10;

                if(!pname.equals(name))
                {
                    paintSrc.setTextSize(fontSize);
                    textMat = textToMat(paintSrc, name);
                    copyMat(mat, textMat, rightEdge-textMat.cols(), y);
                    y += textMat.rows()+10;
                }
            }
            else
            {
                textMat = textToMat(paintSrc, name);
                copyMat(mat, textMat, rightEdge-textMat.cols(), y);
                y += textMat.rows()+10;
            }
        
            paintSrc.setTextSize(fontSize);
            // Capture date and time; a null value draws nothing and y still advances 10 px.
            textMat = textToMat(paintSrc, dateTime);
            copyMat(mat, textMat, rightEdge - textMat.cols(), y);
            y += textMat.rows()+10;

            // GPS date plus a UTC time from gpsTime, taken as seconds since the epoch: gpsTime
            // 3600 gives "01:00 UTC". This is the last line of the right column, so y is not
            // advanced after it.
            dateTime = geoPhoto.gpsDate;
            if(null != dateTime && dateTime.length() > 0)
            {
                SimpleDateFormat dateFormatUTC = new SimpleDateFormat("HH:mm", Locale.US);
                dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                String strTimeUTC = dateFormatUTC.format(new Date(geoPhoto.gpsTime * 1000));

                StringBuilder sbDateTime = new StringBuilder(dateTime);
                sbDateTime.append(' ').append(strTimeUTC).append(" UTC");
          
                textMat = textToMat(paintSrc, sbDateTime.toString());
                copyMat(mat, textMat, rightEdge - textMat.cols(), y);
            }

            mProgressDialog.incrementProgressBy(6);

            // // // // // //
            // Логотип
            // // // // // //
            boolean symbol_org = false;
            Mat logo = new Mat();
            String logoName = mPref.getString("logo", "_gc");
            // "_gc", "_gc1" and "_gc2" name built-in logos from the assets; "text_logo" draws a
            // text logo; any other value is a file name in App.getLogoDir().
            if(logoName.equals("_gc") || logoName.equals("_gc1") || logoName.equals("_gc2"))
            {
            	symbol_org = true;
        	}

        	if(symbol_org)
        	{
              // Встроенный логотип из assets
              boolean translate = false;
              // A Russian device language picks the _ru variant of each built-in logo.
              if(Locale.getDefault().getLanguage().equals("ru"))
              {
            	  translate = true;
              }

              String assetName = null;
              if(logoName.equals("_gc"))
            	  assetName = translate ? "logo_ru.jpg" : "logo.jpg";
              else if(logoName.equals("_gc1"))
            	  assetName = translate ? "logo_1_ru.jpg" : "logo_1.jpg";
              else if(logoName.equals("_gc2"))
            	  assetName = translate ? "logo_2_ru.jpg" : "logo_2.jpg";

              // A failing asset open throws IOException into the catch at the end, skipping every
              // later section while the partly drawn page is still written.
              Bitmap bitmap = BitmapFactory.decodeStream(mContext.getAssets().open(assetName));
              Utils.bitmapToMat(scaleToFit(bitmap, logoMaxWidth, logoMaxHeight), logo);

              // Drawn at the top-left margin, at the same top as the right-column header text.
              copyMat(mat, logo, marginLeft, marginTop);
        	}
        	else if(!logoName.equals("text_logo"))
        	{
                // Логотип из файла пользователя
                File logoDir = new File(App.getLogoDir());
                File file = new File(logoDir, logoName);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // A bounds-only decode reads the file header without pixels; outMimeType stays
                // null when the file cannot be decoded, and then no logo is drawn.
                BitmapFactory.decodeFile(file.getPath(), options);

                if(options.outMimeType != null)
                {
                    // If it's a valid bitmap, then draw it.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    Utils.bitmapToMat(scaleToFit(bitmap, logoMaxWidth, logoMaxHeight), logo);

                    copyMat(mat, logo, marginLeft, marginTop);
                }
        	}
        	else
        	{
            // Текстовый логотип
            String strTextLogo = mPref.getString("text_logo", "");

              Paint paint = new Paint();
              paint.setColor(Color.BLACK);
              // Text logo at twice lineHeight, 96 px at factor 2, which is below logoMaxHeight
              // 150.
              paint.setTextSize(lineHeight * 2);
            paint.setTextAlign(Paint.Align.LEFT);

            Mat textLogoMat = textToMat(paint, strTextLogo);

            copyMat(mat, textLogoMat, marginLeft, marginTop);
        	}

			// Advances by the logo box height whether a logo was drawn or not and whatever height
			// it came out at.
			y_current += logoMaxHeight; 

			mProgressDialog.incrementProgressBy(6);

			Paint paintInfo = new Paint();
			paintInfo.setColor(Color.BLACK);
			paintInfo.setTextSize(fontSize);
            paintInfo.setTextAlign(Paint.Align.LEFT);
            
            // Если пользователь в настройках выбрал отображать название проекта, то задаем значение
            if(mPref.getBoolean("visible_project_name", true))
            {
                Mat mat2 = textToMat(paintInfo, mReportData.getProjectName());
                copyMat(mat, mat2, marginLeft, y_current);
                y_current += mat2.rows();
            }

			// computeFlags follows this step; its show flags gate the address, table and side
			// images, so it must stay ahead of them.
			mProgressDialog.incrementProgressBy(6);

            // Какие данные местоположения пойдут в отчёт
            computeFlags(geoPhoto);

			// // // // // //
			// Адрес
			// // // // // //
			if(showLocationData && mPref.getBoolean("add_address_in_report", true))       
			{
            	// Address line from getTitle, drawn only when location data is shown.
            	Paint p1 = new Paint();
            	p1.setColor(Color.BLACK);
                p1.setTextSize(fontSize);
                p1.setTextAlign(Paint.Align.LEFT);

            	Mat mat2 = textToMat(p1, mReportData.getTitle()); 
            	copyMat(mat, mat2, marginLeft, y_current);
            	y_current += mat2.rows() + spacing; 
        	}

            mProgressDialog.incrementProgressBy(6);

            // // // // // //
            // Таблица с данными местоположения
            // // // // // //
            if(showLocationData)
            {
            	// Three rows are header, camera and user; two rows are the header and one data
            	// row.
            	if (showUserRow & showCameraRow)
            	{
            		tableRows = 3;
            	}
            	else
            	{
            		tableRows = 2;
            	}

            	tableHeight = tableRows * rowHeight;

            	// The table is drawn on its own bitmap in local coordinates from 0 and pasted
            	// afterwards at marginLeft, y_current.
            	Bitmap b = Bitmap.createBitmap(tableWidth, tableHeight, Bitmap.Config.ARGB_8888);
            	Canvas canvas = new Canvas(b);
            	canvas.drawARGB(255, 255, 255, 255);
            	drawGrid(canvas);

            	String format = mPref.getString("format_coordinate", "");
            	boolean format_utm_mgrs = format.equals("UTM") || format.equals("MGRS");

            	Paint grayLine = new Paint();
            	grayLine.setColor(Color.BLACK);
            	grayLine.setTextAlign(Paint.Align.CENTER);
            	grayLine.setTextSize(fontSize);

            	int rec_w = rowHeight;
            	// Шаг разметки таблицы
            	float fraction_x = (tableWidth - rec_w * 2) / 8;
            	float halfdistance_x = fraction_x / 2f;

            	// Header baseline offset, computed as in the data rows.
            	float descent_k = (lineHeight - fontSize) / 2 + grayLine.descent() / 2f;
            	float x_canvas = rec_w * 2;
            	float y_canvas = rowHeight - descent_k;

            	// Заполнение заголовка таблицы
            	String currentString;
            	// Header titles sit at cell centres: latitude at one step and longitude at three,
            	// or the format name at two for UTM and MGRS, both ending at four steps; altitude,
            	// azimuth, pitch and roll follow at 4.5, 5.5, 6.5 and 7.5 steps.
            	if(!format_utm_mgrs)
            	{
					currentString = mContext.getString(StringIds.headerLatitude);
	                currentString = ReportHelper.chopLastChar(currentString);

	                x_canvas += fraction_x;
	                canvas.drawText(currentString, x_canvas, y_canvas, grayLine);

	                currentString = mContext.getString(StringIds.headerLongitude);
	                currentString = ReportHelper.chopLastChar(currentString);

	                x_canvas += fraction_x;
	                x_canvas += fraction_x;
	                canvas.drawText(currentString, x_canvas, y_canvas, grayLine);

	                x_canvas += fraction_x;
            	}
            	else
            	{
	                // The preference value itself, "UTM" or "MGRS", is the column title.
	                currentString = format;

	                x_canvas += fraction_x * 2f;
	                canvas.drawText(currentString, x_canvas, y_canvas, grayLine);

	                x_canvas += fraction_x * 2f;
            	}

            	currentString = mContext.getString(StringIds.headerAltitude);
            	currentString = ReportHelper.chopLastChar(currentString);

            	x_canvas += halfdistance_x;
            	canvas.drawText(currentString, x_canvas, y_canvas, grayLine);

            	currentString = mContext.getString(StringIds.headerAzimuth);
            	currentString = ReportHelper.chopLastChar(currentString);

            	x_canvas += halfdistance_x;
            	x_canvas += halfdistance_x;
            	canvas.drawText(currentString, x_canvas, y_canvas, grayLine);

            	currentString = mContext.getString(StringIds.headerPitch);
            	currentString = ReportHelper.chopLastChar(currentString);

            	x_canvas += halfdistance_x;
            	x_canvas += halfdistance_x;
            	canvas.drawText(currentString, x_canvas, y_canvas, grayLine);

            	currentString = mContext.getString(StringIds.headerRoll);
            	currentString = ReportHelper.chopLastChar(currentString);

            	x_canvas += halfdistance_x;
            	x_canvas += halfdistance_x;
            	canvas.drawText(currentString, x_canvas, y_canvas, grayLine);

            	// Строки таблицы с данными
            	int top_y = rowHeight;

            	// Data rows start under the header; with both rows the camera row comes first and
            	// the user row last, which the bottom-border handling in both methods assumes.
            	if(showUserRow & showCameraRow)
            	{
	                drawCoordinates(canvas, geoPhoto, top_y);

	                top_y += rowHeight;
	                drawDistances(canvas, geoPhoto, top_y);
            	}
            	else if(showCameraRow)
            	{
            		drawCoordinates(canvas, geoPhoto, top_y);
            	}
            	else if(showUserRow)
            	{
            		drawDistances(canvas, geoPhoto, top_y);
            	}

            	// Теперь можно этот bitmap запихать в изображение (в Mat)
            	Mat mat2 = new Mat();
            	Utils.bitmapToMat(b, mat2);

            	copyMat(mat, mat2, marginLeft, y_current);
            	y_current += tableHeight + spacing;
            }
            
            mProgressDialog.incrementProgressBy(6);
			
            // // // // // //
			// Дополнительные изображения: слева и справа
			// // // // // //
            if(showLocationData)
            {            
            	// Side images: entry 0 goes at the left margin and entry 1 against rightEdge, each
            	// scaled to halfContentWidth and framed in gray.
            	ReportFile[] consultFiles = mReportData.getPageLayouts(0);
            	if(consultFiles != null)
            	{
	                Mat m1 = new Mat();
            		Mat mat2 = new Mat();
	                
	                if(consultFiles[0] != null)
	                {
	                	// imread returns an empty Mat for a file it cannot read, which skips this
	                	// image.
	                	m1 = Imgcodecs.imread(consultFiles[0].file.getPath());
	                	if(!m1.empty())
	                	{
	                		Imgproc.cvtColor(m1, m1, 2);
	                		
	                		int sz = halfContentWidth;
	                		int oldSz = m1.cols();
	                		// Uniform scale from the width: a 1200 px wide image into a 500 px
	                		// half width gives 0.4 on both axes. The empty Size makes resize take
	                		// the output size from the factors.
	                		double fx = (double)sz/(double)oldSz;
	                		
	                		Size ips = new Size();             		
	                		Imgproc.resize(m1, mat2, ips, fx, fx);
	                		
	                		// рамка вокруг изображения
	                		Point[] points = new Point[4];
	                		// Frame corners inset by the line width so the frame stays inside the
	                		// image.
	                		points[0] = new Point(0 + thinStrokeWidth/2f,0 + thinStrokeWidth/2f);       
	                		points[1] = new Point(mat2.cols()-thinStrokeWidth,0 + thinStrokeWidth/2f);     
	                		points[2] = new Point(mat2.cols()-thinStrokeWidth,mat2.rows()-thinStrokeWidth);
	                		points[3] = new Point(0 + thinStrokeWidth/2f,mat2.rows()-thinStrokeWidth);  
	                		
	                		MatOfPoint rect = new MatOfPoint(points[0],points[1],points[2],points[3]);
	                		ArrayList<MatOfPoint> rects = new ArrayList<MatOfPoint>();                         
	                		rects.add(rect);
	                		 
	                		Scalar mv = new Scalar(136.0, 136.0, 136.0);
	                		Imgproc.polylines(mat2, rects, true, mv, (int)thinStrokeWidth);

                    		copyMat(mat, mat2, marginLeft, y_current);
	                	}
	                }
                
	                if(consultFiles[1] != null)
	                {
	                	m1 = Imgcodecs.imread(consultFiles[1].file.getPath());
	                	if(!m1.empty())
	                	{
	                		Imgproc.cvtColor(m1, m1, 2);
		    				
		    				// A new Mat so the right image does not reuse the left image's buffer.
		    				mat2 = new Mat();	
	                		
	                		int sz = halfContentWidth;
	                		int oldSz = m1.cols();
	                		double fx = (double)sz/(double)oldSz;
	                		
	                		Size ips = new Size();             		
	                		Imgproc.resize(m1, mat2, ips, fx, fx);
	                		
	                		// рамка вокруг изображения
	                		Point[] points = new Point[4];
	                		points[0] = new Point(0 + thinStrokeWidth/2f,0 + thinStrokeWidth/2f);       
	                		points[1] = new Point(mat2.cols()-thinStrokeWidth,0 + thinStrokeWidth/2f);     
	                		points[2] = new Point(mat2.cols()-thinStrokeWidth,mat2.rows()-thinStrokeWidth);
	                		points[3] = new Point(0 + thinStrokeWidth/2f,mat2.rows()-thinStrokeWidth);  
	                		
	                		MatOfPoint rect = new MatOfPoint(points[0],points[1],points[2],points[3]);
	                		ArrayList<MatOfPoint> rects = new ArrayList<MatOfPoint>();                         
	                		rects.add(rect);
	                		 
	                		Scalar mv = new Scalar(136.0, 136.0, 136.0);
	                		Imgproc.polylines(mat2, rects, true, mv, (int)thinStrokeWidth);
	                		                            		                   		
            				copyMat(mat, mat2, rightEdge - halfContentWidth, y_current);
	                	}                   	
	                }
	            
				// mat2 holds the last image drawn, the right one when it loaded, else the left, so
				// the advance follows its height; with no image only spacing is added.
				y_current = mat2.rows() + spacing + y_current;
	            }
			}            
            
            mProgressDialog.incrementProgressBy(6);
			
            // // // // // //
            // Вставка фотографии
            // // // // // //
			Mat mat6 = ReportHelper.loadOrientedImage(geoPhoto);
			
			// Converted to the same channel layout as the side images before scaling.
			Imgproc.cvtColor(mat6, mat6, 2);
			
			Mat mat5 = new Mat();	
	    				
    		int sizeH = contentWidth;
    		int oldzizeH = mat6.cols();
    		// Height available: page bottom minus the footer and a one-line text block with their
    		// spacings, capped at photoMaxHeight.
    		int sizeV = Math.min(photoMaxHeight, bottomEdge - 2 * lineHeight - 2 * spacing - y_current);
    		int oldSizeV = mat6.rows(); 
    		
    		// The photo is scaled to fit both the content width and the height left above a
    		// one-line text block and the footer (at most photoMaxHeight), keeping its
    		// aspect ratio.
    		double fx = Math.min((double)sizeH/(double)oldzizeH, (double)sizeV/(double)oldSizeV);
    		// Example: a 4000×3000 photo with contentWidth 1000 and sizeV 600 gives min(0.25, 0.2)
    		// = 0.2, an 800×600 result.
    		Size ips = new Size();             		
    		Imgproc.resize(mat6, mat5, ips, fx, fx);
    		
    		// рамка вокруг фотографии
			int _left_x = marginLeft;
			// The frame spans the whole content width even when the photo is narrower, from one
			// thin stroke above the photo down to its bottom; it is drawn straight on the page
			// before the photo is pasted.
			int _top_y = y_current;

    		Point[] points = new Point[4];
    		points[0] = new Point(_left_x,_top_y - thinStrokeWidth);       
    		points[1] = new Point(_left_x + contentWidth,_top_y - thinStrokeWidth);     
    		points[2] = new Point(_left_x + contentWidth,_top_y + mat5.rows());
			points[3] = new Point(_left_x,_top_y + mat5.rows());  
    		
    		MatOfPoint rect = new MatOfPoint(points[0],points[1],points[2],points[3]);
    		ArrayList<MatOfPoint> rects = new ArrayList<MatOfPoint>();                         
    		rects.add(rect);
    		 
    		// Color.GRAY has equal red, green and blue, so the channel order used to build the
    		// Scalar does not change the gray.
    		Scalar mv = new Scalar(Color.blue(Color.GRAY),Color.green(Color.GRAY),Color.red(Color.GRAY));
    		Imgproc.polylines(mat, rects, true, mv, (int)thinStrokeWidth);  

			// Centred horizontally inside the frame, shifted right by the thin stroke.
			copyMat(mat, mat5, (int)(marginLeft + (contentWidth - mat5.cols())/2 + thinStrokeWidth), y_current);
            
			y_current = mat5.rows() + spacing + y_current;

            mProgressDialog.incrementProgressBy(6);
     		     
			// // // // // //
			// Отрисовка текста
			// // // // // //
            int h_ = bottomEdge - lineHeight - spacing - y_current;

            // The text block fills the space down to the footer minus one spacing; when the photo
            // was limited by sizeV this leaves at least lineHeight.
            Mat mat3 = new Mat();
        	Bitmap bTxt = Bitmap.createBitmap(contentWidth, h_, Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(bTxt);
        	canvas.drawARGB(255, 255, 255, 255);
        	
        	StringBuilder sb = new StringBuilder();

        	// Text order: geoobjects, polygons, the note, then optionally the page title;
        	// appendGeoobjectText must run before drawGeoobjectIcons because it fills lineCounts.
        	appendGeoobjectText(geoPhoto, sb);
        	appendPolygonText(geoPhoto, sb);

        	sb.append(mReportData.getNote());
        	sb.append("\n");

        	if(mPref.getBoolean("add_tags_in_report", true))
        	{
	        	// The page title needs the tags setting and one of the two comment settings; the
	        	// newline after it is added whenever the tags setting is on.
	        	if(mPref.getBoolean("add_comment_in_report", true) ||
	                    mPref.getBoolean("add_commentphoto_in_report", true))
	        	{
	        		sb.append(mReportData.getPageTitle(0));
	        	}

	        	sb.append("\n");
        	}

        	StaticLayout layout = layoutText(sb, h_, canvas);

        	// Icons come after layoutText, which sets textIndent and fixes the text size the icons
        	// follow.
        	drawGeoobjectIcons(geoPhoto, layout, h_, canvas);

        	Paint paintRect = new Paint();
    		paintRect.setColor(Color.GRAY);
    		paintRect.setStyle(Paint.Style.STROKE);
    		paintRect.setStrokeWidth(strokeWidth);
            // Gray border around the whole text block, inset half a stroke.
            canvas.drawRect(new RectF(0 + strokeWidth/2f,0 + strokeWidth/2f,bTxt.getWidth() - strokeWidth/2f,bTxt.getHeight() - strokeWidth/2f),paintRect);
             
    		Utils.bitmapToMat(bTxt, mat3);
    		
    		copyMat(mat, mat3, marginLeft, y_current);
            
            mProgressDialog.incrementProgressBy(6);
                
            // // // // // //
            // Нижняя строка с текущим временем
            // // // // // //
            String strTime = ReportHelper.getCurrentDateTime();

            // Footer strip of contentWidth by lineHeight, bordered, with the current time in a
            // right-hand cell and getFileName at the left.
            Mat mat7 = new Mat();
            Bitmap bFooter = Bitmap.createBitmap(contentWidth, lineHeight, Bitmap.Config.ARGB_8888);
            int w = bFooter.getWidth();
            int h = bFooter.getHeight();

            Canvas canvasFooter = new Canvas(bFooter);
            canvasFooter.drawARGB(255, 255, 255, 255);

            Paint paintFooterRect = new Paint();
            paintFooterRect.setColor(Color.GRAY);
            paintFooterRect.setStyle(Paint.Style.STROKE);
            paintFooterRect.setStrokeWidth(strokeWidth);
            canvasFooter.drawRect(new RectF(0 + strokeWidth/2f,0 + strokeWidth/2f,w - strokeWidth/2f,h - strokeWidth/2f),paintFooterRect);

            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(fontSize);

            // Time cell width is the text width plus lineHeight of padding; the separator is drawn
            // at the cell's left edge and the time centred in it.
            float w1 = p.measureText(strTime) + lineHeight;
            // вертикальная линия перед временем
            canvasFooter.drawLine(w - w1, 0, w - w1, h, p);

            float descent = (lineHeight - fontSize) / 2 + p.descent() / 2f;
            canvasFooter.drawText(strTime, w - w1/2f, h - descent, p);

            p.setTextAlign(Paint.Align.LEFT);
            // Left text starts half a line height in from the strip's edge.
            canvasFooter.drawText(mReportData.getFileName(), lineHeight / 2, h - descent, p);

            Utils.bitmapToMat(bFooter, mat7);
            // Pasted so the strip ends exactly at bottomEdge.
            copyMat(mat, mat7, marginLeft, bottomEdge - h);

            mProgressDialog.incrementProgressBy(6);

            // // // // // //
            // Имя файла и данные устройства под страницей
            // // // // // //
            Paint pSmall = new Paint();
            pSmall.setColor(Color.BLACK);
            pSmall.setTextAlign(Paint.Align.LEFT);
            pSmall.setTextSize(smallFontSize);

            // Lines under the page start at bottomEdge plus the small descent, inside the bottom
            // margin: 60 px at factor 2 against 24 px text.
            int descentSmall = (int)(pSmall.descent());

            // getProjectName holds the name the report is saved under; getFileName holds the author.
            String dop = FileUtils.stripExtension(mReportData.getProjectName()) + String.format(".jpg (%d/%d)", 1, mReportData.getOrientation());
            // Left line: the project name without extension followed by ".jpg" and "(1/N)", N from
            // getOrientation; with 2 it ends in ".jpg (1/2)".
            copyMat(mat, textToMat(pSmall, dop), marginLeft, bottomEdge + descentSmall);

            // Device info on the same line, right-aligned at rightEdge.
            Mat mm = textToMat(pSmall, ReportHelper.getDeviceInfo(mContext.getResources()));
            copyMat(mat, mm, rightEdge - mm.cols(), descentSmall + bottomEdge);

            mProgressDialog.incrementProgressBy(6);
		} catch (IOException e)
		{
			// Only the stack trace is printed; the page is still converted and written below.
			e.printStackTrace();
		}
  
		// Переносим матрицу в выходной файл
		Imgproc.cvtColor(mat, mat, 5);
		// The page's channel layout is converted just before this so imwrite encodes the right
		// colors; JPEG quality 100 is the top of the scale.
		MatOfInt params = new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY,100);
        Imgcodecs.imwrite(outFile.getAbsolutePath(), mat, params);
        
        mProgressDialog.setProgress(100);

        // The same path on every call, overwritten by the next build.
        return outFile;
    }
}
