/*
 * Holds the page layout state and helpers shared by PDF report builders; a subclass implements
 * buildReportFile and fills the layout fields. buildTextBlock word-wraps each input line and
 * passes the wrapped paragraph to fitTextLines, which drops trailing lines until it fits the
 * height still left. loadFonts needs pdfDocument created first, and getDateRange and getArea need
 * photoGroups set, after which they cache their strings. showMessageAndWait posts a
 * ReportErrorTask to the UI thread, and that task's OK button counts down the given latch.
 */
package ru.zalritia.android.geocam.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.preference.PreferenceManager;

import com.pelveno.writer.FontMetrics;
import com.pelveno.writer.PdfContext;
import com.pelveno.writer.PdfDocument;
import com.pelveno.writer.PdfTextBlock;
import com.pelveno.writer.PdfTextLines;
import com.pelveno.writer.TableCell;
import com.pelveno.writer.TextBlock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

/**
 * Base class of the PDF report builders.
 */
public abstract class PdfReportBase {

    /**
     * Unit labels are read from resources once per builder and appended by getArea.
     */
    final String smallAreaUnit = App.getContext().getResources().getString(StringIds.area_unit_small);
    final String largeAreaUnit = App.getContext().getResources().getString(StringIds.area_unit_large);
    final String unitLabel = App.getContext().getResources().getString(StringIds.unit_label);
    
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    SharedPreferences preferences;

    int width;
    int height;

    int fontSize;
    int lineHeight;

    int marginTop;

    int marginLeft;

    FontMetrics bodyFont;
    FontMetrics titleFont;
    FontMetrics labelFont;

    PdfDocument pdfDocument;

    int pageNumber;
    int maxLineWidth;
    int scale;
    int reportType;

    int lineSpacing;
    int rowIndex;
    int columnIndex;
    int pageCount;
    int rotation;
    double[] columnWidths;
    int photosPerPage;
    int textColumn;
    int commentWidth;
    int sizeAuthorBlock;

    /**
     * Read by getDateRange and getArea; it must be assigned before either is called.
     */
    ReportData photoGroups;

    /**
     * A null cache means not yet computed. getArea stores an empty string when it lacks points, so
     * it is not retried, while getDateRange leaves its cache null and rescans on the next call.
     */
    String dateRangeCache = null;
    String areaCache = null;

    /**
     * Loaded from resources on the first getTypeName call.
     */
    String[] reportTypeNames = null;

    /**
     * Create blocks of text.
     */
    static PdfTextBlock buildTextBlock(PdfContext context, List lines, double maxWidth, double maxHeight, FontMetrics font) {
        // Each non-empty input line is word-wrapped to the block's width (maxWidth - 4.0), then
        // trimmed to the remaining height.
        PdfTextBlock textBlock = new PdfTextBlock(font);
        // With zero padding, only the lines' own height counts against maxHeight.
        textBlock.padding = 0.0;
        textBlock.setWrapping(true);
        textBlock.setSize(maxWidth - 4.0, 0.0);
        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            String v = (String) iterator.next();
            if(v != null && v.length() > 0) {
                // Width of one space, added after each word so the running length matches the
                // joined line.
                double space_length = font.measureWidth(" ");
                ArrayList buffer = new ArrayList();
                int i = 0;
                // fitLength gives how many characters fit in the width; if that covers the whole
                // line, the line is kept unsplit.
                int length = font.fitLength(v, maxWidth - 4.0);
                if (v.length() <= length)
                    buffer.add(v);
                else {
                    double len = 0.0d;
                    // Splitting on single spaces turns runs of spaces into empty words, each
                    // adding one space width.
                    final String[] words = v.split(" ");
                    StringBuilder builder = new StringBuilder();
                    // Example: with maxWidth 104 (limit 100), word widths 40, 40 and 30 and a
                    // space of 5, the first two words bring len to 90; 90 + 30 is not below 100,
                    // so the third word opens a second line.
                    while (i < words.length) {
                        double w = font.measureWidth(words[i]);
                        // The strict < test means a word that just fills the width goes to the next
                        // line; a single word wider than the width still gets a line to itself.
                        if (len + w < maxWidth - 4.0) {
                            builder.append(words[i] + ' ');
                            len += (w+space_length);
                        } else {
                            // Flush the current line and start the next one with the word that did
                            // not fit.
                            buffer.add(builder.toString().trim());
                            builder = new StringBuilder();
                            builder.append(words[i] + ' ');
                            len = w+space_length;
                        }
                        i++;
                    }
                    // Adds the last partial line, which the loop never flushes.
                    if (builder.length() > 0) {
                        buffer.add(builder.toString().trim());
                    }
                }
                // fitTextLines removes lines from buffer until the paragraph fits the height that
                // remains.
                PdfTextLines textLines = fitTextLines(context, buffer, font, maxWidth, maxHeight);
                if(textLines != null) {
                    // The block's height is measured before and after adding, and the difference
                    // is taken from maxHeight, so each later paragraph only gets what earlier ones
                    // left. With maxHeight 100 and a first paragraph adding 30, the next paragraph
                    // is fitted to 70.
                    double usedHeight = textBlock.measure(context).getHeight();
                    textBlock.addLines(textLines);
                    maxHeight -= textBlock.measure(context).getHeight() - usedHeight;
                }
            }
        }
        return textBlock;
    }

    /**
     * Create new table cell.
     */
    static TableCell createPage(FontMetrics font, int alignment, boolean hideBorders) {
        // Builds a TableCell in the given font and alignment, with all four borders off when
        // hideBorders is set.
        TableCell row = new TableCell(font);
        if(hideBorders) {
            row.borders.top = false;
            row.borders.bottom = false;
            row.borders.left = false;
            row.borders.right= false;
        }
        row.setAlignment(alignment);
        return row;
    }

    //drop trailing lines until the block fits into maxHeight
    private static PdfTextLines fitTextLines(PdfContext context, ArrayList textLines, FontMetrics font, double maxWidth, double maxHeight) {
        boolean drop = true;
        PdfTextLines txtBlockLines = null;
        // Each pass rebuilds an unwrapped block from the remaining lines and measures it. A block
        // that is too tall loses the last line from the caller's list and the pass repeats. The
        // loop stops once the block fits or the list is empty, and an empty list returns empty
        // lines.
        do {
            PdfTextBlock sovmButtons = new PdfTextBlock(font);
            sovmButtons.padding = 0.0;
            sovmButtons.setWrapping(false);
            sovmButtons.setSize(maxWidth - 4.0, 0.0);
            txtBlockLines = new PdfTextLines();
            txtBlockLines.clear();
            for (Iterator it = textLines.iterator(); it.hasNext();) {
                String txt = (String) it.next();
                txtBlockLines.add(new TextBlock(font, txt));
            }


            sovmButtons.addLines(txtBlockLines);
            // If each line adds 12 to the height and maxHeight is 40, passes drop lines five and
            // four and return the first three (36).
            if (sovmButtons.measure(context).getHeight() > maxHeight) {
                if (textLines.size() > 0)
                    textLines.remove(textLines.size() - 1);
                else
                    drop = false;
            } else
                drop = false;
        } while (drop);
        return txtBlockLines;
    }

    /**
     * Create new report builder.
     */
    public PdfReportBase(Context context, ProgressDialog progress, int reportType) {
        this.context = context;
        // The context must be an Activity, since the cast fails otherwise and showMessageAndWait
        // needs its UI thread.
        this.activity = (Activity)context;
        this.progressDialog = progress;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.reportType = reportType;
    }

    /**
     * Build the report file.
     */
    public abstract File buildReportFile(ReportData photoGroups);

    //register the fonts
    final void loadFonts() throws IOException {
        // Three separate FontMetrics are built from the same bundled font, each tied to
        // pdfDocument, which must already exist; each one opens its own asset stream.
        bodyFont = new FontMetrics(pdfDocument, new BufferedInputStream(context.getAssets().open("DroidSans.ttf")));
        titleFont = new FontMetrics(pdfDocument, new BufferedInputStream(context.getAssets().open("DroidSans.ttf")));
        labelFont = new FontMetrics(pdfDocument, new BufferedInputStream(context.getAssets().open("DroidSans.ttf")));
    }

    //show a message on the UI thread; the latch is released when the user confirms it
    final void showMessageAndWait(CountDownLatch latch) {
        // This only posts the dialog and returns; waiting on the latch is left to the caller.
        activity.runOnUiThread(new ReportErrorTask(this, latch));
    }

    //reducing the photo file size. Creating a new low resolution file for report building. The original file will not change
    final boolean downscaleImage(File src, File trg) {
        boolean isDownscaled = false;
        final String path = src.getPath();
        int sizes[] = ImageUtils.readImageSize(path);
        // Scale is the larger ratio of an image side to 1.5 times the page side; a 4000x3000 photo
        // on a 595x842 page gives max(4.48, 2.37) = 4.48. sizes[0] and sizes[1] are treated as
        // width and height.
        float scale = Math.max(((float)sizes[0] / (width * 1.5f)), ((float)sizes[1] / (height * 1.5f)));
        // Images at most twice that size are left alone and the method returns false.
        if(scale > 2.0f) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, and the truncated scale, 4 in the
            // example above, becomes the decode sample size.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = (int)scale;
            // Up to three decode attempts are made; after an OutOfMemoryError a GC is requested
            // and decoding is retried, and false is returned if all attempts fail.
            for(int i = 0; i < 3 && bitmap == null; i++) {
                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                    if(bitmap != null) {
                        // The copy is written to trg at JPEG quality 100 and the bitmap is
                        // recycled; src is never written.
                        ImageUtils.saveJpeg(bitmap, trg, 100);
                        bitmap.recycle();
                        isDownscaled = true;
                    }
                }
                catch(OutOfMemoryError e) {
                    System.gc();
                }
            }
        }
        return isDownscaled;
    }

    //obtain the first and last shooting date of all photos
    final String getDateRange() {
        if(dateRangeCache == null) {
            // The getOrientation value only sets the list's starting capacity; every photo on
            // every page is visited.
            final int pageCount = photoGroups.getPageCount();
            final int photosPerPage = photoGroups.getOrientation();
            ArrayList dateList = new ArrayList(photosPerPage);
            final DateFormat format1 = DateFormat.getDateInstance(DateFormat.SHORT);
            final DateFormat format2 = new SimpleDateFormat("yy.MM.dd");
            for(int i = 0; i < pageCount; i++) {
                final int photoGroupsPerPage = photoGroups.getPhotosOnPage(i);
                for(int j = 0; j < photoGroupsPerPage; j++) {
                    GeoPhoto photo = photoGroups.getPhoto(i, j);
                    Date date = null;
                    try {
                        // Each photo's dateTime is parsed with the locale's short date format;
                        // photos whose text does not parse are skipped.
                        date = format1.parse(photo.dateTime);
                    }
                    catch(ParseException e) {
                    }
                    if(date != null) {
                        // Re-formatted as yy.MM.dd so that sorting the strings orders them by date
                        // within one century.
                        dateList.add(format2.format(date));
                    }
                }
            }
            DateFormat format = new SimpleDateFormat("yy.MM.dd");
            if(dateList.size() > 0) {
                Collections.sort(dateList);
                String start = (String)dateList.get(0);
                String end = (String)dateList.get(dateList.size() - 1);
                Date startDate = null;
                Date endDate = null;
                try {
                    // The earliest and latest strings are parsed back and printed as dd.MM.yy. A
                    // single date is shown when both ends fall on the same day; otherwise the two
                    // are joined with " - ".
                    startDate = format.parse(start);
                    endDate = format.parse(end);
                }
                catch(ParseException e) {
                    return "";
                }
                format = new SimpleDateFormat("dd.MM.yy");
                start = format.format(startDate);
                end = format.format(endDate);
                if(start.equals(end)) {
                    PdfReportBase.this.dateRangeCache = start;
                }
                else {
                    PdfReportBase.this.dateRangeCache = start+" - "+end;
                }
                return PdfReportBase.this.dateRangeCache;
            }
            // With no parseable date, an empty string is returned and the cache stays null.
            return "";
        }
        return PdfReportBase.this.dateRangeCache;
    }

    //approximate survey area from the bounding box of the photo coordinates
    final String getArea() {
        if(areaCache == null) {
            final int pageCount = photoGroups.getPageCount();
            final int photosPerPage = photoGroups.getOrientation();
            ArrayList latList = new ArrayList(photosPerPage);
            ArrayList lonList = new ArrayList(photosPerPage);
            for(int i = 0; i < pageCount; i++) {
                final int photoGroupsPerPage = photoGroups.getPhotosOnPage(i);
                for(int j = 0; j < photoGroupsPerPage; j++) {
                    GeoPhoto photo = photoGroups.getPhoto(i, j);
                    // The uLat/uLon pair is used when valid, otherwise lat/lon; photos with
                    // neither are left out.
                    if(GeoUtils.isValidLocation(photo.uLat, photo.uLon)) {
                        latList.add(photo.uLat);
                        lonList.add(photo.uLon);
                    }
                    else if(GeoUtils.isValidLocation(photo.lat, photo.lon)) {
                        latList.add(photo.lat);
                        lonList.add(photo.lon);
                    }
                }
            }
            latList.trimToSize();
            lonList.trimToSize();
            // At least two points are needed; with fewer, the area is an empty string.
            if(latList.size() >= 2 && lonList.size() >= 2) {
                Collections.sort(latList);
                Collections.sort(lonList);
                float width[] = new float[1];
                float height[] = new float[1];
                // Sorting gives the bounding box. The north-south side is measured along meridian
                // 0 between the lowest and highest latitude, in metres, by
                // Location.distanceBetween.
                Location.distanceBetween((Double)latList.get(0), 0.0, (Double)latList.get(latList.size() - 1), 0.0, width);
                // East-west extent measured along the mean latitude of the bounding box.
                final double midLat = ((Double)latList.get(0) + (Double)latList.get(latList.size() - 1)) / 2.0;
                Location.distanceBetween(midLat, (Double)lonList.get(0), midLat, (Double)lonList.get(lonList.size() - 1), height);
                // The area is the product of the two sides in square metres. For example, 1500 by
                // 800 gives 1,200,000, which exceeds 1,000,000 and prints as 1.20 plus the large
                // unit and a superscript two, while 600 by 500 prints 300000 with the small unit.
                // String.format uses the default locale, so the decimal separator may differ.
                final double area = width[0] * height[0];
                if(area > 1000000) {
                    areaCache = String.format("%.2f%s\u00b2", area / 1000000.0, largeAreaUnit);
                }
                else {
                    areaCache = String.format("%.0f%s\u00b2", area, smallAreaUnit);
                }
                return areaCache;
            }
            else {
                areaCache = "";
                return areaCache;
            }
        }
        return areaCache;
    }

    final String getTypeName() {
        if(reportTypeNames == null) {
            reportTypeNames = context.getResources().getStringArray(ArrayIds.report_type_names);
        }
        String typeName = null;
        // Report types 0, 2 and 4–8 map straight to entries 0, 5 and 10–14. Types 1 and 3 pick
        // entries 1–4 or 6–9 by marginTop being 1, 2, 4 or 6. Any other combination returns null.
        switch(reportType) {
            case 0 :
                typeName = reportTypeNames[0];
                break;
            case 1 :
                switch(marginTop) {
                    case 1 :
                        typeName = reportTypeNames[1];
                        break;
                    case 2 :
                        typeName = reportTypeNames[2];
                        break;
                    case 4 :
                        typeName = reportTypeNames[3];
                        break;
                    case 6 :
                        typeName = reportTypeNames[4];
                        break;
                }
                break;
            case 2 :
                typeName = reportTypeNames[5];
                break;
            case 3 :
                switch(marginTop) {
                    case 1 :
                        typeName = reportTypeNames[6];
                        break;
                    case 2 :
                        typeName = reportTypeNames[7];
                        break;
                    case 4 :
                        typeName = reportTypeNames[8];
                        break;
                    case 6 :
                        typeName = reportTypeNames[9];
                        break;
                }
                break;
            case 4 :
                typeName = reportTypeNames[10];
                break;
            case 5 :
                typeName = reportTypeNames[11];
                break;
            case 6 :
                typeName = reportTypeNames[12];
                break;
            case 7 :
                typeName = reportTypeNames[13];
                break;
            case 8 :
                typeName = reportTypeNames[14];
                break;
        }
        return typeName;
    }

    //color for the given index
    public static int colorForIndex(int value) {
        int color;
        // Eight fixed colours cover indices 0–7; any other index falls back to the same red as 0.
        switch(value) {
            case 0 :
                color = Color.rgb(255, 0, 0);
                break;
            case 1 :
                color = Color.rgb(105, 196, 39);
                break;
            case 2 :
                color = Color.rgb(135, 42, 251);
                break;
            case 3 :
                color = Color.rgb(0, 202, 255);
                break;
            case 4 :
                color = Color.rgb(255, 169, 23);
                break;
            case 5 :
                color = Color.rgb(255, 169, 255);
                break;
            case 6 :
                color = Color.rgb(244, 192, 0);
                break;
            case 7 :
                color = Color.rgb(0, 147, 221);
                break;
            default:
                color = Color.rgb(255, 0, 0);
        }
        return color;
    }

    //RGB components of the color for the given index
    public static int[] colorComponents(int color) {
        // The argument is a palette index, not a colour; the result holds red, green and blue,
        // each 0–255.
        color = colorForIndex(color);
        final int[] result = { Color.red(color), Color.green(color), Color.blue(color) };
        return result;
    }
}
