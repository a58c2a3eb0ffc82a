/*
 * Writes a multi-page portrait PDF report of geotagged photos to a file in the app cache.
 * buildReportFile first sets the inherited layout fields (left x, right edge, gaps, box sizes).
 * For each page it then draws a header logo or text, an info table beside a page header table, a
 * photo details table overlaid with color markers and location-source icons, optional attached
 * images, a photo grid, a notes box and two footer tables. The helpers all read photoGroups and
 * marginTop (photos per page). labelFont and titleFont sizes are changed temporarily and put back,
 * so later drawing sees the normal sizes. On any failure the partial file is deleted and null is
 * returned.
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
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;

/**
 * Portrait report layout built on PdfReportBase; every size below is in PDF points, and the
 * inherited fields are reused as layout values rather than what their names say.
 */
public final class PdfReportTask2 extends PdfReportBase
{
	/**
	 * Only forwards its arguments; all layout fields are assigned later in buildReportFile.
	 */
	public PdfReportTask2(Context context, ProgressDialog dialog, int type) {
		super(context, dialog, type);
	}

	// Table with the report title, the page number and the list of photos on the page.
	private int layoutHeaderTable(PdfContext context, int width, int columnsnum) {
		final Table table = new Table(labelFont, labelFont);
		
		final List<List<TableCell>> rows = new ArrayList<List<TableCell>>();
		
		final String title = photoGroups.getTitle();
		if(title != null && title.length() > 0){
			// The title is measured against this.pageCount (204), which is also the table's total
			// column width. If it overflows, fit - 2 characters are kept and "..." is appended;
			// for example fit 30 keeps 28 characters plus the ellipsis.
			final int fit = this.titleFont.fitLength(title, this.pageCount);
			String text = title;
			if(title.length() > fit){
				text = title.substring(0, fit - 2) + "...";
			}
			List<TableCell> row = new ArrayList<TableCell>();
			// Every row has three cells, so the table keeps a constant column count even where
			// only the first cell has text.
			final TableCell firstCell = this.createPage(titleFont, 0, true);
			firstCell.setText(text);
			firstCell.setBold();
			row.add(firstCell);
			row.add(this.createPage(titleFont, 1, true));
			row.add(this.createPage(titleFont, 1, true));
			rows.add(row);
		}

		List<TableCell> row = new ArrayList<TableCell>();
		TableCell cell = this.createPage(labelFont, 2, true);
		// The page index is zero-based, so the format gets index + 1 and the total page count,
		// giving for example "2" and "5" on the second of five pages.
		cell.setText(String.format(this.context.getString(StringIds.pageNumberFormat), width + 1, photoGroups.getPageCount()));
		cell.setBold();
		row.add(cell);
		row.add(this.createPage(labelFont, 1, true));
		row.add(this.createPage(labelFont, 1, true));
		rows.add(row);
		
		for(int i=0; i<columnsnum; i++){
			row = new ArrayList<TableCell>();
			final GeoPhoto photo = photoGroups.getPhoto(width, i);
			// Running photo number across the report: page index × photos per page + position + 1.
			// For example, with 6 photos per page, the first photo on the second page (index 1) is
			// 1×6+0+1 = 7.
			final int c = (width * marginTop) + i + 1;
			
			cell = this.createPage(bodyFont, 0, true);
			cell.setText(String.valueOf(c));
			row.add(cell);

			cell = this.createPage(bodyFont, 0, true);
			String photoName = photo.name;
			// 107 is the width of column 1 below, so a name is cut to what fits its own column.
			int fit = bodyFont.fitLength(photoName, 107f);
			if(photoName.length() > fit)
				photoName = photoName.substring(0,fit-2) + "...";
			cell.setText(photoName);
			row.add(cell);

			cell = this.createPage(bodyFont, 2, true);
			cell.setText(photo.dateTime);
			row.add(cell);

			rows.add(row);
		}
		
		table.setData(rows);
		// The x position is the right edge (lineSpacing) minus 204, and the column widths
		// 19+107+78 add up to 204. The table therefore ends exactly at the right margin, at the
		// same top y (fontSize) as the header logo.
		table.setCellPadding(-0.4d);
		table.setPosition((double)(lineSpacing - this.pageCount), (double)fontSize);
		table.setColumnWidth(0, 19f);
		table.setColumnWidth(1, 107f);
		table.setColumnWidth(2, 78f);
		
		Point result = table.draw(context);
		
		// Returns the table bottom plus the standard 9-point gap; buildReportFile takes the larger
		// of this and the info table's bottom before drawing the details table.
		return (int)result.getY() + maxLineWidth;
	}
	
	// Lays out the photos of the page in a grid and returns the y below it.
	private int drawPhotoGrid(PdfContext pdf, int gg, int width, int position) throws IOException{
		int finaly = 0;
		double depth = 0d;
		double t = 0d;
		double e = pageNumber;
		double g = position;
		// l is the height left for the grid. That is the bottom line (lineHeight) minus the footer
		// text height, two gaps, the notes box height (rotation) and the starting y.
		double l = this.lineHeight - this.bodyFont.getTextHeight() - maxLineWidth * 2 - rotation - g;
		
		// Picks the grid shape from photos per page: 1 gives a full-width cell; 2 gives two
		// half-width cells side by side; 4 gives a 2×2 grid; 6 gives three columns in two rows.
		// finaly is the count of cells after which drawing wraps to the second row, and -1 never
		// wraps. Any other count leaves cell width and height at 0.
		switch(marginTop){
		case 1:
			depth = textColumn;
			finaly = -1;
			t = l;
			break;
		case 2:
			depth = (textColumn - maxLineWidth) / 2;
			finaly = -1;
			t = l;
			break;
		case 4:
			depth = (textColumn - maxLineWidth) / 2;
			finaly = 2;
			t = (l - maxLineWidth) / 2d;
			break;
		case 6:
			// Three columns share the content width minus two gaps; for example a width of 300
			// gives (300-18)/3 = 94 per cell.
			depth = (textColumn - maxLineWidth * 2) / 3;
			finaly = 3;
			t = (l - maxLineWidth) / 2d;
			break;
		default:
			finaly = -1;
			break;
		}

		for(int i = 0; i < gg; i++){
			final int[] color = this.colorComponents(i);
			final double u = this.bodyFont.getTextHeight();

			//frames
			final double barHeightBottom = u * 1.5;
			final double barWidthRight = depth - barHeightBottom;
			
			final GeoPhoto photo = photoGroups.getPhoto(width, i);
			final int photoNumber = (width * marginTop) + i + 1;
			final RectShape frameShape = new RectShape();
			frameShape.setPosition(e, g);
			frameShape.setSize(depth, t);
			frameShape.draw(pdf);
			final String tr = String.valueOf(photoNumber);
			
			//RenderMode
			if(this.reportType == 0 || this.reportType == 1){
				final double photoHeight = t - u;
				drawPhoto(photo, pdf, depth, photoHeight, e, g);
				
				//bottom bar
				final RectShape bottomBar = new RectShape();
				bottomBar.setSize(u / 2d, u);
				// The small bar is drawn twice, once outlined and then filled, so it keeps a thin
				// border in the photo's color.
				bottomBar.setPosition(e, g + t - u);
				bottomBar.setColorRgb(color);
				bottomBar.setThinLine();
				bottomBar.draw(pdf);
				bottomBar.setFilled();
				bottomBar.draw(pdf);
				
				//right bar
				final RectShape rightBar = new RectShape();
				rightBar.setSize(u, u);
				rightBar.setColorRgb(color);
				rightBar.setThinLine();
				rightBar.setPosition(e + (u / 2), g + t - u);
				rightBar.draw(pdf);
				final RectShape fieldShape = new RectShape();
				fieldShape.setSize(barWidthRight, u);
				fieldShape.setColorRgb(color);
				fieldShape.setThinLine();
				// The comment field starts 1.5 text heights in (the bar plus the square) and takes
				// the rest of the cell width, barWidthRight.
				fieldShape.setPosition(e + barHeightBottom , g + t - u);
				fieldShape.draw(pdf);
				
				//label
				final FontMetrics fontMetrics = (tr.length() < 3) ? this.bodyFont : this.labelFont;
				final TextBlock numberBlock = new TextBlock(fontMetrics, tr);
				numberBlock.setPosition(e + (u - fontMetrics.measureWidth(tr) / 2), g + t - (u - fontMetrics.getLineHeight()) / 2 - fontMetrics.getDescent());
				numberBlock.render(pdf);
				
				//comment
				final String custom = photo.comment;
				if(custom != null){
					// labelFont is shared with the tables, so its size is saved here, set to 5 for
					// the comment, and restored after drawing.
					final double labelHeight = labelFont.getFontSize(); 
					labelFont.setFontSize(5d);
					final PdfTextBlock commentBlock = new PdfTextBlock(labelFont);
					commentBlock.setWrapping(false);
					commentBlock.setSize(barWidthRight - 4d, u);
					commentBlock.setPosition(e + barHeightBottom + 2d, g + t - u - commentBlock.padding);
					int cut = labelFont.fitLength(custom, barWidthRight - 4d);
					
					// A comment that overflows one line is split in two. The first line holds
					// exactly what fits, and the remainder is cut with "..." if it also overflows;
					// anything beyond two lines is dropped.
					if(cut < custom.length()){
						String part1 = custom.substring(0,cut);
						String part2 = custom.substring(cut);
						cut = labelFont.fitLength(part2, barWidthRight - 4d);
						if(cut < part2.length())
							part2 = part2.substring(0,cut-2) + "...";
						TextBlock tblock = new TextBlock(labelFont, part1);
						tblock.setText(part1);
						
						PdfTextLines lines = new PdfTextLines();
						lines.clear();
						lines.add(tblock);
						commentBlock.addLines(lines);
						
						tblock = new TextBlock(labelFont, part2);
						tblock.setText(part2);
						lines = new PdfTextLines();
						lines.clear();
						lines.add(tblock);
						
						commentBlock.addLines(lines);
					}else{
						TextBlock tblock = new TextBlock(labelFont, custom);
						PdfTextLines lines = new PdfTextLines();
						lines.clear();
						lines.add(tblock);
						commentBlock.addLines(lines);
					}
					commentBlock.draw(pdf);
					labelFont.setFontSize(labelHeight);
				}
			}else if(this.reportType == 3){
				drawPhoto(photo, pdf, depth, t, e, g);
				final PolygonShape marker = new PolygonShape();
				marker.addPoint(new Point(e, g));
				marker.addPoint(new Point(e + 23, g));
				marker.addPoint(new Point(e, g + 23));
				marker.closePath();
				marker.setColorRgb(color);
				marker.setFilled();
				marker.draw(pdf);
				
				final TextBlock numberBlock = new TextBlock(this.labelFont, tr);
				// The number is centered horizontally on the triangle's centroid x, (3e+23)/3, and
				// placed at the centroid y.
				numberBlock.setPosition((e + e + 23 + e) / 3 - this.labelFont.measureWidth(tr) / 2, (g + g + g + 23) / 3);
				numberBlock.render(pdf);
			}
			// Moves right by one cell plus the 9-point gap; once finaly cells are placed, x
			// returns to the left edge and y drops by one cell height plus the gap.
			e = maxLineWidth + depth + e;
			
			if(i + 1 == finaly){
				e = pageNumber;
				g += t + maxLineWidth;
			}
		}
		// The returned y depends only on the available height, not on how many photos were drawn,
		// so the notes box always sits at the same place.
		return (int)(position + l + maxLineWidth); 
	}

	/**
	 * Builds one row per photo, in column order: marker blank, number, source-icon blank,
	 * coordinates (one cell for UTM/MGRS, otherwise two), altitude, three orientation cells,
	 * horizontal angle, vertical angle and notes blank. That gives 11 or 12 cells to match the
	 * width setup in buildReportFile.
	 */
	private Collection<List<TableCell>> buildPhotoDetailRows(int index, int gg) {
		final String units = PreferenceManager.getDefaultSharedPreferences(this.context).getString("meter_or_inch", App.units);
		// Metric output is chosen only when the stored preference equals App.units, which is also
		// the default when nothing is stored.
		final boolean isMeters = units.equals(App.units);
		final String format = this.preferences.getString("format_coordinate", "");
		final boolean isUTMExist = format.equals("UTM") || format.equals("MGRS");
		
		final List<List<TableCell>> rows = new ArrayList<List<TableCell>>();
		for(int i=0; i<gg; i++){
			final List<TableCell> row = new ArrayList<TableCell>();
			final GeoPhoto photo = this.photoGroups.getPhoto(index, i);
			final int photoNumber = (index * marginTop) + i + 1;
			TableCell cel = null;
			
			row.add(this.createPage(labelFont, 1, false));
			
			cel = this.createPage(labelFont, 1, false);
			cel.setText(String.valueOf(photoNumber));
			row.add(cel);
			
			row.add(this.createPage(labelFont, 1, false));
			
			float accuracy = photo.acc;
			final String unit;
			
			if(isMeters) unit = this.context.getString(StringIds.unitMeters);
			else{
				unit = this.context.getString(StringIds.unitFeet);
				// Converts meters to feet; an accuracy of 5 m becomes 16.4 ft and prints as "±16"
				// followed by the unit string.
				accuracy *= 3.2808399f;
			}
			
			final String accuracyString = "\u00B1%.0f" + unit;
			
			// A user-set location (uLat/uLon) is shown in preference to the device fix, and it is
			// printed without accuracy. Both device values being 0 counts as no fix and yields
			// empty cells, one or two depending on the coordinate format.
			if(photo.uLat == 0d && photo.uLon == 0d)
			{
				if(photo.lat == 0d && photo.lon == 0d)
				{
					for (int k = 0, count = isUTMExist ? 1 : 2; k < count; k++) {
						row.add(this.createPage(labelFont, 1, false));
					}
				}
				else
				{
					// This first cell gets both latitude and longitude from formatCoordinates; in
					// UTM/MGRS mode it is the only coordinate cell.
					final String latitude = GeoUtils.formatCoordinates(photo.lat,photo.lon);
					String ltr = latitude;
					
					//add acc to latitude
					if(accuracy > 0f)
						ltr += String.format(accuracyString, accuracy);
					
					cel = this.createPage(labelFont, 1, false);
					cel.setText(ltr);
					row.add(cel);
					
					if(!isUTMExist){
						final double longitude = photo.lon;
						ltr = GeoUtils.formatLongitude(longitude);
						
						//add acc to longitude
						if(accuracy > 0f)
							ltr += String.format(accuracyString, accuracy);
						cel = this.createPage(labelFont, 1, false);
						cel.setText(ltr);
						row.add(cel);
					}
				}
			}
			else{
				final String latitude = GeoUtils.formatCoordinates(photo.uLat,photo.uLon);
				cel = this.createPage(labelFont, 1, false);
				cel.setText(latitude);
				row.add(cel);
				
				if(!isUTMExist){
					final double longitude = photo.uLon;
					final String ltr = GeoUtils.formatLongitude(longitude);
					cel = this.createPage(labelFont, 1, false);
					cel.setText(ltr);
					row.add(cel);
				}
			}

			if(!Double.isNaN(photo.alt))
			{
				double altitude = photo.alt;
				if(!isMeters)
					altitude *= 3.2808399200439453d;
				
				// The altitude is truncated to whole units by the int cast, so 123.9 m prints as
				// "123" plus the unit. With accuracy the result looks like 123 plus the unit plus
				// "±5", with no unit after the accuracy.
				String ltr = String.format("%d%s", (int)altitude, unit) ;
				
				//add alt acc
				if(accuracy > 0f)
					ltr = String.format("%d%s\u00B1%.0f", (int)altitude, unit, accuracy);
				cel = this.createPage(labelFont, 1, false);
				cel.setText(ltr);
				row.add(cel);
			}
			else{
				row.add(this.createPage(labelFont, 1, false));
			}

			int photoBearing = 0;
			if(photo.or != null){
				final float[] orientations = photo.or;
				final float[] orientationsAccuracy = photo.orAcc;
				int l = orientations.length;
				for(int q=0; q<l; q++){
					String ltr;
					// When a user location exists, the first orientation value is replaced by the
					// user azimuth uAz. The remaining values get "±" with the accuracy rounded up,
					// but only when orAcc has a matching entry.
					if(q == 0 && (photo.uLat != 0d || photo.uLon != 0d)){
						ltr = String.format("%d\u00B0", (int)Math.round(photo.uAz));
					}
					else if(orientationsAccuracy == null || q >= orientationsAccuracy.length)
					{
						ltr = String.format("%d\u00B0", (int)Math.round(orientations[q]));
					}else{
						ltr = String.format("%d\u00B0\u00B1%d", (int)Math.round(orientations[q]), (int)Math.ceil(photo.orAcc[q]));
					}

					cel = this.createPage(labelFont, 1, false);
					cel.setText(ltr);
					row.add(cel);
					
					photoBearing++;
				}
			}
			// Pads the orientation cells to three so every row keeps the same column count. When
			// there are no orientation values at all, the first padded cell still shows the user
			// azimuth if a user location exists.
			for(int q = photoBearing;q<3;q++){
				String ltr = null;
				if(q ==0 && (photo.uLat != 0d || photo.uLon != 0d)){
					ltr = String.format("%d\u00B0", (int)Math.round(photo.uAz));
					cel = this.createPage(labelFont, 1, false);
					cel.setText(ltr);
					row.add(cel);
				}
				else{
					cel = this.createPage(labelFont, 1, false);
					cel.setText("");
					row.add(cel);
				}
			}
			
			// The horizontal and vertical view angles are rounded to whole degrees and shown with
			// a degree sign.
			String ltr = String.valueOf(Math.round(photo.hva));
			if(ltr.length() > 0){
				ltr = String.format("%s\u00B0", ltr);
				cel = this.createPage(labelFont, 1, false);
				cel.setText(ltr);
				row.add(cel);
			}
			else
				row.add(this.createPage(labelFont, 1, false));
			
			ltr = String.valueOf(Math.round(photo.vva));
			if(ltr.length() > 0){
				ltr = String.format("%s\u00B0", ltr);
				cel = this.createPage(labelFont, 1, false);
				cel.setText(ltr);
				row.add(cel);
			}
			else
				row.add(this.createPage(labelFont, 1, false));
			
			row.add(this.createPage(labelFont, 1, false));
			
			rows.add(row);
		}
		return rows;
	}
	
	// Colored squares in the first column of the details table, one per photo.
	private void drawMarkers(int count, int y, PdfContext context){
		// h is one details-table row (label text height + 2), and the first square starts one row
		// down to skip the header row. (h-9)/2 centers the 9-point square vertically, and x = left
		// + 2 centers it in the 13-point column 0.
		final double h = this.labelFont.getTextHeight() + 2d;
		double f = y + h + (h - 9) / 2;
		final int xstart = pageNumber + 2;
		
		for(int i =0; i<count; i++)
		{
			final int[] color = colorComponents(i);
			final RectShape boundary = new RectShape();
			boundary.setPosition(xstart, f);
			boundary.setSize(9d, 9d);
			boundary.setColorRgb(color);
			boundary.setFilled();
			boundary.draw(context);
			f += (double)h;
		}
	}
	
	// Icon showing the source of each photo's location.
	private void drawStatusIcons(int index, int gg, PdfContext context, int y) throws IOException {
		final double iconHeight = 2d + labelFont.getTextHeight();
		
		double y2 = y + iconHeight;
		// Column 2 starts after columns 0 and 1 (13 + 14 points) and is 20 points wide; each icon
		// is centered in it and in its row, starting one row below the header.
		final double x2 = pageNumber + 13 + 14;
		
		for(int i =0; i<gg; i++)
		{
			final GeoPhoto photo = photoGroups.getPhoto(index, i);
			final double uLat = photo.uLat;
			final double uLon = photo.uLon;
			
			// Icon priority is: valid user location, then a satellite count above zero, then a
			// valid device location, and otherwise the no-location icon.
			final boolean isb = GeoUtils.isValidLocation(uLat, uLon);
			
			if(isb)
			{
				final InputStream stream = App.openRawResource2(DrawableIds.iconUserLocation);
				// Format code 2 is the same code buildReportFile uses for PNG; icons are drawn at
				// 0.3 scale.
				final PdfImage image = new PdfImage(this.pdfDocument, stream, 2);
				image.setScale(0.3);
				
				double h = image.getHeight();

				image.setPosition(x2 + (20d-image.getWidth()) / 2d, y2 + (iconHeight-h) / 2d);
				image.draw(context);

				y2 += iconHeight;
				continue;
			}
			
			InputStream stream;

			int resBe = DrawableIds.iconLocation;
			
			if(photo.sat > 0)
				resBe = DrawableIds.iconSatelliteLocation;
			else if(GeoUtils.isValidLocation(photo.lat, photo.lon))
				resBe = DrawableIds.iconCoarseLocation;
			else
				resBe = DrawableIds.iconNoLocation;
					
			stream = App.openRawResource2(resBe);
			PdfImage image = new PdfImage(this.pdfDocument, stream, 2);
			image.setScale(0.3);
			
			double wi = image.getHeight();
			
			image.setPosition(x2 + (20d-image.getWidth()) / 2d, y2 + (iconHeight-wi) / 2d);
			image.draw(context);
			y2 += iconHeight;
		}
	}

	// Scales the photo to the cell (cropping when needed) and draws it through a temporary JPEG file.
	private void drawPhoto(GeoPhoto photo, PdfContext context, double width1, double height1, double x, double y) throws IOException
	{
		// The one cached file img.jpg is rewritten for every photo and deleted after each draw, so
		// photos must be drawn one at a time.
		final File location = new File(this.context.getCacheDir(), "img.jpg"); 
		Mat d_image = ReportHelper.loadOrientedImage(photo);
		
		// The image is prepared at 4 pixels per point and drawn at scale 0.25. For example a
		// 100×80-point cell gets a 400×320-pixel bitmap.
		final double scaledWidth = width1 * 4;
		final double scaledHeight = height1 * 4;
		
		final double p1 = scaledWidth / d_image.cols();
		final double p2 = scaledHeight / d_image.rows();
		
		final double dimx = d_image.cols();
		final double dimy = d_image.rows();
		
		// Portrait images are scaled to the cell height and centered horizontally, so they are
		// never cropped.
		if(dimx < dimy)
		{
			final Mat result = new Mat();
			Imgproc.resize(d_image, result, new Size(), p2,p2);
			
			Imgcodecs.imwrite(location.getAbsolutePath(), result);
			final InputStream stream = new BufferedInputStream(new FileInputStream(location));
			
			final PdfImage pdfImage = new PdfImage(this.pdfDocument, stream, 1);
			pdfImage.setScale(0.25d);
			pdfImage.setPosition(x + (width1 - result.cols() * 0.25d) / 2d, y);
			pdfImage.draw(context);

			d_image.release();
			result.release();
			FileUtils.closeQuietly(stream);
			location.delete();
		}
		else if(dimx >= dimy)
		{
			// Outside the 2-per-page layout, landscape images fill the cell completely and the
			// overflow is cropped evenly from both sides. For example a 4000×3000 image in a
			// 400×200-pixel target gives p1 0.1 and p2 about 0.067; it is scaled to 400×300, then
			// rows 50 to 250 are kept.
			if(marginTop != 2)
			{
				final Mat result = new Mat();
				if(p1 > p2)
				{
					Imgproc.resize(d_image, result, new Size(), p1,p1);
					d_image.release();
					
					final int t = (int)((result.rows() - scaledHeight) / 2d);
					
					d_image = result.submat(t, t + (int)scaledHeight, 0, result.cols());
				}
				else if(p2 > p1)
				{
					Imgproc.resize(d_image, result, new Size(), p2,p2);
					d_image.release();
					
					final int t = (int)((result.cols() - scaledWidth) / 2D);
					
					d_image = result.submat(0, result.rows(), t, t + (int)scaledWidth);
				}
				Imgcodecs.imwrite(location.getAbsolutePath(), d_image);
				
				final InputStream fis = new BufferedInputStream(new FileInputStream(location));
				final PdfImage pdfImage = new PdfImage(this.pdfDocument, fis, 1);
				pdfImage.setScale(0.25D);
				pdfImage.setPosition(x, y);
				pdfImage.draw(context);
				
				// Mats hold native memory, so each branch releases them explicitly once the JPEG
				// has been written.
				d_image.release();
				result.release();
				fis.close();
				location.delete();
			}
			else
			{
				final Mat result = new Mat();
				Imgproc.resize(d_image, result, new Size(), p1, p1);
				
				Imgcodecs.imwrite(location.getAbsolutePath(), result);
				
				final InputStream fis = new BufferedInputStream(new FileInputStream(location));
				final PdfImage pdfImage = new PdfImage(this.pdfDocument, fis, 1);
				pdfImage.setScale(0.25d);
				pdfImage.setPosition(x, y + (height1 - pdfImage.getHeight()) / 2d);
				pdfImage.draw(context);
				
				d_image.release();
				result.release();
				fis.close();
				location.delete();
			}
		}
		else if(dimx == dimy)
		{
			final Mat results = new Mat();
			Imgproc.resize(d_image, results, new Size(), p2, p2);
		}
		
	}
	
	// Framed text block with the report notes; for report type 3 it also lists the photo comments.
	private void drawCommentsSection(int y1, PdfContext context, int index, int gg) {
		final double y = y1;
		final double x = pageNumber;
		
		final RectShape rectShape = new RectShape();
		rectShape.setSize(textColumn, rotation);
		rectShape.setPosition(x, y);
		rectShape.draw(context);
		
		// labelFont's size is saved before type 3 shrinks it to 7, and restored at the end so the
		// following footer tables use the normal size.
		final double lineHeight = labelFont.getFontSize();
		if(this.reportType == 3){
			labelFont.setFontSize(7d);
		}
		
		ArrayList<String> list = new ArrayList<String>();
		list.add(photoGroups.getNote());
		
		new TextBlock(bodyFont);
		
		if(this.reportType == 3){
			// For type 3, the non-empty photo comments are joined into one paragraph as
			// "[number]text; " entries, using the same running numbers as the grid. This paragraph
			// follows the report note.
			final StringBuilder sb = new StringBuilder();
			for(int i=0; i<gg;i++){
				final GeoPhoto photo = photoGroups.getPhoto(index,i);
				final String s = photo.comment;
				if(s != null && s.length() > 0){
					sb.append("[");
					sb.append(String.valueOf((index * marginTop) + i + 1));
					sb.append("]");
					sb.append(s);
					sb.append("; ");
				}
			}
			final String comments = sb.toString();
			if(comments != null && comments.length() > 0)
				list.add(comments);
		}
		
		final PdfTextBlock textBlock = buildTextBlock(context, list, textColumn, rotation, labelFont);
		textBlock.setPosition(x + 2, y);
		textBlock.draw(context);
		labelFont.setFontSize(lineHeight);
	}
	
	@Override
	public final File buildReportFile(ReportData input) {
		final File CachedPath = new File(this.context.getCacheDir(), "cached.pdf");
		FileOutputStream fos = null;
		boolean failed = false;  
		
		// Progress starts at 34 and each page adds 64/pageCount, so after the last page it reaches
		// 98. With four pages that is 50, 66, 82 and 98.
		this.progressDialog.setProgress(34);
		this.photoGroups = input;
		this.columnWidths = PageSizes.PORTRAIT;
		// Derived layout in points: the page size comes from the first two PageSizes.PORTRAIT
		// entries. pageNumber 42 is the left x and fontSize 14 the top y. lineSpacing is the right
		// edge, lineHeight the bottom line and textColumn the content width. maxLineWidth 9 is the
		// standard gap, width×height the header logo box, pageCount the header table width, scale
		// half the content width minus a gap, and rotation the notes box height.
		this.rowIndex = (int)this.columnWidths[0];
		this.columnIndex = (int)this.columnWidths[1];

		this.pageNumber = 42;
		this.fontSize = 14;
		this.lineSpacing = rowIndex - 14;
		this.lineHeight = columnIndex - 26;
		this.textColumn = lineSpacing - pageNumber;
		this.maxLineWidth = 9;
		this.width = 317;
		this.height = 36;
		this.pageCount = 204;
		this.scale = (textColumn - maxLineWidth) / 2;
		this.rotation = 71;
		
		try {
			fos = new FileOutputStream(CachedPath);
			
			this.pdfDocument = new PdfDocument(fos);
			
			// The title is the report's name (getComment); getFileName holds the author.
			final String documentName = photoGroups.getComment();
			if(!TextUtils.isEmpty(documentName))
				this.pdfDocument.setTitle(documentName);
			
			this.loadFonts();

			final float width = 34f;
			float width2 = width;
			
			this.titleFont.setFontSize(14f);
			this.bodyFont.setFontSize(10f);
			this.labelFont.setFontSize(8f);
			// marginLeft (page count) and marginTop (photos per page) must be set here, before any
			// helper runs, because every photo number and grid shape is computed from them.
			this.marginLeft = photoGroups.getPageCount();
			this.marginTop = photoGroups.getPhotosPerPage();
			final float d = 64 / (float)marginLeft;
			
			for(int index=0; index <marginLeft;index++)
			{
				final int gg = photoGroups.getPhotosOnPage(index);
				int yStart = this.fontSize;
				
				final PdfContext pdf = new PdfContext(this.pdfDocument, this.columnWidths);
				InputStream inputStream = null;
				int fileFormat = 1;
				
				File proof = null;
				{
					// the header is an asset image, a text line or an image file
					final String proof_uri = this.photoGroups.getAddress();
					// The header source is a string: an "assets\\" prefix (7 characters) names an
					// app asset, a "text\\" prefix (5 characters) gives a text line, and anything
					// else is an image file path. It is read and drawn again on every page.
					if(proof_uri.startsWith("assets\\"))
					{
						final String fileName = proof_uri.substring(7);
						inputStream = this.context.getAssets().open(fileName);
					}
					else if(proof_uri.startsWith("text\\"))
					{
						final double titleFontSize = this.titleFont.getFontSize();
						// The header text is drawn at a font size equal to the logo box height
						// (36), with its baseline at 36 + 14 = 50. titleFont's size is then
						// restored.
						this.titleFont.setFontSize((double)this.height);
						
						final TextBlock index1 = new TextBlock(this.titleFont);
						
						final String fe = proof_uri.substring(5);

						if(fe.length() > 0)
						{
							index1.setText(fe);
							index1.setPosition(this.pageNumber, (double)this.height + this.fontSize);
							index1.render(pdf);
						}
						
						this.titleFont.setFontSize(titleFontSize);
					}
					else
					{
						proof = new File(proof_uri);
						final BitmapFactory.Options o = new BitmapFactory.Options();
						// Only the image bounds and MIME type are read here. A file the decoder
						// does not recognise leaves inputStream null, so no header is drawn.
						o.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(proof.getPath(),o);
						
						if(o.outMimeType != null){
							final File logo = new File(App.getMainDir(), "logo.dat");
							logo.delete();
							// A downscaled copy goes to logo.dat in the main directory, which is
							// deleted first; when that succeeds, format code 1 is used for the
							// copy. Otherwise the original file is embedded with a code mapped
							// from its MIME type, and an unlisted type keeps code 1.
							if(this.downscaleImage(proof, logo))
							{
								inputStream = new FileInputStream(logo);
							}
							else
							{
								final String outMimeType = o.outMimeType;
								if(outMimeType.equals("image/jpeg"))
									fileFormat = 1;
								else if(outMimeType.equals("image/png"))
									fileFormat = 2;
								else if(outMimeType.equals("image/bmp"))
									fileFormat = 3;
								inputStream = new FileInputStream(proof);
							}
						}
					}

					
					if(inputStream != null)
					{

						final BufferedInputStream fis = new BufferedInputStream(inputStream);
						
						final PdfImage index1 = new PdfImage(this.pdfDocument, fis, fileFormat);
						
						if(proof != null)
						{
							// A logo file is shrunk to fit the 317×36 box but never enlarged,
							// because the scale is capped at 1. An asset image is always scaled to
							// fit, up or down.
							double scale = Math.min(this.width / index1.getWidth(),this.height / index1.getHeight());
							if(scale >= 1d) scale = 1d;
							index1.setScale(scale);
						}
						else
						{
							index1.setScale(Math.min(this.width / index1.getWidth(), this.height / index1.getHeight()));
						}
						index1.setPosition(this.pageNumber, this.fontSize);
						index1.draw(pdf);
					}
				}
				
				yStart += this.height + this.maxLineWidth;
				{
					final Table table = new Table(this.labelFont, this.labelFont);
					final List<List<TableCell>> rows = new ArrayList<List<TableCell>>();
					TableCell cell = null;
					List<TableCell> row = null;
					
					row = new ArrayList<TableCell>();
					rows.add(row);

					cell = this.createPage(this.bodyFont, 0, true);
					cell.setText( this.context.getString(StringIds.subjectLabel));
					row.add(cell);

					cell = this.createPage(this.bodyFont, 0, true);
					String text = this.photoGroups.getTypeName();
					// 270 matches the width of the info table's second column, so long values are
					// cut to that width with "...".
					int fit = this.bodyFont.fitLength(text, 270d);
					if(text.length() > fit)
						text = text.substring(0,fit - 2) + "...";
					cell.setText(text);
					row.add(cell);

					row = new ArrayList<TableCell>();
					rows.add(row);
					
					cell = this.createPage(this.bodyFont, 0, true);
					cell.setText(this.context.getString(StringIds.respondentLabel));
					row.add(cell);
					
					cell = this.createPage(this.bodyFont, 0, true);
					cell.setText(this.photoGroups.getSubtitle());
					row.add(cell);

					//address
					row = new ArrayList<TableCell>();
					rows.add(row);
					
					cell = this.createPage(this.bodyFont, 0, true);
					final String prefix = this.context.getString(StringIds.addressLabel) + ":";
					cell.setText(prefix);
					row.add(cell);

					cell = this.createPage(this.bodyFont, 0, true);
					String address = this.photoGroups.getTitle();
					int descAddressFitTextLid = this.bodyFont.fitLength(address, 270d);
					if(address.length() > descAddressFitTextLid)
						address = address.substring(0,descAddressFitTextLid-2) + "...";
					cell.setText(address);
					row.add(cell);
	
					table.setData(rows);
					table.setCellPadding(0.0d);
	
					table.setPosition((double)this.pageNumber, (double)yStart);
					table.setColumnWidth(0 ,45f);
					table.setColumnWidth(1, 270f);
						

					Point tb = table.draw(pdf);
					
					int y1 = (int)tb.getY() + this.maxLineWidth;
					// The info table and the header table sit side by side, so the details table
					// starts below whichever is taller.
					y1 = Math.max(y1, this.layoutHeaderTable(pdf, index, gg));
					yStart = y1;
				}
			

				// photo details table
				{
					final Table table = new Table(this.labelFont, this.labelFont);
					final List<List<TableCell>> rows = new ArrayList<List<TableCell>>();
					TableCell cell = null;
					List<TableCell> row;
					
					final String positioningFormat = this.preferences.getString("format_coordinate", "");
					
					final boolean isUTMExist = positioningFormat.equals("UTM") || positioningFormat.equals("MGRS");
					
					row = new ArrayList<TableCell>();
					rows.add(row);
					
					row.add(this.createPage(this.labelFont, 1, false));
					
					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(this.context.getString(StringIds.columnNumber));
					row.add(cell);
					
					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(this.context.getString(StringIds.columnSource));
					row.add(cell);
					
					if(!isUTMExist){
						cell = this.createPage(this.labelFont, 1, false);
						cell.setText(ReportHelper.chopLastChar(this.context.getString(StringIds.latitude)));
						row.add(cell);
						
						cell = this.createPage(this.labelFont, 1, false);
						cell.setText(ReportHelper.chopLastChar(this.context.getString(StringIds.longitude)));
						row.add(cell);

					}
					else{
						cell = this.createPage(this.labelFont, 1, false);
						cell.setText(positioningFormat);
						row.add(cell);
					}
					

					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(ReportHelper.chopLastChar(this.context.getString(StringIds.altitude)));
					row.add(cell);
					
					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(ReportHelper.chopLastChar(this.context.getString(StringIds.azimuth)));
					row.add(cell);
					
					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(ReportHelper.chopLastChar(this.context.getString(StringIds.pitch)));
					row.add(cell);

					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(ReportHelper.chopLastChar(this.context.getString(StringIds.roll)));

					row.add(cell);
					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(this.context.getString(StringIds.horizontalAngle));
					row.add(cell);

					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(this.context.getString(StringIds.verticalAngle));
					row.add(cell);
					
					cell = this.createPage(this.labelFont, 1, false);
					cell.setText(this.context.getString(StringIds.columnNotes));
					row.add(cell);
					
					rows.addAll(this.buildPhotoDetailRows(index, gg));
					
					table.setData(rows);
					table.setBottomMargin(1.0);
					table.setPosition((double)this.pageNumber, (double)yStart);
					
					final String positioningFormat1 = this.preferences.getString("format_coordinate", "");
					final boolean isUTMExist1 = positioningFormat1.equals("UTM") || positioningFormat1.equals("MGRS");
					
					table.setColumnWidth(0, 13f);
					table.setColumnWidth(1, 14f);
					table.setColumnWidth(2, 20f);
					
					// After the fixed columns of 13, 14 and 20 points, the rest of the content
					// width is split into 16 units. The UTM/MGRS weights 6+2+2+2+1+1+1+1 and the
					// two-coordinate weights 3+3+2+2+2+1+1+1+1 both add up to 16, so the table
					// spans the full content width.
					final double lotLength = (textColumn - 13f - 14f - 20f) / 16d;
					if(isUTMExist1)
					{
						table.setColumnWidth(3, lotLength * 6d);
						table.setColumnWidth(4, lotLength * 2d);
						table.setColumnWidth(5, lotLength * 2d);
						table.setColumnWidth(6, lotLength * 2d);
						
						table.setColumnWidth(7, lotLength);
						table.setColumnWidth(8, lotLength);
						table.setColumnWidth(9, lotLength);
						table.setColumnWidth(10, lotLength);
					}
					else
					{
						table.setColumnWidth(3, lotLength * 3d);
					
						table.setColumnWidth(4, lotLength * 3d);
						table.setColumnWidth(5, lotLength * 2d);
						table.setColumnWidth(6, lotLength * 2d);
				
						table.setColumnWidth(7, lotLength * 2d);
						table.setColumnWidth(8, lotLength);
						table.setColumnWidth(9, lotLength);
						table.setColumnWidth(10, lotLength);
						table.setColumnWidth(11, lotLength);
					}

					final Point tb = table.draw(pdf);
					
					// Markers and icons are drawn after the table, at the same start y, so they
					// land on top of the blank columns 0 and 2 left in each row.
					this.drawMarkers(gg, yStart, pdf);
					this.drawStatusIcons(index, gg, pdf, yStart);
					
					yStart = (int)((double)tb.getY() + this.maxLineWidth);
				}
				
				// attached images
				{
					// Attached images are skipped for report type 0. Entry 0 is drawn left-aligned
					// and entry 1 right-aligned, and each is scaled to this.scale points wide.
					if(this.reportType != 0){
						final ReportFile[] files = photoGroups.getPageLayouts(index);
						if(files != null){
							BufferedInputStream fis = null;
							final String s1 = this.context.getString(StringIds.attachmentNumberLabel);
							final String s2 = this.context.getString(StringIds.attachmentInfoLabel);
							double yDesc = 0d;
							if(files[0] != null)
							{
								fis = new BufferedInputStream(new FileInputStream(files[0].file));
								final PdfImage pdfImage = new PdfImage(this.pdfDocument, fis, 1);
								
								final double scale = this.scale / pdfImage.getWidth();
								pdfImage.setScale(scale);
								yDesc = pdfImage.getHeight();
								
								pdfImage.setPosition(this.pageNumber, yStart);
								pdfImage.draw(pdf);
								
								final double yDescInterval = 0.04d;
								// The frame is 96% of the image height, and the caption is placed
								// one label-text height below the image.
								final double yDesc1 = yDesc - yDescInterval * yDesc;
								
								final RectShape rectShape = new RectShape(this.pageNumber, yStart, this.scale, yDesc1);
								rectShape.draw(pdf);
								FileUtils.closeQuietly(fis);
								
								final String s = files[0].type + " (" + s1 + " " + String.valueOf(files[0].count) + " /" + s2 + " " + files[0].description + ")";
								final TextBlock block = new TextBlock(this.labelFont, s);
								block.setPosition(pageNumber, yStart + (double)yDesc + (double)this.labelFont.getTextHeight());
								block.render(pdf);
							}
							if(files[1] != null)
							{
								fis = new BufferedInputStream(new FileInputStream(files[1].file));
								
								final PdfImage index1 = new PdfImage(this.pdfDocument, fis, 1);
								final double scale = this.scale / index1.getWidth();
								index1.setScale(scale);
								yDesc = index1.getHeight();
								index1.setPosition(lineSpacing - this.scale, yStart);
								index1.draw(pdf);
								
								final double yDescInterval = 0.04d;
								final double yBarHeight = yDesc - yDescInterval * yDesc;
								
								final RectShape rectShape = new RectShape(lineSpacing - this.scale, yStart, this.scale, yBarHeight);
								rectShape.draw(pdf);
								FileUtils.closeQuietly(fis);
								
								final String s = files[1].type + " (" + s1 + " " + String.valueOf(files[1].count) + " /" + s2 + " " + files[1].description + ")";
								
								final TextBlock block = new TextBlock(this.labelFont, s);
								block.setPosition(lineSpacing - this.scale, yStart + (double)yDesc + (double)this.labelFont.getTextHeight());
								block.render(pdf);
							}
							// yStart advances by the height of the image drawn last. When both
							// entries are null it still moves by one text height and a gap.
							yStart += yDesc + this.labelFont.getTextHeight() + this.maxLineWidth;
						}
					}
				}
				
				final int lastX = this.drawPhotoGrid(pdf, gg, index, yStart);
				this.drawCommentsSection(lastX, pdf, index, gg);
				
				//photos footer
				{
					final Table table = new Table(this.bodyFont, this.bodyFont);
					final List<List<TableCell>> rows = new ArrayList<List<TableCell>>();
					final List<TableCell> row = new ArrayList<TableCell>();
					TableCell cell = null;
					rows.add(row);

					// The footer row pairs a 2-point cell without a right border with a content
					// cell without a left border, so each pair reads as one cell with a small
					// inset. The widths 2+122+2+(textColumn-208)+2+80 add up to the content width.
					cell = this.createPage(labelFont, 1, false);
					cell.borders.right = false;

					row.add(cell);
					cell = this.createPage(labelFont, 0, false);
					cell.borders.left = false;

					String name = photoGroups.getFileName();
					String prefix = this.context.getString(StringIds.documentNamePrefix);
					if(name == null)
						name = "";
					
					cell.setText(prefix + name);
					row.add(cell);

					cell = this.createPage(labelFont, 1, false);
					cell.borders.right = false;
					
					row.add(cell);
					cell = this.createPage(labelFont, 0, false);
					cell.borders.left = false;
					
					//text
					
					final String create_at = this.context.getString(StringIds.createdLabel);
					final String date_range = this.context.getString(StringIds.periodLabel);
					final String locality = this.context.getString(StringIds.areaLabel);
					
					final String date = getDateRange();
					final String comment = getArea();
					
					final StringBuilder sb = new StringBuilder();
					sb.append(create_at + " " + photoGroups.getCreationDate());
					sb.append("; " + date_range + " "+ date);
					if(!comment.equals(""))
						sb.append("; " + locality +  " " + comment);

					cell.setText(sb.toString());
					row.add(cell);

					cell = this.createPage(labelFont, 1, false);
					cell.borders.right = false;
					
					row.add(cell);
					final String currentTime = ReportHelper.getCurrentDateTime();
					
					cell = this.createPage(labelFont, 0, false);
					cell.borders.left = false;
					cell.setText(currentTime);
					
					row.add(cell);
					
					table.setData(rows);		
					table.autoAdjustColumnWidths();
					table.setBottomMargin(0.0d);
					// The first footer table sits one body text height above the bottom line, and
					// the second is drawn at the bottom line itself.
					table.setPosition((double)pageNumber, this.lineHeight - this.bodyFont.getTextHeight());
					table.setColumnWidth(0, 2.0);
					table.setColumnWidth(1, 122.0);
					table.setColumnWidth(2, 2.0);
					table.setColumnWidth(3, textColumn - 122 - 80 - 6);
					table.setColumnWidth(4, 2.0);
					table.setColumnWidth(5, 80.0);

	
					table.draw(pdf);
					
					final String projectName = photoGroups.getProjectName();
					final String nameLine = projectName +  String.format(" (%d/%d)", index + 1, photoGroups.getPageCount());
					final double currentLine = pageNumber;
					final String projectType = getTypeName();

					//detailed
					final String deviceInfo = ReportHelper.getDeviceInfo(this.context.getResources());
					{
						final Table table1 = new Table(bodyFont, bodyFont);
						final List<List<TableCell>> rows1 = new ArrayList<List<TableCell>>();
						final List<TableCell> row1 = new ArrayList<TableCell>();
						rows1.add(row1);
						
						TableCell cell1 = this.createPage(this.labelFont, 2, true);
						cell1.setText(deviceInfo);

						final double deviceInfoWidth = this.labelFont.measureWidth(deviceInfo);
						// The device info takes its natural width at the right, and the name line
						// gets the rest minus the width of "; " plus the project type. A name line
						// that overflows keeps needFit - 6 characters followed by "....pdf".
						final double data_area = textColumn - deviceInfoWidth;
						
						String s3 = "; " + projectType;
						double descFit = data_area - this.labelFont.measureWidth(s3);
						int needFit = this.labelFont.fitLength(nameLine, descFit);
						
						String descName = nameLine;
						if(nameLine.length() > needFit){
							descName = nameLine.substring(0,needFit - 6) + "....pdf";
						}
						descName += s3;
						
						TableCell cell2 = this.createPage(labelFont, 0, true);
						cell2.setText(descName);
						
						row1.add(cell2);
						row1.add(cell1);
						
						table1.setData(rows1);
						table1.autoAdjustColumnWidths();
						table1.setBottomMargin(0d);
						table1.setPosition(currentLine, (double)lineHeight);
						table1.setColumnWidth(0, data_area);
						table1.setColumnWidth(1, deviceInfoWidth);
						
						table1.draw(pdf);
					}
				}
				width2 += d;
				this.progressDialog.setProgress((int)(width2));
			}
			// The document is closed only on the success path; on any exception the file stream is
			// still closed in finally, and the partial file is deleted below.
			this.pdfDocument.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			failed = true;
		}
		catch (IOException e) {
			e.printStackTrace();
			failed = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On OutOfMemoryError, this thread blocks on a one-count latch that is handed to
			// showMessageAndWait before the build is reported as failed.
			try {
				final CountDownLatch l = new CountDownLatch(1);
				this.showMessageAndWait(l);
				l.await();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			failed = true;
		} catch (Exception e){
			e.printStackTrace();
			failed = true;
		}finally{
			FileUtils.closeQuietly(fos);
		}
		if (failed) {
			CachedPath.delete();
			return null;
		}
		
		return CachedPath;
	}
}
