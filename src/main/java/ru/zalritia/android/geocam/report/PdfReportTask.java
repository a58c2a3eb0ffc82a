/*
 * Renders a landscape PDF photo report into a cached file, one PDF page per page of the
 * ReportData, and returns that file, or null on failure. buildReportFile is the entry point. It
 * first fills the inherited layout fields, such as margins, widths, gaps and font sizes, that
 * every private draw helper reads, so those helpers only work once it has set them. Each page is
 * drawn in this order: logo or header text, title and header tables, optional map, photo data
 * table with marker and status icons, photo grid, notes box, footer and bottom title line. The
 * progress dialog moves from 34 to 98 across the pages, then to 100.
 */
package ru.zalritia.android.geocam.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelveno.writer.FontMetrics;
import com.pelveno.writer.PageSizes;
import com.pelveno.writer.PdfContext;
import com.pelveno.writer.PdfDocument;
import com.pelveno.writer.PdfImage;
import com.pelveno.writer.PdfTextBlock;
import com.pelveno.writer.PdfTextLines;
import com.pelveno.writer.Point;
import com.pelveno.writer.PolygonShape;
import com.pelveno.writer.RectShape;
import com.pelveno.writer.Table;
import com.pelveno.writer.TableCell;
import com.pelveno.writer.TextBlock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;

/**
 * The layout numbers, fonts, PDF document, preferences and progress dialog used here are inherited
 * fields. The helpers share a single labelFont, so any helper that changes its size restores it
 * before returning.
 */
public final class PdfReportTask extends PdfReportBase
{

    public PdfReportTask(Context context, ProgressDialog dialog, int type)
    {
        super(context, dialog, type);
    }

    /**
     * Draws a two-column table of type, subtitle and title at the left margin, starting at y. The
     * label column is as wide as the widest label plus three spaces, and the value column gets the
     * rest of photosPerPage. Returns the table's bottom plus one gap.
     */
    private double drawHeaderTable(PdfContext page, double y)
    {
        Table table = new Table(labelFont, labelFont);
        List rows = new ArrayList();
        double[] labelWidths = new double[3];

        List typeRow = new ArrayList();
        TableCell typeLabelCell = createPage(bodyFont, 0, true);
        String typeLabel = context.getString(StringIds.reportTypeLabel);
        typeLabelCell.setText(typeLabel);
        labelWidths[0] = bodyFont.measureWidth(typeLabel);
        typeRow.add(typeLabelCell);
        TableCell typeValueCell = createPage(bodyFont, 0, true);
        typeValueCell.setText(photoGroups.getTypeName());
        typeRow.add(typeValueCell);
        rows.add(typeRow);

        List subtitleRow = new ArrayList();
        TableCell subtitleLabelCell = createPage(bodyFont, 0, true);
        String subtitleLabel = context.getString(StringIds.reportSubtitleLabel);
        subtitleLabelCell.setText(subtitleLabel);
        labelWidths[1] = bodyFont.measureWidth(subtitleLabel);
        subtitleRow.add(subtitleLabelCell);
        TableCell subtitleValueCell = createPage(bodyFont, 0, true);
        subtitleValueCell.setText(photoGroups.getSubtitle());
        subtitleRow.add(subtitleValueCell);
        rows.add(subtitleRow);

        List titleRow = new ArrayList();
        TableCell titleLabelCell = createPage(bodyFont, 0, true);
        String titleLabel = context.getString(StringIds.reportTitleLabel) + ":";
        titleLabelCell.setText(titleLabel);
        labelWidths[2] = bodyFont.measureWidth(titleLabel);
        titleRow.add(titleLabelCell);

        // Keeps the widest of the three measured labels; e.g. 40, 52 and 31 give 52, and then the
        // width of three spaces is added as a gap before the values.
        double labelWidth = 0.0D;
        for (double candidate : labelWidths)
        {
            labelWidth = candidate > labelWidth ? candidate : labelWidth;
        }
        labelWidth += bodyFont.measureWidth("   ");
        double valueWidth = photosPerPage - labelWidth;

        TableCell titleValueCell = createPage(bodyFont, 0, true);
        String title = photoGroups.getTitle();
        // Only the title is trimmed. If fit, the number of characters that fit in valueWidth, is
        // below its length, it is cut to fit-2 characters plus an ellipsis; e.g. fit 30 keeps 28
        // characters, then '...'.
        int fit = bodyFont.fitLength(title, valueWidth);
        if (title.length() > fit)
        {
            title = title.substring(0, fit - 2) + "...";
        }
        titleValueCell.setText(title);
        titleRow.add(titleValueCell);
        rows.add(titleRow);

        table.setData(rows);
        table.setCellPadding(0.0D);
        // pageNumber serves as the left x here and in every other helper; buildReportFile sets it
        // to 42.
        table.setPosition((double) pageNumber, y);
        table.setColumnWidth(0, labelWidth);
        table.setColumnWidth(1, valueWidth);
        return table.draw(page).getY() + maxLineWidth;
    }

    /**
     * Draws one framed cell per photo below top and returns the y for the notes box. Cells run
     * four to a row, and after the fourth cell the layout moves to a second row. reportType 2
     * gives a picture above a caption strip, 4 gives a full-cell picture with a numbered corner
     * triangle, and any other type draws only the empty frames.
     */
    private double drawPhotoGrid(PdfContext page, int photoCount, int pageIndex, double top)
        throws IOException
    {
        // The height left between top and the notes box and footer: the page bottom minus the
        // footer text height, two gaps and the notes box height (rotation).
        double gridHeight = lineHeight - bodyFont.getTextHeight() - maxLineWidth * 2 - rotation - top;
        // Four columns with three gaps between them; e.g. a content width of 760 and a gap of 6
        // give (760 - 18) / 4 = 185.5 per cell.
        double cellWidth = (textColumn - maxLineWidth * 3) / 4;
        double cellHeight = (gridHeight - maxLineWidth) / 2.0D;
        double x = pageNumber;
        double y = top;
        for (int index = 0; index < photoCount; index++)
        {
            // drawMarkerIcons uses the same index-based colour, so a grid cell and its table row
            // share a colour.
            int[] color = colorComponents(index);
            double textHeight = bodyFont.getTextHeight();
            // The caption strip leaves 1.5 text heights on its left for the half-width colour
            // marker and the square number box.
            double captionWidth = cellWidth - 1.5D * textHeight;
            GeoPhoto photo = photoGroups.getPhoto(pageIndex, index);
            RectShape frame = new RectShape();
            frame.setPosition(x, y);
            frame.setSize(cellWidth, cellHeight);
            frame.draw(page);
            // Running number across pages: marginTop (photos per page) times the page index, plus
            // the 1-based index. E.g. marginTop 8, page index 1 and index 2 give 11;
            // buildPhotoRows and drawPhotoComments use the same formula.
            String number = String.valueOf(marginTop * pageIndex + index + 1);
            if (reportType == 2)
            {
                // The picture gets the cell minus the bottom strip, one text height tall, that
                // holds the marker, the number and the caption.
                drawPhotoImage(photo, page, cellWidth, cellHeight - textHeight, x, y);
                RectShape marker = new RectShape();
                marker.setSize(textHeight / 2.0D, textHeight);
                marker.setPosition(x, y + cellHeight - textHeight);
                marker.setColorRgb(color);
                // The marker is drawn twice, first as a thin outline and then filled in the same
                // colour.
                marker.setThinLine();
                marker.draw(page);
                marker.setFilled();
                marker.draw(page);
                RectShape numberBox = new RectShape();
                numberBox.setSize(textHeight, textHeight);
                numberBox.setColorRgb(color);
                numberBox.setThinLine();
                numberBox.setPosition(textHeight / 2.0D + x, y + cellHeight - textHeight);
                numberBox.draw(page);
                RectShape captionBox = new RectShape();
                captionBox.setSize(captionWidth, textHeight);
                captionBox.setColorRgb(color);
                captionBox.setThinLine();
                captionBox.setPosition(1.5D * textHeight + x, y + cellHeight - textHeight);
                captionBox.draw(page);
                // Numbers with three or more digits use the smaller font
                FontMetrics numberFont;
                if (number.length() < 3)
                {
                    numberFont = bodyFont;
                } else
                {
                    numberFont = labelFont;
                }
                TextBlock numberLine = new TextBlock(numberFont, number);
                // Centred on x + textHeight, the middle of the number box that spans x +
                // textHeight/2 to x + 1.5 textHeight. The baseline sits half the spare strip
                // height above the strip bottom, raised by the descent.
                numberLine.setPosition(x + textHeight - numberFont.measureWidth(number) / 2.0D,
                        y + cellHeight - (textHeight - numberFont.getLineHeight()) / 2.0D - numberFont.getDescent());
                numberLine.render(page);
                String comment = photo.comment;
                if (comment != null)
                {
                    // labelFont is shared, so its size is saved, shrunk to 5 for the caption and
                    // restored after drawing. Without the restore, later tables on this and
                    // following pages would use 5-point text.
                    double savedSize = labelFont.getFontSize();
                    labelFont.setFontSize(5.0D);
                    PdfTextBlock commentBox = new PdfTextBlock(labelFont);
                    commentBox.setWrapping(false);
                    commentBox.setSize(captionWidth - 4.0D, textHeight);
                    commentBox.setPosition(1.5D * textHeight + x + 2.0D, y + cellHeight - textHeight - commentBox.padding);
                    // fit is how many comment characters fit in the caption width minus a 2-unit
                    // inset on each side.
                    int fit = labelFont.fitLength(comment, captionWidth - 4.0D);
                    if (fit < comment.length())
                    {
                        // The comment is split over two lines, the second one shortened if needed
                        String firstLine = comment.substring(0, fit);
                        String secondLine = comment.substring(fit);
                        int secondFit = labelFont.fitLength(secondLine, captionWidth - 4.0D);
                        if (secondFit < secondLine.length())
                        {
                            // Three characters are dropped to make room for the ellipsis; e.g. a
                            // second-line fit of 20 keeps 17 characters, then '...'. Text beyond
                            // two lines is not shown.
                            secondFit -= 3;
                            secondLine = secondLine.substring(0, secondFit) + "...";
                        }
                        TextBlock firstText = new TextBlock(labelFont, firstLine);
                        firstText.setText(firstLine);
                        PdfTextLines firstParagraph = new PdfTextLines();
                        firstParagraph.clear();
                        firstParagraph.add(firstText);
                        commentBox.addLines(firstParagraph);
                        TextBlock secondText = new TextBlock(labelFont, secondLine);
                        secondText.setText(secondLine);
                        PdfTextLines secondParagraph = new PdfTextLines();
                        secondParagraph.clear();
                        secondParagraph.add(secondText);
                        commentBox.addLines(secondParagraph);
                    } else
                    {
                        TextBlock text = new TextBlock(labelFont, comment);
                        PdfTextLines paragraph = new PdfTextLines();
                        paragraph.clear();
                        paragraph.add(text);
                        commentBox.addLines(paragraph);
                    }
                    commentBox.draw(page);
                    labelFont.setFontSize(savedSize);
                }
            } else if (reportType == 4)
            {
                // Type 4 pictures fill the whole cell, and their comments go to the notes box
                // instead of a caption.
                drawPhotoImage(photo, page, cellWidth, cellHeight, x, y);
                // A right triangle with legs of 23 at the cell's top-left corner, filled with the
                // photo's colour.
                PolygonShape corner = new PolygonShape();
                corner.addPoint(new Point(x, y));
                corner.addPoint(new Point(23.0D + x, y));
                corner.addPoint(new Point(x, 23.0D + y));
                corner.closePath();
                corner.setColorRgb(color);
                corner.setFilled();
                corner.draw(page);
                TextBlock numberLine = new TextBlock(labelFont, number);
                // The number is centred on the triangle's centroid, the mean of its three corners:
                // x + 23/3 and y + 23/3, about 7.7 in from each edge.
                numberLine.setPosition((x + x + 23.0D + x) / 3.0D - labelFont.measureWidth(number) / 2.0D, (y + y + y + 23.0D) / 3.0D);
                numberLine.render(page);
            }
            // Steps one cell plus one gap to the right. After the fourth cell, x returns to the
            // left margin and y moves down one row and one gap.
            x = maxLineWidth + cellWidth + x;
            if (index + 1 == 4)
            {
                x = pageNumber;
                y = y + cellHeight + maxLineWidth;
            }
        }
        // This equals lineHeight minus the body text height, one gap and rotation, truncated to a
        // whole number. It is where drawPhotoComments puts its rotation-tall box, which therefore
        // ends one gap above the footer.
        return (int) (top + gridHeight + maxLineWidth);
    }

    /**
     * Builds one table row per photo, cell for cell in the order of the header built in
     * buildReportFile: blank, number, blank status cell (drawStatusIcons draws over it), name, one
     * or two coordinate cells, altitude, three angle cells, horizontal and vertical angle, and a
     * blank photo cell. A row has 13 cells for latitude/longitude formats and 12 for UTM or MGRS,
     * matching the caller's column widths.
     */
    private Collection buildPhotoRows(int pageIndex, int photoCount)
    {
        // Metric when the stored unit equals App.units; a missing preference defaults to App.units
        // and so counts as metric.
        boolean metric = PreferenceManager.getDefaultSharedPreferences(context).getString("meter_or_inch", App.units)
                .equals(App.units);
        String coordinateFormat = preferences.getString("format_coordinate", "");
        // UTM and MGRS coordinates take a single column instead of latitude and longitude
        boolean gridFormat = coordinateFormat.equals("UTM") || coordinateFormat.equals("MGRS");
        List rows = new ArrayList();
        for (int index = 0; index < photoCount; index++)
        {
            List row = new ArrayList();
            GeoPhoto photo = photoGroups.getPhoto(pageIndex, index);
            int number = marginTop * pageIndex + index + 1;
            row.add(createPage(labelFont, 1, false));
            String numberText = String.valueOf(number);
            TableCell numberCell = createPage(labelFont, 1, false);
            numberCell.setText(numberText);
            row.add(numberCell);
            row.add(createPage(labelFont, 1, false));
            TableCell nameCell = createPage(labelFont, 1, false);
            String name = photo.name;
            // 68 is the width of the name column. A longer name is cut to fit-2 characters plus
            // '...'.
            int fit = labelFont.fitLength(name, 68.0D);
            if (name.length() > fit)
            {
                name = name.substring(0, fit - 2) + "...";
            }
            nameCell.setText(name);
            row.add(nameCell);

            float accuracy = photo.acc;
            String unit;
            if (metric)
            {
                unit = context.getString(StringIds.unitMeters);
            } else
            {
                unit = context.getString(StringIds.unitFeet);
                // Converts accuracy from metres to feet; e.g. 5 m becomes about 16.4, shown as
                // '±16' followed by the feet unit.
                accuracy *= 3.28084F;
            }
            String accuracyFormat = "\u00b1%.0f" + unit;
            // A user-set location (uLat or uLon non-zero) takes priority over the device fix and
            // is shown without accuracy. A device fix of exactly 0,0 counts as no location and
            // gets blank cells, one for UTM/MGRS and two otherwise, so the column count stays
            // fixed.
            if (photo.uLat == 0.0D && photo.uLon == 0.0D)
            {
                if (photo.lat == 0.0D && photo.lon == 0.0D)
                {
                    int emptyCells = 2;
                    if (gridFormat)
                    {
                        emptyCells = 1;
                    }
                    for (int cell = 0; cell < emptyCells; cell++)
                    {
                        row.add(createPage(labelFont, 1, false));
                    }
                } else
                {
                    String coordinates = GeoUtils.formatCoordinates(photo.lat, photo.lon);
                    if (accuracy > 0.0F)
                    {
                        coordinates = coordinates + String.format(accuracyFormat, Float.valueOf(accuracy));
                    }
                    TableCell coordinatesCell = createPage(labelFont, 1, false);
                    coordinatesCell.setText(coordinates);
                    row.add(coordinatesCell);
                    if (!gridFormat)
                    {
                        double longitude = photo.lon;
                        String longitudeText = GeoUtils.formatLongitude(photo.lon);
                        if (accuracy > 0.0F)
                        {
                            longitudeText = longitudeText + String.format(accuracyFormat, Float.valueOf(accuracy));
                        }
                        TableCell longitudeCell = createPage(labelFont, 1, false);
                        longitudeCell.setText(longitudeText);
                        row.add(longitudeCell);
                    }
                }
            } else
            {
                String coordinates = GeoUtils.formatCoordinates(photo.uLat, photo.uLon);
                TableCell coordinatesCell = createPage(labelFont, 1, false);
                coordinatesCell.setText(coordinates);
                row.add(coordinatesCell);
                if (!gridFormat)
                {
                    String longitudeText = GeoUtils.formatLongitude(photo.uLon);
                    TableCell longitudeCell = createPage(labelFont, 1, false);
                    longitudeCell.setText(longitudeText);
                    row.add(longitudeCell);
                }
            }

            // NaN means no altitude, and then one blank cell keeps the column. Otherwise the
            // altitude is converted to feet when not metric, truncated toward zero by the int cast
            // (123.9 gives 123) and followed by the same accuracy as the position.
            if (!Double.isNaN(photo.alt))
            {
                double altitude = photo.alt;
                if (!metric)
                {
                    altitude *= 3.2808399200439453D;
                }
                String altitudeText = accuracy > 0.0F
                        ? String.format("%d%s\u00b1%.0f", Integer.valueOf((int) altitude), unit, Float.valueOf(accuracy))
                        : String.format("%d%s", Integer.valueOf((int) altitude), unit);
                TableCell altitudeCell = createPage(labelFont, 1, false);
                altitudeCell.setText(altitudeText);
                row.add(altitudeCell);
            } else
            {
                row.add(createPage(labelFont, 1, false));
            }

            // orientationCells counts the angle cells written so far; the loop further down pads
            // the row to exactly three, one each for the azimuth, pitch and roll columns.
            int orientationCells;
            if (photo.or != null)
            {
                float[] orientation = photo.or;
                float[] orientationAccuracy = photo.orAcc;
                int axis = 0;
                orientationCells = 0;
                // Each angle is rounded. When an accuracy entry exists for that axis, '±' and the
                // accuracy rounded up are added; e.g. 12.6 with 2.1 gives '13°±3'.
                while (axis < orientation.length)
                {
                    // A user-set location replaces the first angle with the user's azimuth
                    String angleText = axis == 0 && (photo.uLat != 0.0D || photo.uLon != 0.0D)
                            ? String.format("%d\u00b0", Integer.valueOf(Math.round(photo.uAz)))
                            : orientationAccuracy != null && axis < orientationAccuracy.length
                            ? String.format("%d\u00b0\u00b1%d", Integer.valueOf(Math.round(orientation[axis])),
                            Integer.valueOf((int) Math.ceil(photo.orAcc[axis])))
                            : String.format("%d\u00b0", Integer.valueOf(Math.round(orientation[axis])));
                    TableCell angleCell = createPage(labelFont, 1, false);
                    angleCell.setText(angleText);
                    row.add(angleCell);
                    axis++;
                    orientationCells++;
                }
            } else
            {
                orientationCells = 0;
            }
            // Pads any missing angle cells. When no orientation was recorded but a user location
            // exists, the first padding cell still shows the user azimuth.
            for (; orientationCells < 3; orientationCells++)
            {
                if (orientationCells == 0 && (photo.uLat != 0.0D || photo.uLon != 0.0D))
                {
                    String angleText = String.format("%d\u00b0", Integer.valueOf(Math.round(photo.uAz)));
                    TableCell angleCell = createPage(labelFont, 1, false);
                    angleCell.setText(angleText);
                    row.add(angleCell);
                } else
                {
                    TableCell angleCell = createPage(labelFont, 1, false);
                    angleCell.setText("");
                    row.add(angleCell);
                }
            }

            // Rounded to the nearest whole degree; e.g. 62.5 becomes '63°'.
            String horizontalAngle = String.valueOf(Math.round(photo.hva));
            if (horizontalAngle.length() > 0)
            {
                String horizontalText = String.format("%s\u00b0", horizontalAngle);
                TableCell horizontalCell = createPage(labelFont, 1, false);
                horizontalCell.setText(horizontalText);
                row.add(horizontalCell);
            } else
            {
                row.add(createPage(labelFont, 1, false));
            }
            String verticalAngle = String.valueOf(Math.round(photo.vva));
            if (verticalAngle.length() > 0)
            {
                String verticalText = String.format("%s\u00b0", verticalAngle);
                TableCell verticalCell = createPage(labelFont, 1, false);
                verticalCell.setText(verticalText);
                row.add(verticalCell);
            } else
            {
                row.add(createPage(labelFont, 1, false));
            }
            // Blank cell under the photo column header.
            row.add(createPage(labelFont, 1, false));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Draws the notes box, a frame of the content width and rotation height at y. It holds the
     * group note and, for reportType 4, one extra line that lists each non-empty photo comment
     * with its running number, e.g. '[3] gate; [5] fence; '. labelFont is set to 7 for type 4 and
     * restored at the end.
     */
    private void drawPhotoComments(double y, PdfContext page, int pageIndex, int photoCount)
    {
        RectShape frame = new RectShape();
        frame.setSize(textColumn, rotation);
        frame.setPosition(pageNumber, y);
        frame.draw(page);
        double savedSize = labelFont.getFontSize();
        if (reportType == 4)
        {
            labelFont.setFontSize(7D);
        }
        ArrayList lines = new ArrayList();
        lines.add(photoGroups.getNote());
        if (reportType == 4)
        {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < photoCount; index++)
            {
                String comment = photoGroups.getPhoto(pageIndex, index).comment;
                if (comment != null && comment.length() > 0)
                {
                    builder.append("[" + String.valueOf(marginTop * pageIndex + index + 1) + "] " + comment + "; ");
                }
            }

            String comments = builder.toString();
            if (comments != null && comments.length() > 0)
            {
                lines.add(comments);
            }
        }
        PdfTextBlock textBox = buildTextBlock(page, lines, textColumn, rotation, labelFont);
        // The text starts 2 units right of the frame edge so it does not touch the border.
        textBox.setPosition(pageNumber + 2, y);
        textBox.draw(page);
        labelFont.setFontSize(savedSize);
    }

    /**
     * Draws a 9 by 9 filled square per photo in the first table column, in the colour of that
     * photo's grid cell. rowHeight (label text height plus 2) is the row pitch assumed for the
     * table. The first square is one row down to skip the header and is centred in its row; x =
     * left + 2.5 centres it in the 14-wide column, since (14 - 9) / 2 = 2.5.
     */
    private void drawMarkerIcons(int photoCount, double top, PdfContext page)
    {
        double rowHeight = labelFont.getTextHeight() + 2D;
        double y = top + rowHeight + (rowHeight - 9D) / 2D;
        double x = pageNumber + 2.5D;
        for (int index = 0; index < photoCount; index++)
        {
            int[] color = colorComponents(index);
            RectShape marker = new RectShape();
            marker.setPosition(x, y);
            marker.setSize(9D, 9D);
            marker.setColorRgb(color);
            marker.setFilled();
            marker.draw(page);
            y += rowHeight;
        }

    }

    /**
     * Draws one status icon per photo in the third table column, which starts 28 units in (two
     * 14-wide columns) and is 17 wide. The icon is picked in priority order: a valid user
     * location, then a satellite count above zero, then a valid device location, otherwise the
     * no-location icon. Each icon is read with image type 2, scaled to 0.3 and centred in its
     * cell, one row below top.
     */
    private void drawStatusIcons(int pageIndex, int photoCount, PdfContext page, double top)
        throws IOException
    {
        double rowHeight = labelFont.getTextHeight() + 2D;
        double firstRow = top + rowHeight;
        double x = pageNumber + 14 + 14;
        for (int index = 0; index < photoCount; index++)
        {
            GeoPhoto photo = photoGroups.getPhoto(pageIndex, index);
            PdfImage icon;
            if (GeoUtils.isValidLocation(photo.uLat, photo.uLon))
            {
                icon = new PdfImage(pdfDocument, App.openRawResource2(DrawableIds.iconUserLocation), 2);
            } else
            {
                int defaultIcon = DrawableIds.iconDefault;
                int iconId = photo.sat > 0 ? DrawableIds.iconSatellite
                        : GeoUtils.isValidLocation(photo.lat, photo.lon) ? DrawableIds.iconLocation
                        : DrawableIds.iconNoLocation;
                icon = new PdfImage(pdfDocument, App.openRawResource2(iconId), 2);
            }
            icon.setScale(0.3D);
            double iconHeight = icon.getHeight();
            icon.setPosition((17.0D - icon.getWidth()) / 2D + x, (rowHeight - iconHeight) / 2D + (index * rowHeight + firstRow));
            icon.draw(page);
        }

    }

    /**
     * Fits the photo into a cellWidth by cellHeight cell at (x, y). It is resized to four times
     * the cell size and written to img.jpg in the cache directory. It is then read back as a
     * PdfImage of type 1, the code the logo path uses for image/jpeg, and the temporary file is
     * deleted.
     */
    private void drawPhotoImage(GeoPhoto photo, PdfContext page, double cellWidth, double cellHeight, double x, double y)
        throws IOException
    {
        File file = new File(context.getCacheDir(), "img.jpg");
        Mat image = ReportHelper.loadOrientedImage(photo);
        Mat original = image;
        // The image is rendered at four times the cell size and drawn at a quarter scale
        double targetWidth = cellWidth * 4D;
        double targetHeight = cellHeight * 4D;
        double imageWidth = image.cols();
        double imageHeight = image.rows();
        // These factors would bring the width or the height to the target; e.g. a 4000 by 2000
        // image into a 100 by 80 cell gives targets of 400 by 320, scaleX 0.1 and scaleY 0.16.
        double scaleX = targetWidth / imageWidth;
        double scaleY = targetHeight / imageHeight;
        if (imageWidth >= imageHeight)
        {
            Mat scaled = new Mat();
            if (scaleX >= scaleY)
            {
                // The width now matches the target, and the taller result is cropped to
                // targetHeight by taking equal rows from the top and bottom.
                Imgproc.resize(image, scaled, new Size(), scaleX, scaleX);
                int offset = (int) ((scaled.rows() - targetHeight) / 2D);
                image = scaled.submat(offset, (int) targetHeight + offset, 0, scaled.cols());
            } else
            if (scaleY > scaleX)
            {
                // In the example, scaleY is larger, so the image becomes 640 by 320 and (640 -
                // 400) / 2 = 120 columns are cut from each side, leaving 400 by 320.
                Imgproc.resize(image, scaled, new Size(), scaleY, scaleY);
                int offset = (int) ((scaled.cols() - targetWidth) / 2D);
                image = scaled.submat(0, scaled.rows(), offset, (int) targetWidth + offset);
            }
            Imgcodecs.imwrite(file.getAbsolutePath(), image);
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
            PdfImage picture = new PdfImage(pdfDocument, stream, 1);
            picture.setScale(0.25D);
            picture.setPosition(x, y);
            picture.draw(page);
            // The stream is closed before the file is deleted. The crop view, the scaled Mat and
            // the original are released because OpenCV Mat pixels live in native memory.
            FileUtils.closeQuietly(stream);
            file.delete();
            image.release();
            scaled.release();
            original.release();
        } else
        if (imageWidth < imageHeight)
        {
            Mat scaled = new Mat();
            // Portrait images are scaled to the cell height only; e.g. 2000 by 4000 into the same
            // cell gives scaleY 0.08 and 160 by 320 pixels.
            Imgproc.resize(image, scaled, new Size(), scaleY, scaleY);
            Imgcodecs.imwrite(file.getAbsolutePath(), scaled);
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
            PdfImage picture = new PdfImage(pdfDocument, stream, 1);
            picture.setScale(0.25D);
            // At quarter scale that image is 40 wide, so it is shifted (100 - 40) / 2 = 30 right
            // to centre it.
            picture.setPosition((cellWidth - scaled.cols() * 0.25D) / 2D + x, y);
            picture.draw(page);
            FileUtils.closeQuietly(stream);
            file.delete();
            image.release();
            scaled.release();
        }
    }

    /**
     * Writes the report to cached.pdf in the cache directory and returns it. pageNumber is the
     * left x, fontSize the top y, lineSpacing the right edge, lineHeight the bottom, textColumn
     * the content width, maxLineWidth the common gap, width and height the logo box,
     * sizeAuthorBlock the map width and pageCount the title table width.
     */
    @Override
    public final File buildReportFile(ReportData data)
    {
        progressDialog.setProgress(34);
        photoGroups = data;
        columnWidths = PageSizes.LANDSCAPE;
        // rowIndex and columnIndex take the first two entries of the landscape size array, used as
        // page width and height. The right and bottom limits then leave 14 and 26 units of margin.
        rowIndex = (int) columnWidths[0];
        columnIndex = (int) columnWidths[1];
        pageNumber = 42;
        fontSize = 14;
        lineSpacing = rowIndex - 14;
        lineHeight = columnIndex - 26;
        textColumn = lineSpacing - pageNumber;
        maxLineWidth = 6;
        width = 310;
        height = 30;
        sizeAuthorBlock = 264;
        pageCount = 178;
        // The room left of the map column: content width minus map width minus one gap.
        // drawHeaderTable splits it between labels and values.
        photosPerPage = textColumn - sizeAuthorBlock - maxLineWidth;
        // rotation is the height of the notes box that drawPhotoComments draws and drawPhotoGrid
        // leaves free.
        rotation = 31;

        File file = new File(context.getCacheDir(), "cached.pdf");
        FileOutputStream stream = null;
        boolean failed = false;
        try
        {
            stream = new FileOutputStream(file);
            pdfDocument = new PdfDocument(stream);
            // The title is the report's name (getComment); getFileName holds the author.
            String fileName = data.getComment();
            if (!TextUtils.isEmpty(fileName))
            {
                pdfDocument.setTitle(fileName);
            }

            // Sizes are set after loadFonts. Helpers that shrink labelFont or titleFont restore
            // them to these base sizes.
            loadFonts();
            titleFont.setFontSize(14D);
            bodyFont.setFontSize(10D);
            labelFont.setFontSize(8D);
            // marginLeft holds the number of pages and marginTop the photos per page, which feeds
            // the running photo numbers.
            marginLeft = photoGroups.getPageCount();
            marginTop = photoGroups.getPhotosPerPage();
            // Each page adds 64/pages to the progress; e.g. 4 pages give steps of 16, reaching 50,
            // 66, 82 and 98. With zero pages the float division gives infinity, but the loop never
            // runs.
            float progressStep = 64F / marginLeft;
            float progress = 34F;
            for (int pageIndex = 0; pageIndex < marginLeft; pageIndex++)
            {
                int photoCount = photoGroups.getPhotosOnPage(pageIndex);
                int headerTop = fontSize;
                PdfContext page = new PdfContext(pdfDocument, columnWidths);
                InputStream logoStream = null;
                File logoFile = null;
                // getAddress holds the logo source: an asset name after 'assets\\', literal header
                // text after 'text\\', and otherwise a file path. The logo is opened again on
                // every page.
                String logo = photoGroups.getAddress();
                int imageType = 1;
                if (logo.startsWith("assets\\"))
                {
                    String assetName = logo.substring("assets\\".length());
                    logoStream = context.getAssets().open(assetName);
                } else
                if (logo.startsWith("text\\"))
                {
                    // Header text uses titleFont at the logo box height (30) and is placed at y =
                    // 30 + 14. The font size is then restored.
                    double savedSize = titleFont.getFontSize();
                    double textSize = height;
                    titleFont.setFontSize(textSize);
                    TextBlock headerText = new TextBlock(titleFont);
                    String text = logo.substring("text\\".length());
                    if (text.length() > 0)
                    {
                        headerText.setText(text);
                        headerText.setPosition(pageNumber, textSize + fontSize);
                        headerText.render(page);
                    }
                    titleFont.setFontSize(savedSize);
                } else
                {
                    logoFile = new File(logo);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the image header, so outMimeType gives the
                    // format without loading pixels. If the format is unrecognised, it stays null
                    // and no logo is drawn.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(logoFile.getPath(), options);
                    if (options.outMimeType != null)
                    {
                        File scaledLogo = new File(App.getLogoDir(), "logo.dat");
                        scaledLogo.delete();
                        // A successful downscale into logo.dat is used with image type 1.
                        // Otherwise the original file is used, typed from its MIME type: jpeg 1,
                        // png 2, bmp 3, and any other type keeps 1.
                        if (downscaleImage(logoFile, scaledLogo))
                        {
                            logoStream = new FileInputStream(scaledLogo);
                        } else
                        {
                            String mimeType = options.outMimeType;
                            if (mimeType.equals("image/jpeg"))
                            {
                                imageType = 1;
                            } else
                            if (mimeType.equals("image/png"))
                            {
                                imageType = 2;
                            } else
                            if (mimeType.equals("image/bmp"))
                            {
                                imageType = 3;
                            }
                            logoStream = new FileInputStream(logoFile);
                        }
                    }
                }
                if (logoStream != null)
                {
                    BufferedInputStream bufferedLogo = new BufferedInputStream(logoStream);
                    PdfImage logoImage = new PdfImage(pdfDocument, bufferedLogo, imageType);
                    // The scale fits the logo into the 310 by 30 box; e.g. a 620 by 40 logo gives
                    // min(0.5, 0.75) = 0.5. Asset logos may be enlarged, while file logos are
                    // capped at 1.
                    double scale;
                    if (logoFile != null)
                    {
                        // A logo file is never enlarged
                        scale = Math.min(width / logoImage.getWidth(), height / logoImage.getHeight());
                        if (scale >= 1.0D)
                        {
                            scale = 1.0D;
                        }
                    } else
                    {
                        scale = Math.min(width / logoImage.getWidth(), height / logoImage.getHeight());
                    }
                    logoImage.setScale(scale);
                    logoImage.setPosition(pageNumber, fontSize);
                    logoImage.draw(page);
                }

                // The header tables start below the logo box: 14 + 30 + 6 = 50.
                double headerBottom = fontSize + height + maxLineWidth;
                Table titleTable = new Table(labelFont, labelFont);
                List titleRows = new ArrayList();
                String comment = photoGroups.getComment();
                if (comment != null && comment.length() > 0)
                {
                    // The comment is trimmed to the 178-wide title table in titleFont, cut to
                    // fit-3 characters plus '...'.
                    int fit = titleFont.fitLength(comment, pageCount);
                    if (comment.length() > fit)
                    {
                        comment = comment.substring(0, fit - 3) + "...";
                    }
                    List commentRow = new ArrayList();
                    TableCell commentCell = createPage(titleFont, 0, true);
                    commentCell.setText(comment);
                    commentRow.add(commentCell);
                    titleRows.add(commentRow);
                }
                List pageRow = new ArrayList();
                TableCell pageCell = createPage(labelFont, 2, true);
                pageCell.setText(String.format(context.getString(StringIds.pageNumberFormat), Integer.valueOf(pageIndex + 1),
                        Integer.valueOf(photoGroups.getPageCount())));
                pageRow.add(pageCell);
                titleRows.add(pageRow);
                titleTable.setData(titleRows);
                titleTable.setCellPadding(-0.4D);
                // The table's right edge sits one gap left of the map's x, which is lineSpacing -
                // sizeAuthorBlock.
                titleTable.setPosition((double) (lineSpacing - sizeAuthorBlock - maxLineWidth - pageCount), (double) fontSize);
                titleTable.setColumnWidth(0, pageCount);
                titleTable.draw(page);
                drawHeaderTable(page, headerBottom);

                // Only the first layout is drawn. It is scaled to the map width, framed at 96% of
                // its height and given a caption one text line below.
                ReportFile[] layouts = photoGroups.getPageLayouts(pageIndex);
                double mapHeight = 0.0D;
                if (layouts != null && layouts[0] != null)
                {
                    String countLabel = context.getString(StringIds.layoutCountLabel);
                    String descriptionLabel = context.getString(StringIds.layoutDescriptionLabel);
                    BufferedInputStream mapStream = new BufferedInputStream(new FileInputStream(layouts[0].file));
                    PdfImage map = new PdfImage(pdfDocument, mapStream, 1);
                    map.setScale(sizeAuthorBlock / map.getWidth());
                    mapHeight = map.getHeight();
                    map.setPosition(lineSpacing - sizeAuthorBlock, fontSize);
                    map.draw(page);
                    new RectShape(lineSpacing - sizeAuthorBlock, fontSize, sizeAuthorBlock, mapHeight - 0.04D * mapHeight).draw(page);
                    FileUtils.closeQuietly(mapStream);
                    String caption = layouts[0].type + " ("
                            + countLabel + " " + String.valueOf(layouts[0].count) + " /"
                            + descriptionLabel + " " + layouts[0].description + ")";
                    TextBlock captionLine = new TextBlock(labelFont, caption);
                    captionLine.setPosition(lineSpacing - sizeAuthorBlock, fontSize + mapHeight + labelFont.getTextHeight());
                    captionLine.render(page);
                }

                // The photo table is positioned so its estimated bottom lands at tableBottom. With
                // no map, mapHeight stays 0 and tableBottom is one text line below the top margin.
                double tableBottom = mapHeight + fontSize + labelFont.getTextHeight();
                Table photoTable = new Table(labelFont, labelFont);
                List tableRows = new ArrayList();
                List headerRow = new ArrayList();
                String coordinateFormat = preferences.getString("format_coordinate", "");
                // UTM and MGRS get one coordinate header titled with the format name, and other
                // formats get latitude and longitude headers. This matches the cell counts from
                // buildPhotoRows.
                int gridFormat = !coordinateFormat.equals("UTM") && !coordinateFormat.equals("MGRS") ? 0 : 1;
                headerRow.add(createPage(labelFont, 1, false));
                TableCell numberHeader = createPage(labelFont, 1, false);
                numberHeader.setText(context.getString(StringIds.columnNumber));
                headerRow.add(numberHeader);
                TableCell statusHeader = createPage(labelFont, 1, false);
                statusHeader.setText(context.getString(StringIds.columnStatus));
                headerRow.add(statusHeader);
                TableCell nameHeader = createPage(labelFont, 1, false);
                nameHeader.setText(context.getString(StringIds.columnName));
                headerRow.add(nameHeader);
                if (gridFormat == 0)
                {
                    TableCell latitudeHeader = createPage(labelFont, 1, false);
                    latitudeHeader.setText(ReportHelper.chopLastChar(context.getString(StringIds.columnLatitude)));
                    headerRow.add(latitudeHeader);
                    TableCell longitudeHeader = createPage(labelFont, 1, false);
                    longitudeHeader.setText(ReportHelper.chopLastChar(context.getString(StringIds.columnLongitude)));
                    headerRow.add(longitudeHeader);
                } else
                {
                    TableCell coordinatesHeader = createPage(labelFont, 1, false);
                    coordinatesHeader.setText(coordinateFormat);
                    headerRow.add(coordinatesHeader);
                }
                TableCell altitudeHeader = createPage(labelFont, 1, false);
                altitudeHeader.setText(ReportHelper.chopLastChar(context.getString(StringIds.columnAltitude)));
                headerRow.add(altitudeHeader);
                TableCell azimuthHeader = createPage(labelFont, 1, false);
                azimuthHeader.setText(ReportHelper.chopLastChar(context.getString(StringIds.columnAzimuth)));
                headerRow.add(azimuthHeader);
                TableCell pitchHeader = createPage(labelFont, 1, false);
                pitchHeader.setText(ReportHelper.chopLastChar(context.getString(StringIds.columnPitch)));
                headerRow.add(pitchHeader);
                TableCell rollHeader = createPage(labelFont, 1, false);
                rollHeader.setText(ReportHelper.chopLastChar(context.getString(StringIds.columnRoll)));
                headerRow.add(rollHeader);
                TableCell horizontalHeader = createPage(labelFont, 1, false);
                horizontalHeader.setText(context.getString(StringIds.columnHorizontalAngle));
                headerRow.add(horizontalHeader);
                TableCell verticalHeader = createPage(labelFont, 1, false);
                verticalHeader.setText(context.getString(StringIds.columnVerticalAngle));
                headerRow.add(verticalHeader);
                TableCell photoHeader = createPage(labelFont, 1, false);
                photoHeader.setText(context.getString(StringIds.columnPhoto));
                headerRow.add(photoHeader);
                tableRows.add(headerRow);
                tableRows.addAll(buildPhotoRows(pageIndex, photoCount));
                // The table height is estimated as one row per photo plus the header row, each the
                // label text height plus its descent.
                double tableHeight = (photoCount + 1) * (labelFont.getTextHeight() + labelFont.getDescent());
                photoTable.setData(tableRows);
                photoTable.setBottomMargin(1.0D);
                photoTable.setPosition((double) pageNumber, tableBottom - tableHeight);
                String columnFormat = preferences.getString("format_coordinate", "");
                int singleCoordinateColumn = !columnFormat.equals("UTM") && !columnFormat.equals("MGRS") ? 0 : 1;
                // Widths follow header order: marker 14, number 14 and status 17, the offsets
                // drawMarkerIcons and drawStatusIcons rely on, then name 68, the width names are
                // trimmed to. The single coordinate column gets 152, the width of the two 76
                // columns it replaces, so both layouts have the same total.
                photoTable.setColumnWidth(0, 14D);
                photoTable.setColumnWidth(1, 14D);
                photoTable.setColumnWidth(2, 17D);
                photoTable.setColumnWidth(3, 68D);
                if (singleCoordinateColumn != 0)
                {
                    photoTable.setColumnWidth(4, 152D);
                    photoTable.setColumnWidth(5, 45D);
                    photoTable.setColumnWidth(6, 45D);
                    photoTable.setColumnWidth(7, 45D);
                    photoTable.setColumnWidth(8, 28D);
                    photoTable.setColumnWidth(9, 28D);
                    photoTable.setColumnWidth(10, 28D);
                    photoTable.setColumnWidth(11, 28D);
                } else
                {
                    photoTable.setColumnWidth(4, 76D);
                    photoTable.setColumnWidth(5, 76D);
                    photoTable.setColumnWidth(6, 45D);
                    photoTable.setColumnWidth(7, 45D);
                    photoTable.setColumnWidth(8, 45D);
                    photoTable.setColumnWidth(9, 28D);
                    photoTable.setColumnWidth(10, 28D);
                    photoTable.setColumnWidth(11, 28D);
                    photoTable.setColumnWidth(12, 28D);
                }
                photoTable.draw(page);
                // The icons are drawn after the table with the same top, so they sit over its
                // first and third columns.
                drawMarkerIcons(photoCount, tableBottom - tableHeight, page);
                drawStatusIcons(pageIndex, photoCount, page, tableBottom - tableHeight);
                // The grid starts one gap below the table bottom, and its return value is the y at
                // which the notes box goes.
                drawPhotoComments(drawPhotoGrid(page, photoCount, pageIndex, tableBottom + maxLineWidth), page, pageIndex, photoCount);

                Table footerTable = new Table(bodyFont, bodyFont);
                List footerRows = new ArrayList();
                List footerRow = new ArrayList();
                TableCell fileSpacer = createPage(labelFont, 1, false);
                // Each spacer drops its right border and the following text cell its left border,
                // so no line separates them and the text sits 2 units in.
                fileSpacer.borders.right = false;
                footerRow.add(fileSpacer);
                TableCell fileCell = createPage(labelFont, 0, false);
                fileCell.borders.left = false;
                String reportFileName = photoGroups.getFileName();
                String fileLabel = context.getString(StringIds.fileNameLabel);
                if (reportFileName == null)
                {
                    reportFileName = "";
                }
                fileCell.setText(fileLabel + reportFileName);
                footerRow.add(fileCell);
                TableCell infoSpacer = createPage(labelFont, 1, false);
                infoSpacer.borders.right = false;
                footerRow.add(infoSpacer);
                TableCell infoCell = createPage(labelFont, 0, false);
                infoCell.borders.left = false;
                String projectLabel = context.getString(StringIds.projectLabel);
                String dateRangeLabel = context.getString(StringIds.dateRangeLabel);
                String areaLabel = context.getString(StringIds.areaLabel);
                String dateRange = getDateRange();
                String area = getArea();
                StringBuilder info = new StringBuilder();
                info.append(projectLabel + " " + photoGroups.getProjectName());
                info.append("; " + dateRangeLabel + " " + dateRange);
                // The area part is added only when getArea returns a non-empty string.
                if (!area.equals(""))
                {
                    info.append("; " + areaLabel + " " + area);
                }
                infoCell.setText(info.toString());
                footerRow.add(infoCell);
                TableCell dateSpacer = createPage(labelFont, 1, false);
                dateSpacer.borders.right = false;
                footerRow.add(dateSpacer);
                String currentDateTime = ReportHelper.getCurrentDateTime();
                TableCell dateCell = createPage(labelFont, 0, false);
                dateCell.borders.left = false;
                dateCell.setText(currentDateTime);
                footerRow.add(dateCell);
                footerRows.add(footerRow);
                footerTable.setData(footerRows);
                footerTable.autoAdjustColumnWidths();
                footerTable.setBottomMargin(0.0D);
                footerTable.setPosition((double) pageNumber, lineHeight - bodyFont.getTextHeight());
                // These explicit widths replace the automatic ones and add up to textColumn: 2 +
                // 122 + 2 + (textColumn - 208) + 2 + 80.
                footerTable.setColumnWidth(0, 2D);
                footerTable.setColumnWidth(1, 122D);
                footerTable.setColumnWidth(2, 2D);
                footerTable.setColumnWidth(3, textColumn - 122 - 80 - 6);
                footerTable.setColumnWidth(4, 2D);
                footerTable.setColumnWidth(5, 80D);
                footerTable.draw(page);

                // The bottom line at lineHeight shows the project name with page of total and the
                // type name, with the device info on the right.
                String pageTitle = photoGroups.getProjectName() + String.format(" (%d/%d)",
                        Integer.valueOf(pageIndex + 1), Integer.valueOf(photoGroups.getPageCount()));
                String description = getTypeName();
                String deviceInfo = ReportHelper.getDeviceInfo(context.getResources());
                Table titleLine = new Table(bodyFont, bodyFont);
                List lineRows = new ArrayList();
                List lineRow = new ArrayList();
                TableCell titleCell = createPage(labelFont, 0, true);
                titleCell.setText(pageTitle + "; " + description);
                lineRow.add(titleCell);
                TableCell deviceCell = createPage(labelFont, 2, true);
                deviceCell.setText(deviceInfo);
                lineRow.add(deviceCell);
                lineRows.add(lineRow);
                titleLine.setData(lineRows);
                titleLine.autoAdjustColumnWidths();
                titleLine.setBottomMargin(0.0D);
                titleLine.setPosition((double) pageNumber, (double) lineHeight);
                // The first column keeps the width autoAdjustColumnWidths gave its cell, and the
                // second gets what is left of the content width.
                double titleWidth = titleLine.getHeaderCell(0).getWidth();
                titleLine.setColumnWidth(0, titleWidth);
                titleLine.setColumnWidth(1, textColumn - titleWidth);
                titleLine.draw(page);
                progress += progressStep;
                progressDialog.setProgress((int) progress);
            }
            // Reached only when every page was drawn; the file stream itself is closed in finally
            // in every case.
            pdfDocument.close();
        }
        catch (FileNotFoundException fileNotFound)
        {
            fileNotFound.printStackTrace();
            failed = true;
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace();
            failed = true;
        }
        catch (OutOfMemoryError outOfMemory)
        {
            outOfMemory.printStackTrace();
            try
            {
                CountDownLatch latch = new CountDownLatch(1);
                showMessageAndWait(latch);
                latch.await();
            }
            catch (Exception waitException)
            {
                waitException.printStackTrace();
            }
            failed = true;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            failed = true;
        }
        finally
        {
            FileUtils.closeQuietly(stream);
        }
        // On failure the partial cached.pdf is deleted and null is returned, while the progress
        // still reaches 100.
        if (failed)
        {
            file.delete();
            file = null;
        }
        progressDialog.setProgress(100);
        return file;
    }

}
