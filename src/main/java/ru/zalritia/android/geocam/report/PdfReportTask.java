package ru.zalritia.android.geocam.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelveno.writer.ab;
import com.pelveno.writer.ae;
import com.pelveno.writer.af;
import com.pelveno.writer.ag;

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

public final class PdfReportTask extends ReportBuilder2
{

    public PdfReportTask(Context context, ProgressDialog dialog, int type)
    {
        super(context, dialog, type);
    }

    /**
     * Draws type, subtitle and title rows at y and returns the y below the table plus one gap.
     */
    private double drawHeaderTable(com.c.y page, double y)
    {
        ae table = new ae(labelFont, labelFont);
        List rows = new ArrayList();
        double[] labelWidths = new double[3];

        List typeRow = new ArrayList();
        com.c.m typeLabelCell = createPage(bodyFont, 0, true);
        String typeLabel = context.getString(StringIds.reportTypeLabel);
        typeLabelCell.a(typeLabel);
        labelWidths[0] = bodyFont.a(typeLabel);
        typeRow.add(typeLabelCell);
        com.c.m typeValueCell = createPage(bodyFont, 0, true);
        typeValueCell.a(photoGroups.getTypeName());
        typeRow.add(typeValueCell);
        rows.add(typeRow);

        List subtitleRow = new ArrayList();
        com.c.m subtitleLabelCell = createPage(bodyFont, 0, true);
        String subtitleLabel = context.getString(StringIds.reportSubtitleLabel);
        subtitleLabelCell.a(subtitleLabel);
        labelWidths[1] = bodyFont.a(subtitleLabel);
        subtitleRow.add(subtitleLabelCell);
        com.c.m subtitleValueCell = createPage(bodyFont, 0, true);
        subtitleValueCell.a(photoGroups.getSubtitle());
        subtitleRow.add(subtitleValueCell);
        rows.add(subtitleRow);

        List titleRow = new ArrayList();
        com.c.m titleLabelCell = createPage(bodyFont, 0, true);
        String titleLabel = context.getString(StringIds.reportTitleLabel) + ":";
        titleLabelCell.a(titleLabel);
        labelWidths[2] = bodyFont.a(titleLabel);
        titleRow.add(titleLabelCell);

        // The label column is as wide as the widest of the three labels plus three spaces, so the
        // values line up; the value column gets the rest of the header width.
        double labelWidth = 0.0D;
        for (double candidate : labelWidths)
        {
            labelWidth = candidate > labelWidth ? candidate : labelWidth;
        }
        labelWidth += bodyFont.a("   ");
        double valueWidth = photosPerPage - labelWidth;

        com.c.m titleValueCell = createPage(bodyFont, 0, true);
        String title = photoGroups.getTitle();
        int fit = bodyFont.a(title, valueWidth);
        // The title is cut so that two characters fewer than fit remain before "...".
        if (title.length() > fit)
        {
            title = title.substring(0, fit - 2) + "...";
        }
        titleValueCell.a(title);
        titleRow.add(titleValueCell);
        rows.add(titleRow);

        table.a(rows);
        table.a(0.0D);
        table.a((double) pageNumber, y);
        table.a(0, labelWidth);
        table.a(1, valueWidth);
        return table.a(page).b() + maxLineWidth;
    }

    /**
     * Draws up to 8 photos in a 4 x 2 grid below top and returns the y under the grid; photos past
     * 8 would fall below the grid area.
     */
    private double drawPhotoGrid(com.c.y page, int photoCount, int pageIndex, double top)
        throws IOException
    {
        // The grid fills the height between top and the footer, leaving room for the notes block
        // (31), the footer line and two gaps.
        double gridHeight = lineHeight - bodyFont.c() - maxLineWidth * 2 - rotation - top;
        double cellWidth = (textColumn - maxLineWidth * 3) / 4;
        double cellHeight = (gridHeight - maxLineWidth) / 2.0D;
        double x = pageNumber;
        double y = top;
        for (int index = 0; index < photoCount; index++)
        {
            int[] color = colorComponents(index);
            double textHeight = bodyFont.c();
            double captionWidth = cellWidth - 1.5D * textHeight;
            GeoPhoto photo = photoGroups.getPhoto(pageIndex, index);
            com.c.f frame = new com.c.f();
            frame.a(x, y);
            frame.b(cellWidth, cellHeight);
            frame.a(page);
            // Photo numbers run across pages: page 1 with 8 per page starts at 9.
            String number = String.valueOf(marginTop * pageIndex + index + 1);
            // Type 2 reserves one text line under each image for a coloured marker, the number and
            // a comment; type 4 draws the image full size with a numbered corner triangle.
            if (reportType == 2)
            {
                drawPhotoImage(photo, page, cellWidth, cellHeight - textHeight, x, y);
                com.c.f marker = new com.c.f();
                marker.b(textHeight / 2.0D, textHeight);
                marker.a(x, y + cellHeight - textHeight);
                marker.a(color);
                marker.a();
                marker.a(page);
                marker.b();
                marker.a(page);
                com.c.f numberBox = new com.c.f();
                numberBox.b(textHeight, textHeight);
                numberBox.a(color);
                numberBox.a();
                numberBox.a(textHeight / 2.0D + x, y + cellHeight - textHeight);
                numberBox.a(page);
                com.c.f captionBox = new com.c.f();
                captionBox.b(captionWidth, textHeight);
                captionBox.a(color);
                captionBox.a();
                captionBox.a(1.5D * textHeight + x, y + cellHeight - textHeight);
                captionBox.a(page);
                // Numbers with three or more digits use the smaller font
                com.c.q numberFont;
                // Two-digit numbers fit the marker box in the body font; larger numbers use the
                // smaller label font.
                if (number.length() < 3)
                {
                    numberFont = bodyFont;
                } else
                {
                    numberFont = labelFont;
                }
                ag numberLine = new ag(numberFont, number);
                numberLine.a(x + textHeight - numberFont.a(number) / 2.0D,
                        y + cellHeight - (textHeight - numberFont.d()) / 2.0D - numberFont.b());
                numberLine.a(page);
                String comment = photo.comment;
                if (comment != null)
                {
                    // The label font is shrunk to 5 for the comment and restored afterwards, since
                    // later table text uses the same font object.
                    double savedSize = labelFont.a();
                    labelFont.a(5.0D);
                    af commentBox = new af(labelFont);
                    commentBox.a(false);
                    commentBox.b(captionWidth - 4.0D, textHeight);
                    commentBox.a(1.5D * textHeight + x + 2.0D, y + cellHeight - textHeight - commentBox.h);
                    int fit = labelFont.a(comment, captionWidth - 4.0D);
                    if (fit < comment.length())
                    {
                        // The comment is split over two lines, the second one shortened if needed
                        String firstLine = comment.substring(0, fit);
                        String secondLine = comment.substring(fit);
                        int secondFit = labelFont.a(secondLine, captionWidth - 4.0D);
                        if (secondFit < secondLine.length())
                        {
                            // Three characters are dropped so "..." fits in the space they held.
                            secondFit -= 3;
                            secondLine = secondLine.substring(0, secondFit) + "...";
                        }
                        ag firstText = new ag(labelFont, firstLine);
                        firstText.a(firstLine);
                        com.c.z firstParagraph = new com.c.z();
                        firstParagraph.a();
                        firstParagraph.a(firstText);
                        commentBox.a(firstParagraph);
                        ag secondText = new ag(labelFont, secondLine);
                        secondText.a(secondLine);
                        com.c.z secondParagraph = new com.c.z();
                        secondParagraph.a();
                        secondParagraph.a(secondText);
                        commentBox.a(secondParagraph);
                    } else
                    {
                        ag text = new ag(labelFont, comment);
                        com.c.z paragraph = new com.c.z();
                        paragraph.a();
                        paragraph.a(text);
                        commentBox.a(paragraph);
                    }
                    commentBox.b(page);
                    labelFont.a(savedSize);
                }
            } else if (reportType == 4)
            {
                drawPhotoImage(photo, page, cellWidth, cellHeight, x, y);
                com.c.aa corner = new com.c.aa();
                corner.a(new ab(x, y));
                corner.a(new ab(23.0D + x, y));
                corner.a(new ab(x, 23.0D + y));
                corner.a();
                corner.a(color);
                corner.b();
                corner.a(page);
                ag numberLine = new ag(labelFont, number);
                // The number is centred on the centroid of the 23-unit triangle.
                numberLine.a((x + x + 23.0D + x) / 3.0D - labelFont.a(number) / 2.0D, (y + y + y + 23.0D) / 3.0D);
                numberLine.a(page);
            }
            x = maxLineWidth + cellWidth + x;
            // After the fourth cell the next photo starts the second grid row at the left margin;
            // this check runs only once, so a ninth photo would continue rightward on that row.
            if (index + 1 == 4)
            {
                x = pageNumber;
                y = y + cellHeight + maxLineWidth;
            }
        }
        // The result is truncated to a whole unit.
        return (int) (top + gridHeight + maxLineWidth);
    }

    /**
     * Builds one data row per photo; the cell order and count must match the header row and column
     * widths set in buildReportFile.
     */
    private Collection buildPhotoRows(int pageIndex, int photoCount)
    {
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
            com.c.m numberCell = createPage(labelFont, 1, false);
            numberCell.a(numberText);
            row.add(numberCell);
            row.add(createPage(labelFont, 1, false));
            com.c.m nameCell = createPage(labelFont, 1, false);
            String name = photo.name;
            // 68 is the name column width set on the photo table.
            int fit = labelFont.a(name, 68.0D);
            if (name.length() > fit)
            {
                name = name.substring(0, fit - 2) + "...";
            }
            nameCell.a(name);
            row.add(nameCell);

            float accuracy = photo.acc;
            String unit;
            if (metric)
            {
                unit = context.getString(StringIds.unitMeters);
            } else
            {
                unit = context.getString(StringIds.unitFeet);
                // Accuracy is converted from metres to feet for display when imperial units are
                // chosen.
                accuracy *= 3.28084F;
            }
            String accuracyFormat = "\u00b1%.0f" + unit;
            // A user-set location wins over the device fix and is shown without an accuracy
            // suffix; a (0, 0) pair counts as "no location" and gets empty cells.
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
                    com.c.m coordinatesCell = createPage(labelFont, 1, false);
                    coordinatesCell.a(coordinates);
                    row.add(coordinatesCell);
                    if (!gridFormat)
                    {
                        double longitude = photo.lon;
                        String longitudeText = GeoUtils.formatLongitude(photo.lon);
                        if (accuracy > 0.0F)
                        {
                            longitudeText = longitudeText + String.format(accuracyFormat, Float.valueOf(accuracy));
                        }
                        com.c.m longitudeCell = createPage(labelFont, 1, false);
                        longitudeCell.a(longitudeText);
                        row.add(longitudeCell);
                    }
                }
            } else
            {
                String coordinates = GeoUtils.formatCoordinates(photo.uLat, photo.uLon);
                com.c.m coordinatesCell = createPage(labelFont, 1, false);
                coordinatesCell.a(coordinates);
                row.add(coordinatesCell);
                if (!gridFormat)
                {
                    String longitudeText = GeoUtils.formatLongitude(photo.uLon);
                    com.c.m longitudeCell = createPage(labelFont, 1, false);
                    longitudeCell.a(longitudeText);
                    row.add(longitudeCell);
                }
            }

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
                com.c.m altitudeCell = createPage(labelFont, 1, false);
                altitudeCell.a(altitudeText);
                row.add(altitudeCell);
            } else
            {
                row.add(createPage(labelFont, 1, false));
            }

            // Orientation always fills exactly three cells: present angles first, then blanks, so
            // short or missing arrays keep the row aligned.
            int orientationCells;
            if (photo.or != null)
            {
                float[] orientation = photo.or;
                float[] orientationAccuracy = photo.orAcc;
                int axis = 0;
                orientationCells = 0;
                while (axis < orientation.length)
                {
                    // A user-set location replaces the first angle with the user's azimuth
                    String angleText = axis == 0 && (photo.uLat != 0.0D || photo.uLon != 0.0D)
                            ? String.format("%d\u00b0", Integer.valueOf(Math.round(photo.uAz)))
                            : orientationAccuracy != null && axis < orientationAccuracy.length
                            ? String.format("%d\u00b0\u00b1%d", Integer.valueOf(Math.round(orientation[axis])),
                            Integer.valueOf((int) Math.ceil(photo.orAcc[axis])))
                            : String.format("%d\u00b0", Integer.valueOf(Math.round(orientation[axis])));
                    com.c.m angleCell = createPage(labelFont, 1, false);
                    angleCell.a(angleText);
                    row.add(angleCell);
                    axis++;
                    orientationCells++;
                }
            } else
            {
                orientationCells = 0;
            }
            for (; orientationCells < 3; orientationCells++)
            {
                if (orientationCells == 0 && (photo.uLat != 0.0D || photo.uLon != 0.0D))
                {
                    String angleText = String.format("%d\u00b0", Integer.valueOf(Math.round(photo.uAz)));
                    com.c.m angleCell = createPage(labelFont, 1, false);
                    angleCell.a(angleText);
                    row.add(angleCell);
                } else
                {
                    com.c.m angleCell = createPage(labelFont, 1, false);
                    angleCell.a("");
                    row.add(angleCell);
                }
            }

            // Math.round always yields a non-empty string, so the empty-cell branches below never
            // run.
            String horizontalAngle = String.valueOf(Math.round(photo.hva));
            if (horizontalAngle.length() > 0)
            {
                String horizontalText = String.format("%s\u00b0", horizontalAngle);
                com.c.m horizontalCell = createPage(labelFont, 1, false);
                horizontalCell.a(horizontalText);
                row.add(horizontalCell);
            } else
            {
                row.add(createPage(labelFont, 1, false));
            }
            String verticalAngle = String.valueOf(Math.round(photo.vva));
            if (verticalAngle.length() > 0)
            {
                String verticalText = String.format("%s\u00b0", verticalAngle);
                com.c.m verticalCell = createPage(labelFont, 1, false);
                verticalCell.a(verticalText);
                row.add(verticalCell);
            } else
            {
                row.add(createPage(labelFont, 1, false));
            }
            // The last cell is left empty under the photo column.
            row.add(createPage(labelFont, 1, false));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Draws the framed notes block at y: the group note, plus for type 4 the photo comments as
     * "[n] text; " entries at font size 7.
     */
    private void drawPhotoComments(double y, com.c.y page, int pageIndex, int photoCount)
    {
        com.c.f frame = new com.c.f();
        frame.b(textColumn, rotation);
        frame.a(pageNumber, y);
        frame.a(page);
        double savedSize = labelFont.a();
        if (reportType == 4)
        {
            labelFont.a(7D);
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
        af textBox = buildTextBlock(page, lines, textColumn, rotation, labelFont);
        textBox.a(pageNumber + 2, y);
        textBox.b(page);
        labelFont.a(savedSize);
    }

    /**
     * Draws a 9 x 9 coloured square per photo row, vertically centred in the row, in the first
     * table column.
     */
    private void drawMarkerIcons(int photoCount, double top, com.c.y page)
    {
        double rowHeight = labelFont.c() + 2D;
        double y = top + rowHeight + (rowHeight - 9D) / 2D;
        double x = pageNumber + 2.5D;
        for (int index = 0; index < photoCount; index++)
        {
            int[] color = colorComponents(index);
            com.c.f marker = new com.c.f();
            marker.a(x, y);
            marker.b(9D, 9D);
            marker.a(color);
            marker.b();
            marker.a(page);
            y += rowHeight;
        }

    }

    /**
     * Draws one status icon per row in the third column: user location, else satellite fix, else a
     * location, else no location.
     */
    private void drawStatusIcons(int pageIndex, int photoCount, com.c.y page, double top)
        throws IOException
    {
        double rowHeight = labelFont.c() + 2D;
        double firstRow = top + rowHeight;
        double x = pageNumber + 14 + 14;
        for (int index = 0; index < photoCount; index++)
        {
            GeoPhoto photo = photoGroups.getPhoto(pageIndex, index);
            com.c.s icon;
            if (GeoUtils.isValidLocation(photo.uLat, photo.uLon))
            {
                icon = new com.c.s(pdfDocument, App.openRawResource2(DrawableIds.iconUserLocation), 2);
            } else
            {
                int defaultIcon = DrawableIds.iconDefault;
                int iconId = photo.sat > 0 ? DrawableIds.iconSatellite
                        : GeoUtils.isValidLocation(photo.lat, photo.lon) ? DrawableIds.iconLocation
                        : DrawableIds.iconNoLocation;
                icon = new com.c.s(pdfDocument, App.openRawResource2(iconId), 2);
            }
            icon.a(0.3D);
            double iconHeight = icon.b();
            // The icon is centred in the 17-wide column and in its row.
            icon.a((17.0D - icon.a()) / 2D + x, (rowHeight - iconHeight) / 2D + (index * rowHeight + firstRow));
            icon.a(page);
        }

    }

    /**
     * Crops the photo to fill the cell when landscape, or fits its height and centres it when
     * portrait; the image goes through a temporary JPEG in the cache directory.
     */
    private void drawPhotoImage(GeoPhoto photo, com.c.y page, double cellWidth, double cellHeight, double x, double y)
        throws IOException
    {
        File file = new File(context.getCacheDir(), "img.jpg");
        Mat image = ReportHelper.loadOrientedImage(photo);
        // The image is rendered at four times the cell size and drawn at a quarter scale
        double targetWidth = cellWidth * 4D;
        double targetHeight = cellHeight * 4D;
        double imageWidth = image.cols();
        double imageHeight = image.rows();
        double scaleX = targetWidth / imageWidth;
        double scaleY = targetHeight / imageHeight;
        if (imageWidth >= imageHeight)
        {
            Mat scaled = new Mat();
            if (scaleX >= scaleY)
            {
                Imgproc.resize(image, scaled, new Size(), scaleX, scaleX);
                // Scaling by the larger factor overfills one side, and the centred submat crops
                // the excess evenly from both edges.
                int offset = (int) ((scaled.rows() - targetHeight) / 2D);
                image = scaled.submat(offset, (int) targetHeight + offset, 0, scaled.cols());
            } else
            if (scaleY > scaleX)
            {
                Imgproc.resize(image, scaled, new Size(), scaleY, scaleY);
                int offset = (int) ((scaled.cols() - targetWidth) / 2D);
                image = scaled.submat(0, scaled.rows(), offset, (int) targetWidth + offset);
            }
            Imgcodecs.imwrite(file.getAbsolutePath(), image);
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
            com.c.s picture = new com.c.s(pdfDocument, stream, 1);
            picture.a(0.25D);
            picture.a(x, y);
            picture.a(page);
            FileUtils.closeQuietly(stream);
            file.delete();
        } else
        if (imageWidth < imageHeight)
        {
            Mat scaled = new Mat();
            Imgproc.resize(image, scaled, new Size(), scaleY, scaleY);
            Imgcodecs.imwrite(file.getAbsolutePath(), scaled);
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
            com.c.s picture = new com.c.s(pdfDocument, stream, 1);
            picture.a(0.25D);
            picture.a((cellWidth - scaled.cols() * 0.25D) / 2D + x, y);
            picture.a(page);
            FileUtils.closeQuietly(stream);
            file.delete();
        }
    }

    /**
     * Builds the whole PDF into "cached.pdf" in the cache directory and returns that file, or null
     * on any failure; progress moves from 34 to 100 across the pages.
     */
    @Override
    public final File buildReportFile(ReportData data)
    {
        progressDialog.setProgress(34);
        photoGroups = data;
        // Page geometry comes from the page-size array: rowIndex is the page width and columnIndex
        // the page height, and every other layout value below is derived from them.
        columnWidths = com.c.b_2.b;
        rowIndex = (int) columnWidths[0];
        columnIndex = (int) columnWidths[1];
        pageNumber = 42;
        fontSize = 14;
        // lineSpacing is the right edge (width minus 14) and lineHeight the bottom edge (height
        // minus 26); textColumn is the usable width between the 42-unit left margin and that right
        // edge.
        lineSpacing = rowIndex - 14;
        lineHeight = columnIndex - 26;
        textColumn = lineSpacing - pageNumber;
        maxLineWidth = 6;
        width = 310;
        height = 30;
        sizeAuthorBlock = 264;
        pageCount = 178;
        // photosPerPage here is a width, not a count: the space left of the map column (textColumn
        // minus the 264-wide map block minus the 6-unit gap), used as the header table width.
        photosPerPage = textColumn - sizeAuthorBlock - maxLineWidth;
        rotation = 31;

        File file = new File(context.getCacheDir(), "cached.pdf");
        FileOutputStream stream = null;
        boolean failed = false;
        try
        {
            stream = new FileOutputStream(file);
            pdfDocument = new com.c.w(stream);
            String fileName = data.getFileName();
            if (!TextUtils.isEmpty(fileName))
            {
                pdfDocument.a(fileName);
            }

            loadFonts();
            titleFont.a(14D);
            bodyFont.a(10D);
            labelFont.a(8D);
            marginLeft = photoGroups.getPageCount();
            marginTop = photoGroups.getPhotosPerPage();
            // Each page adds 64 / pageCount to the progress, so after the last page it reaches 98
            // before the final 100; with zero pages the loop body never runs and the division
            // result is unused.
            float progressStep = 64F / marginLeft;
            float progress = 34F;
            for (int pageIndex = 0; pageIndex < marginLeft; pageIndex++)
            {
                int photoCount = photoGroups.getPhotosOnPage(pageIndex);
                int headerTop = fontSize;
                com.c.y page = new com.c.y(pdfDocument, columnWidths);
                InputStream logoStream = null;
                File logoFile = null;
                String logo = photoGroups.getAddress();
                int imageType = 1;
                // The logo string selects its source by prefix: "assets\\" reads a bundled asset,
                // "text\\" draws the remaining text in the title font, anything else is treated as
                // a file path.
                if (logo.startsWith("assets\\"))
                {
                    String assetName = logo.substring("assets\\".length());
                    logoStream = context.getAssets().open(assetName);
                } else
                if (logo.startsWith("text\\"))
                {
                    double savedSize = titleFont.a();
                    double textSize = height;
                    // The title font size is borrowed for the text logo and restored right after,
                    // since the same font object draws the comment row below.
                    titleFont.a(textSize);
                    ag headerText = new ag(titleFont);
                    String text = logo.substring("text\\".length());
                    if (text.length() > 0)
                    {
                        headerText.a(text);
                        headerText.a(pageNumber, textSize + fontSize);
                        headerText.a(page);
                    }
                    titleFont.a(savedSize);
                } else
                {
                    logoFile = new File(logo);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Only the bounds are decoded, so outMimeType tells whether the file is a
                    // readable image without loading its pixels; when it is null no logo is drawn.
                    BitmapFactory.decodeFile(logoFile.getPath(), options);
                    if (options.outMimeType != null)
                    {
                        File scaledLogo = new File(App.getLogoDir(), "logo.dat");
                        // The old scaled copy is removed first so a failed downscale cannot leave
                        // a stale logo to be picked up.
                        scaledLogo.delete();
                        // A downscaled logo is read with imageType 1; the original file falls back
                        // to a type matching its MIME type, keeping 1 for anything other than PNG
                        // or BMP.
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
                    com.c.s logoImage = new com.c.s(pdfDocument, bufferedLogo, imageType);
                    double scale;
                    if (logoFile != null)
                    {
                        // A logo file is never enlarged
                        scale = Math.min(width / logoImage.a(), height / logoImage.b());
                        // Asset logos may be scaled up to fill the 310 x 30 box; file logos only
                        // shrink. For example a 620 x 40 file gets min(0.5, 0.75) = 0.5, while a
                        // 100 x 20 file stays at 1.
                        if (scale >= 1.0D)
                        {
                            scale = 1.0D;
                        }
                    } else
                    {
                        scale = Math.min(width / logoImage.a(), height / logoImage.b());
                    }
                    logoImage.a(scale);
                    logoImage.a(pageNumber, fontSize);
                    logoImage.a(page);
                }

                double headerBottom = fontSize + height + maxLineWidth;
                ae titleTable = new ae(labelFont, labelFont);
                List titleRows = new ArrayList();
                String comment = photoGroups.getComment();
                if (comment != null && comment.length() > 0)
                {
                    // The comment is cut to what fits 178 units in the title font, keeping three
                    // fewer characters so "..." takes their place.
                    int fit = titleFont.a(comment, pageCount);
                    if (comment.length() > fit)
                    {
                        comment = comment.substring(0, fit - 3) + "...";
                    }
                    List commentRow = new ArrayList();
                    com.c.m commentCell = createPage(titleFont, 0, true);
                    commentCell.a(comment);
                    commentRow.add(commentCell);
                    titleRows.add(commentRow);
                }
                List pageRow = new ArrayList();
                com.c.m pageCell = createPage(labelFont, 2, true);
                pageCell.a(String.format(context.getString(StringIds.pageNumberFormat), Integer.valueOf(pageIndex + 1),
                        Integer.valueOf(photoGroups.getPageCount())));
                pageRow.add(pageCell);
                titleRows.add(pageRow);
                titleTable.a(titleRows);
                titleTable.a(-0.4D);
                // The title table is right-aligned against the map column: its left edge sits 178
                // units plus the map width and gap left of the right edge.
                titleTable.a((double) (lineSpacing - sizeAuthorBlock - maxLineWidth - pageCount), (double) fontSize);
                titleTable.a(0, pageCount);
                titleTable.a(page);
                drawHeaderTable(page, headerBottom);

                ReportFile[] layouts = photoGroups.getPageLayouts(pageIndex);
                double mapHeight = 0.0D;
                // Only the first layout is drawn; its width is scaled to exactly the 264-unit map
                // block, and its height then sets where the photo table ends.
                if (layouts != null && layouts[0] != null)
                {
                    String countLabel = context.getString(StringIds.layoutCountLabel);
                    String descriptionLabel = context.getString(StringIds.layoutDescriptionLabel);
                    BufferedInputStream mapStream = new BufferedInputStream(new FileInputStream(layouts[0].file));
                    com.c.s map = new com.c.s(pdfDocument, mapStream, 1);
                    map.a(sizeAuthorBlock / map.a());
                    mapHeight = map.b();
                    map.a(lineSpacing - sizeAuthorBlock, fontSize);
                    map.a(page);
                    // The frame is drawn 4% shorter than the map image.
                    new com.c.f(lineSpacing - sizeAuthorBlock, fontSize, sizeAuthorBlock, mapHeight - 0.04D * mapHeight).a(page);
                    FileUtils.closeQuietly(mapStream);
                    String caption = layouts[0].type + " ("
                            + countLabel + " " + String.valueOf(layouts[0].count) + " /"
                            + descriptionLabel + " " + layouts[0].description + ")";
                    ag captionLine = new ag(labelFont, caption);
                    captionLine.a(lineSpacing - sizeAuthorBlock, fontSize + mapHeight + labelFont.c());
                    captionLine.a(page);
                }

                // tableBottom is the lower edge of the map and its caption; the photo table is
                // placed so that it ends there, growing upward by one row per photo plus the
                // header.
                double tableBottom = mapHeight + fontSize + labelFont.c();
                ae photoTable = new ae(labelFont, labelFont);
                List tableRows = new ArrayList();
                List headerRow = new ArrayList();
                String coordinateFormat = preferences.getString("format_coordinate", "");
                // UTM and MGRS use one coordinate column; the header and the column widths below
                // must follow the same choice as buildPhotoRows, or rows get more cells than
                // widths.
                int gridFormat = !coordinateFormat.equals("UTM") && !coordinateFormat.equals("MGRS") ? 0 : 1;
                headerRow.add(createPage(labelFont, 1, false));
                com.c.m numberHeader = createPage(labelFont, 1, false);
                numberHeader.a(context.getString(StringIds.columnNumber));
                headerRow.add(numberHeader);
                com.c.m statusHeader = createPage(labelFont, 1, false);
                statusHeader.a(context.getString(StringIds.columnStatus));
                headerRow.add(statusHeader);
                com.c.m nameHeader = createPage(labelFont, 1, false);
                nameHeader.a(context.getString(StringIds.columnName));
                headerRow.add(nameHeader);
                if (gridFormat == 0)
                {
                    com.c.m latitudeHeader = createPage(labelFont, 1, false);
                    latitudeHeader.a(ReportHelper.chopLastChar(context.getString(StringIds.columnLatitude)));
                    headerRow.add(latitudeHeader);
                    com.c.m longitudeHeader = createPage(labelFont, 1, false);
                    longitudeHeader.a(ReportHelper.chopLastChar(context.getString(StringIds.columnLongitude)));
                    headerRow.add(longitudeHeader);
                } else
                {
                    com.c.m coordinatesHeader = createPage(labelFont, 1, false);
                    coordinatesHeader.a(coordinateFormat);
                    headerRow.add(coordinatesHeader);
                }
                com.c.m altitudeHeader = createPage(labelFont, 1, false);
                altitudeHeader.a(ReportHelper.chopLastChar(context.getString(StringIds.columnAltitude)));
                headerRow.add(altitudeHeader);
                com.c.m azimuthHeader = createPage(labelFont, 1, false);
                azimuthHeader.a(ReportHelper.chopLastChar(context.getString(StringIds.columnAzimuth)));
                headerRow.add(azimuthHeader);
                com.c.m pitchHeader = createPage(labelFont, 1, false);
                pitchHeader.a(ReportHelper.chopLastChar(context.getString(StringIds.columnPitch)));
                headerRow.add(pitchHeader);
                com.c.m rollHeader = createPage(labelFont, 1, false);
                rollHeader.a(ReportHelper.chopLastChar(context.getString(StringIds.columnRoll)));
                headerRow.add(rollHeader);
                com.c.m horizontalHeader = createPage(labelFont, 1, false);
                horizontalHeader.a(context.getString(StringIds.columnHorizontalAngle));
                headerRow.add(horizontalHeader);
                com.c.m verticalHeader = createPage(labelFont, 1, false);
                verticalHeader.a(context.getString(StringIds.columnVerticalAngle));
                headerRow.add(verticalHeader);
                com.c.m photoHeader = createPage(labelFont, 1, false);
                photoHeader.a(context.getString(StringIds.columnPhoto));
                headerRow.add(photoHeader);
                tableRows.add(headerRow);
                tableRows.addAll(buildPhotoRows(pageIndex, photoCount));
                double tableHeight = (photoCount + 1) * (labelFont.c() + labelFont.b());
                photoTable.a(tableRows);
                photoTable.b(1.0D);
                photoTable.a((double) pageNumber, tableBottom - tableHeight);
                String columnFormat = preferences.getString("format_coordinate", "");
                int singleCoordinateColumn = !columnFormat.equals("UTM") && !columnFormat.equals("MGRS") ? 0 : 1;
                // Widths total 619 in both layouts: grid formats get one 152 column and four 28
                // columns after three 45 columns, others two 76 columns, three 45 columns and four
                // 28 columns.
                photoTable.a(0, 14D);
                photoTable.a(1, 14D);
                photoTable.a(2, 17D);
                photoTable.a(3, 68D);
                if (singleCoordinateColumn != 0)
                {
                    photoTable.a(4, 152D);
                    photoTable.a(5, 45D);
                    photoTable.a(6, 45D);
                    photoTable.a(7, 45D);
                    photoTable.a(8, 28D);
                    photoTable.a(9, 28D);
                    photoTable.a(10, 28D);
                    photoTable.a(11, 28D);
                } else
                {
                    photoTable.a(4, 76D);
                    photoTable.a(5, 76D);
                    photoTable.a(6, 45D);
                    photoTable.a(7, 45D);
                    photoTable.a(8, 45D);
                    photoTable.a(9, 28D);
                    photoTable.a(10, 28D);
                    photoTable.a(11, 28D);
                    photoTable.a(12, 28D);
                }
                photoTable.a(page);
                // Icons are drawn after the table so they sit on top of the empty first and third
                // cells of each row.
                drawMarkerIcons(photoCount, tableBottom - tableHeight, page);
                drawStatusIcons(pageIndex, photoCount, page, tableBottom - tableHeight);
                // The grid starts one gap below the table, and the notes block starts at the y the
                // grid returns.
                drawPhotoComments(drawPhotoGrid(page, photoCount, pageIndex, tableBottom + maxLineWidth), page, pageIndex, photoCount);

                ae footerTable = new ae(bodyFont, bodyFont);
                List footerRows = new ArrayList();
                List footerRow = new ArrayList();
                com.c.m fileSpacer = createPage(labelFont, 1, false);
                // The spacer cells hide one border edge and the text cells another, so the footer
                // reads as three separated text runs.
                fileSpacer.g.d = false;
                footerRow.add(fileSpacer);
                com.c.m fileCell = createPage(labelFont, 0, false);
                fileCell.g.c = false;
                String reportFileName = photoGroups.getFileName();
                String fileLabel = context.getString(StringIds.fileNameLabel);
                if (reportFileName == null)
                {
                    reportFileName = "";
                }
                fileCell.a(fileLabel + reportFileName);
                footerRow.add(fileCell);
                com.c.m infoSpacer = createPage(labelFont, 1, false);
                infoSpacer.g.d = false;
                footerRow.add(infoSpacer);
                com.c.m infoCell = createPage(labelFont, 0, false);
                infoCell.g.c = false;
                String projectLabel = context.getString(StringIds.projectLabel);
                String dateRangeLabel = context.getString(StringIds.dateRangeLabel);
                String areaLabel = context.getString(StringIds.areaLabel);
                String dateRange = getDateRange();
                String area = getArea();
                StringBuilder info = new StringBuilder();
                info.append(projectLabel + " " + photoGroups.getProjectName());
                info.append("; " + dateRangeLabel + " " + dateRange);
                if (!area.equals(""))
                {
                    info.append("; " + areaLabel + " " + area);
                }
                infoCell.a(info.toString());
                footerRow.add(infoCell);
                com.c.m dateSpacer = createPage(labelFont, 1, false);
                dateSpacer.g.d = false;
                footerRow.add(dateSpacer);
                String currentDateTime = ReportHelper.getCurrentDateTime();
                com.c.m dateCell = createPage(labelFont, 0, false);
                dateCell.g.c = false;
                dateCell.a(currentDateTime);
                footerRow.add(dateCell);
                footerRows.add(footerRow);
                footerTable.a(footerRows);
                footerTable.a();
                footerTable.b(0.0D);
                footerTable.a((double) pageNumber, lineHeight - bodyFont.c());
                footerTable.a(0, 2D);
                footerTable.a(1, 122D);
                footerTable.a(2, 2D);
                // The middle footer cell takes whatever is left after the 122 and 80 cells and
                // three 2-unit spacers (6 in total), so the row spans textColumn.
                footerTable.a(3, textColumn - 122 - 80 - 6);
                footerTable.a(4, 2D);
                footerTable.a(5, 80D);
                footerTable.a(page);

                String pageTitle = photoGroups.getReportName() + String.format(" (%d/%d)",
                        Integer.valueOf(pageIndex + 1), Integer.valueOf(photoGroups.getPageCount()));
                String description = getReportDescription();
                String deviceInfo = ReportHelper.getDeviceInfo(context.getResources());
                ae titleLine = new ae(bodyFont, bodyFont);
                List lineRows = new ArrayList();
                List lineRow = new ArrayList();
                com.c.m titleCell = createPage(labelFont, 0, true);
                titleCell.a(pageTitle + "; " + description);
                lineRow.add(titleCell);
                com.c.m deviceCell = createPage(labelFont, 2, true);
                deviceCell.a(deviceInfo);
                lineRow.add(deviceCell);
                lineRows.add(lineRow);
                titleLine.a(lineRows);
                titleLine.a();
                titleLine.b(0.0D);
                titleLine.a((double) pageNumber, (double) lineHeight);
                // The title cell is sized to its own text and the device cell gets the remaining
                // width, keeping the device info right-aligned.
                double titleWidth = titleLine.a(0).b();
                titleLine.a(0, titleWidth);
                titleLine.a(1, textColumn - titleWidth);
                titleLine.a(page);
                progress += progressStep;
                progressDialog.setProgress((int) progress);
            }
            pdfDocument.c();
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
            // The stream is closed on every path before a failed file is deleted, so no
            // half-written PDF is returned.
            FileUtils.closeQuietly(stream);
        }
        if (failed)
        {
            file.delete();
            file = null;
        }
        progressDialog.setProgress(100);
        return file;
    }

}
