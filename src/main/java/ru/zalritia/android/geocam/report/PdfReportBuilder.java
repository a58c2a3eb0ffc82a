package ru.zalritia.android.geocam.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelveno.writer.A3PageSizes;
import com.pelveno.writer.FontMetrics;
import com.pelveno.writer.PageSizes;
import com.pelveno.writer.PdfContext;
import com.pelveno.writer.PdfDocument;
import com.pelveno.writer.PdfImage;
import com.pelveno.writer.PdfTextBlock;
import com.pelveno.writer.Point;
import com.pelveno.writer.PolygonShape;
import com.pelveno.writer.RectShape;
import com.pelveno.writer.Table;
import com.pelveno.writer.TableCell;
import com.pelveno.writer.TextBlock;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;

/**
 * Generates formatted PDF photo report
 */
public final class PdfReportBuilder extends PdfReportBase {

	/**
	 * Column layout: x position of the left column, x position and width of
	 * the right column.
	 **/
	double leftColumnX, columnX, columnWidth;

	// Current column x and y position while laying out the photo table.
	double currentColumnX, currentY;

	// Row range of the photo table drawn on the current page:
	int pageStartIndex, pageEndIndex;

	// Position and width of the first page's header and footer.
	double sectionX, sectionWidth;

	// Layout variant: 0 for report types 7 and 8, 1 for report types 5 and 6.
	int layoutMode;

	// Size of the colored band behind the cover logo, and logo scale.
	int logoWidth, logoHeight;
	float logoScale;

	// Width of the field label table.
	double tableWidth;

	// Gap, width and height of the photos in the first page's photo row.
	int photoGap;
	double cellWidth, cellHeight;

	// Column widths, for photo table.
	double[] columnWidths2;

	// Scale of the location source icons in the photo table.
	float iconScale;

	private final int ALIGN_LEFT = 0;
	private final int ALIGN_RIGHT = 1;

	boolean isMultilineText = false;
	boolean isSidebarPass = false, isPhotoPass = false;

	// Pages, recorded for drawing headers/footers after layout is complete.
	ArrayList pages;

	/**
	 * Constructor
	 */
	public PdfReportBuilder(Context context, ProgressDialog progressDialog,
			int i) {
		super(context, progressDialog, i);
		pages = new ArrayList();
	}

	/**
	 * Creates photo report file.
	 */
	@Override
	public final File buildReportFile(ReportData data) {
		progressDialog.setProgress(34);
		this.photoGroups = data;
		File pdfFile = new File(context.getCacheDir(), "cached.pdf");
		boolean errored = false;
		FileOutputStream output = null;
		try {
			try {
				output = new FileOutputStream(pdfFile);

				// Create pdf document.
				pdfDocument = new PdfDocument(output);

				// Set document title: the report's name (getComment); getFileName holds the author.
				String dialogTitle = data.getComment();
				if (!TextUtils.isEmpty(dialogTitle))
					pdfDocument.setTitle(dialogTitle);

				pageCount = photoGroups.getPageCount();
				marginTop = photoGroups.getPhotosPerPage();
				loadFonts();

				/**
				 * Set page size and column layout, based on report type.
				 **/
				if (this.reportType == 5 || this.reportType == 6) {
					layoutMode = 1;
					this.columnWidths = A3PageSizes.LANDSCAPE;
				} else if (this.reportType == 7
						|| this.reportType == 8) {
					layoutMode = 0;
					this.columnWidths = PageSizes.LANDSCAPE;
				}

				// Set generic page properties.
				rowIndex = (int) this.columnWidths[0];
				columnIndex = (int) this.columnWidths[1];
				fontSize = 14;
				pageNumber = 42;
				lineSpacing = rowIndex - 14;
				lineHeight = columnIndex - 14;
				textColumn = lineSpacing - pageNumber;
				isMultilineText = true;

				// Adjust page and font layout properties for the first page.

				switch (layoutMode) {
				case 0:
					maxLineWidth = 20;
					leftColumnX = pageNumber;
					// The right column starts half the text width past the left margin, minus a
					// gutter of 13.5 (or 17 in the larger layout).
					columnX = leftColumnX + textColumn / 2 - 13.5;
					columnWidth = lineSpacing - columnX;
					width = (int) columnWidth;
					height = 35;
					rotation = 70;
					titleFont.setFontSize(20.0);
					bodyFont.setFontSize(14.0);
					labelFont.setFontSize(7.0);

					sectionX = columnX;
					sectionWidth = columnWidth;
					logoWidth = 170;
					logoHeight = lineHeight - fontSize;
					logoScale = 0.25f;
					tableWidth = columnWidth;
					photoGap = 8;
					// Three photos fill the column with two gaps; for example a 300-point column
					// with 8-point gaps gives cells of about 94.7 points.
					cellWidth = (columnWidth - photoGap * 2) / 3;
					cellHeight = 90;
					break;

				case 1:
					maxLineWidth = 28;
					leftColumnX = pageNumber;
					columnX = leftColumnX + textColumn / 2 - 17;
					columnWidth = lineSpacing - columnX;
					width = (int) columnWidth;
					height = 50;
					rotation = 100;
					titleFont.setFontSize(30.0);
					bodyFont.setFontSize(20.0);
					labelFont.setFontSize(9.0);

					sectionX = columnX;
					sectionWidth = columnWidth;
					logoWidth = 213;
					logoHeight = lineHeight - fontSize;
					logoScale = 0.5f;
					tableWidth = columnWidth;
					photoGap = 12;
					cellWidth = (columnWidth - photoGap * 2) / 3;
					cellHeight = 133;
					break;

				}

				// Create column context, and record it for creating page
				// headers/footers after page layout is complete.
				PdfContext column = new PdfContext(pdfDocument,
						this.columnWidths);
				pages.add(column);

				RectShape logoRect = new RectShape();
				// The band color matches the solid background 0xFF9DB82E painted behind the logo
				// bitmap below, so the transparent parts of the logo blend into the band.
				logoRect.setColorRgb(new int[] { 0x9D, 0xB8, 0x2E });
				logoRect.setPosition(0.0, this.fontSize);
				logoRect.setSize(this.logoWidth, this.logoHeight);
				logoRect.setFilled();
				logoRect.draw(column);

				// Draw the main report logo(image).
				String fileName;
				boolean isRussian = Locale.getDefault().getLanguage()
						.equals("ru");
				if (isRussian) {
					fileName = "album_report_logo_ru.png";
				} else {
					fileName = "album_report_logo.png";
				}
				Bitmap bmp = BitmapFactory.decodeStream(context.getAssets()
						.open(fileName));
				Bitmap withBg = Bitmap.createBitmap(bmp.getWidth(),
						bmp.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(withBg);
				// Draw solid background
				c.drawColor(0xFF9DB82E);
				// Draw the given logo on top of it
				c.drawBitmap(bmp, 0, 0, null);

				ByteArrayOutputStream pngableDrawable = new ByteArrayOutputStream();
				withBg.compress(Bitmap.CompressFormat.PNG, 0,
						pngableDrawable);
				byte[] bitmapBytes = pngableDrawable.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(
						bitmapBytes);
				PdfImage logoImage = new PdfImage(pdfDocument, bais, 2);
				logoImage.setScale(this.logoScale);
				// Places the logo 5 points in from the bottom-right corner of the band.
				logoImage.setPosition(
						this.logoWidth - logoImage.getWidth() - 5.0,
						this.fontSize + this.logoHeight - logoImage.getHeight() - 5.0);
				logoImage.draw(column);

				// Draw logo, comment and field labels.
				double y = drawLogo(column, this.columnX);
				y = drawPhotoComment(column, this.titleFont, this.columnWidth,
						this.columnX, y, false);
				y = drawFieldLabels(column, this.bodyFont, this.columnX, y);

				// Draw the first photos, then the note frame.
				drawPhotoRow(column, y);
				double textY = this.labelFont.getTextHeight();
				// The note frame ends above the footer, which needs two label lines plus 10
				// points.
				y = this.lineHeight - textY * 2 - 10;
				drawTitle(column, this.labelFont, this.columnWidth,
						this.rotation, this.columnX, y - this.rotation);

				isMultilineText = false;
				isSidebarPass = true;

				/**
				 * Adjust page and font layout properties for the photo table
				 * pages.
				 **/
				switch (layoutMode) {
				case 0:
					maxLineWidth = 8;
					leftColumnX = pageNumber;
					columnX = leftColumnX + textColumn / 2 + 13.5;
					columnWidth = lineSpacing - columnX;
					scale = (int) columnWidth;
					titleFont.setFontSize(10.0);
					bodyFont.setFontSize(7.0);
					labelFont.setFontSize(5.5);

					columnWidths2 = new double[13];
					columnWidths2[0] = 10.0;
					columnWidths2[1] = 10.0;
					columnWidths2[2] = 13.0;
					columnWidths2[3] = 59.0;
					columnWidths2[4] = 56.0;
					columnWidths2[5] = 56.0;
					columnWidths2[6] = 33.0;
					columnWidths2[7] = 33.0;
					columnWidths2[8] = 33.0;
					columnWidths2[9] = 19.0;
					columnWidths2[10] = 19.0;
					columnWidths2[11] = 19.0;
					columnWidths2[12] = 19.0;
					iconScale = 0.2f;
					break;

				case 1:
					maxLineWidth = 10;
					leftColumnX = pageNumber;
					columnX = leftColumnX + textColumn / 2 + 17;
					columnWidth = lineSpacing - columnX;
					scale = (int) columnWidth;
					titleFont.setFontSize(14.0);
					bodyFont.setFontSize(10.0);
					labelFont.setFontSize(8.0);

					columnWidths2 = new double[13];
					columnWidths2[0] = 0.0;
					columnWidths2[1] = 14.0;
					columnWidths2[2] = 19.0;
					columnWidths2[3] = 92.0;
					columnWidths2[4] = 85.0;
					columnWidths2[5] = 85.0;
					columnWidths2[6] = 48.0;
					columnWidths2[7] = 48.0;
					columnWidths2[8] = 48.0;
					columnWidths2[9] = 28.0;
					columnWidths2[10] = 28.0;
					columnWidths2[11] = 28.0;
					columnWidths2[12] = 28.0;
					iconScale = 0.3f;
					break;
				}

				// Create column context, and record it for creating page
				// footers after layout is complete.
				column = new PdfContext(pdfDocument, this.columnWidths);
				pages.add(column);

				// Draw comment in text frame, and record y position.
				double y1 = this.drawPhotoComment(column, this.titleFont,
						this.columnWidth, this.leftColumnX, this.fontSize, true);

				// Draw field labels
				double y2 = this.drawFieldLabels(column, this.bodyFont,
						this.leftColumnX, y1);

				// Draw the report file image.
				double y3 = this.drawPhotoHeader(column, this.leftColumnX, y2,
						0);

				textY = this.labelFont.getTextHeight();
				y = this.lineHeight - textY * 2 - 10;
				// The note frame fills the space from the header image down to the footer area,
				// and the height is stored in rotation.
				this.rotation = (int) (y - y3);
				drawTitle(column, this.bodyFont, this.columnWidth,
						this.rotation, this.leftColumnX, y3);

				drawPhotoTable(column);

				isSidebarPass = false;
				float fraction = 0;
				float progressVal = 34;

				/**
				 * Adjust page and font layout properties for the photo sheet
				 * pages.
				 **/
				fraction = 64.0F / pageCount;
				switch (layoutMode) {
				case 0:
					maxLineWidth = 10;
					width = 220;
					height = 26;
					scale = 276;
					commentWidth = 263;
					titleFont.setFontSize(10.0);
					bodyFont.setFontSize(7.0);
					labelFont.setFontSize(5.5);
					break;

				case 1:
					maxLineWidth = 14;
					width = 320;
					height = 37;
					scale = 400;
					commentWidth = 382;
					titleFont.setFontSize(14.0);
					bodyFont.setFontSize(10.0);
					labelFont.setFontSize(8.0);
					break;
				}

				// Create photo header and thumbnails for each additional page.
				for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
					this.photoGroups.getPhotosOnPage(pageIndex);

					isPhotoPass = true;

					column = new PdfContext(pdfDocument, this.columnWidths);
					pages.add(column);

					// Draw logo and field labels.
					y1 = this.drawLogo(column, this.pageNumber);
					y2 = this.drawFieldLabels(column, this.bodyFont,
							this.pageNumber, y1);

					// The comment sits to the left of the header image and is separated from it by
					// the line gap.
					double commentX = this.lineSpacing - this.scale
							- this.maxLineWidth - this.commentWidth;
					this.drawPhotoComment(column, this.titleFont,
							this.commentWidth, commentX, this.fontSize, true);

					// Draw the report file image and the comments frame.
					y3 = this.drawPhotoHeader(column, this.lineSpacing
							- this.scale, this.fontSize, pageIndex)
							- this.maxLineWidth;

					// The comments frame is as tall as the space between the field labels and the
					// bottom of the header image.
					this.rotation = (int) (y3 - y2);
					y2 = this.drawComments(column, pageIndex, y2);

					/**
					 * Draw photo thumbnails, each with a triangle in its upper
					 * left-hand corner showing the photo order number.
					 **/
					this.drawThumbnailRow(column,
							this.photoGroups.getPhotosOnPage(pageIndex),
							pageIndex, y2);

					isPhotoPass = false;
					progressVal += fraction;
					progressDialog.setProgress((int) progressVal);
				}

				// Draw page headers/footers.
				this.drawPageHeader((PdfContext) this.pages.get(0), 0,
						this.sectionWidth, this.sectionX);
				this.drawInfoBox((PdfContext) this.pages.get(0),
						this.sectionWidth, this.sectionX);

				// Page 0 uses the narrow first-page section width; every later page uses the full
				// text column from the left margin.
				for (int pageIndex = 1; pageIndex < this.pages.size(); pageIndex++) {
					PdfContext page = (PdfContext) this.pages.get(pageIndex);
					this.drawPageHeader(page, pageIndex,
							this.textColumn, this.pageNumber);
					this.drawInfoBox(page, this.textColumn, this.pageNumber);
				}

				pdfDocument.close();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				errored = true;
			} catch (IOException ex) {
				ex.printStackTrace();
				errored = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				try {
					CountDownLatch memoryError = new CountDownLatch(1);
					showMessageAndWait(memoryError);
					memoryError.await();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				errored = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				errored = true;
			}
		} finally {
			FileUtils.closeQuietly(output);
		}

		// If there was an error, remove the PDF file.
		if (errored) {
			pdfFile.delete();
			pdfFile = null;
		}
		progressDialog.setProgress(100);
		return pdfFile;
	}

	/**
	 * Draws the report file image with a frame and its caption; returns the
	 * bottom y position.
	 **/
	private double drawPhotoHeader(PdfContext page, double x, double y,
			int photoIndex) throws IOException {
		double photoHeight = 0.0;
		PdfImage icon = null;

		ReportFile[] photoLayouts = null;
		// The sidebar pass uses the report-wide layout, and the page passes use the layout of
		// their own page.
		if (!isSidebarPass) {
			photoLayouts = this.photoGroups.getPageLayouts(photoIndex);
		} else {
			photoLayouts = new ReportFile[2];
			photoLayouts[0] = this.photoGroups.getLayout();
		}

		if (photoLayouts != null && photoLayouts[0] != null) {
			String key1 = context.getString(StringIds.count_label);
			String key2 = context.getString(StringIds.description_label);
			BufferedInputStream photoStream = new BufferedInputStream(
					new FileInputStream(photoLayouts[0].file));
			icon = new PdfImage(pdfDocument, photoStream, 1);
			icon.setScale(scale / icon.getWidth());
			photoHeight = icon.getHeight();

			// Draw the icon.
			icon.setPosition(x, y);
			icon.draw(page);

			// Draw a frame around the icon.
			RectShape frame = new RectShape();
			frame.setSize(scale, photoHeight);
			frame.setPosition(x, y);
			frame.draw(page);

			// The stream is closed after the image is created from it and drawn.
			FileUtils.closeQuietly(photoStream);
			// Make the label
			String sKey = key1 + " "
					+ String.valueOf(photoLayouts[0].count);
			String vKey = key2 + " " + photoLayouts[0].description;
			String subStr = photoLayouts[0].type + " (" + sKey + " /" + vKey
					+ ")";
			TextBlock block = new TextBlock(labelFont, subStr);

			// Draw the block.
			block.setPosition(x, y + photoHeight + labelFont.getTextHeight());
			block.render(page);
		}
		// Compute the bottom y position.
		return y + photoHeight + labelFont.getTextHeight() + this.maxLineWidth;
	}

	/** Draws the frame with the comments of the photos on a page. **/
	private double drawComments(PdfContext page, int pageIndex, double y) {
		// Draw the frame.
		RectShape frame = new RectShape();
		double width = this.textColumn - this.scale - this.maxLineWidth;
		frame.setSize(width, this.rotation);
		frame.setPosition(this.pageNumber, y);
		frame.draw(page);
		int citySize = this.photoGroups.getPhotosOnPage(pageIndex);
		// Make a single concatenated string.
		StringBuilder commentBuf = new StringBuilder();
		for (int township = 0; township < citySize; township++) {
			String string = this.photoGroups.getPhoto(pageIndex, township).comment;

			if (string != null && string.length() > 0) {
				commentBuf.append("["
						+ String.valueOf(this.marginTop * pageIndex + township + 1)
						+ "] " + string + "; ");
			}
		}

		// Create and draw text block.
		String text = commentBuf.toString();
		List lines = new ArrayList(1);
		lines.add(text);
		PdfTextBlock block = this.buildTextBlock(page, lines, width,
				this.rotation, this.labelFont);
		block.setPosition(this.pageNumber + 2, y);
		block.draw(page);

		// Compute the bottom y position.
		return y + this.rotation + this.maxLineWidth;
	}

	/**
	 * Draws a table of parameter names and values, returning the bottom y
	 * position of table.
	 **/
	private double drawFieldLabels(PdfContext page, FontMetrics labelFont,
			double x, double y) {
		double column1Width = 0;

		// Create label table.
		Table grid = new Table(labelFont, labelFont);
		List rows = new ArrayList();

		// Create the first row
		List columns = new ArrayList();
		TableCell cell;

		cell = createPage(labelFont, 0, true);
		String text = context.getString(StringIds.type_label);
		cell.setText(text);
		double w = labelFont.measureWidth(text);
		column1Width = (w > column1Width) ? w : column1Width;
		columns.add(cell);

		cell = createPage(labelFont, 0, true);
		text = photoGroups.getTypeName();
		cell.setText(text);
		columns.add(cell);
		rows.add(columns);

		// Create the second row
		columns = new ArrayList();
		cell = createPage(bodyFont, 0, true);
		text = context.getString(StringIds.subtitle_label);
		cell.setText(text);
		w = labelFont.measureWidth(text);
		column1Width = (w > column1Width) ? w : column1Width;
		columns.add(cell);

		cell = createPage(bodyFont, 0, true);
		text = photoGroups.getSubtitle();
		cell.setText(text);
		columns.add(cell);
		rows.add(columns);

		// Create the third row
		columns = new ArrayList();
		cell = createPage(bodyFont, 0, true);
		text = context.getString(StringIds.title_label) + ":";
		cell.setText(text);
		w = labelFont.measureWidth(text);
		column1Width = (w > column1Width) ? w : column1Width;
		columns.add(cell);

		// Determine the max column width by measuring parameter labels
		// Allow for a column gap of at least two blank spaces.
		double col1Width = column1Width + labelFont.measureWidth("   ");
		double col2Width = this.tableWidth - col1Width;
		cell = createPage(bodyFont, 0, true);
		text = photoGroups.getTitle();
		if (this.isMultilineText == true) {
			// Add the first line and then create rows for remaining ones (if
			// wrap happens)
			String[] wrapped = splitLines(text, col2Width, bodyFont);
			cell.setText(wrapped[0]);
			columns.add(cell);
			rows.add(columns);
			if (wrapped.length > 1) {
				for (int i = 1; i < wrapped.length; i++) {
					columns = new ArrayList();
					columns.add(createPage(bodyFont, 1, true));
					TableCell cell1 = createPage(bodyFont, 0, true);
					cell1.setText(wrapped[i]);
					columns.add(cell1);
					rows.add(columns);
				}
			}
		} else {
			int textLength = labelFont.fitLength(text, col2Width);
			// The textLength > 0 guard keeps substring from getting a negative end when nothing
			// fits.
			if (text.length() > textLength && textLength > 0) {
				text = text.substring(0, textLength - 2) + "...";
			}
			cell.setText(text);
			columns.add(cell);
			rows.add(columns);
		}

		// Draw the table.
		grid.setData(rows);
		grid.setCellPadding(0.0);
		grid.setPosition(x, y);

		// Truncate the second cell's text to column width.
		text = grid.getHeaderCell(1).getText();
		int textLength = labelFont.fitLength(text, col2Width);

		if (text.length() > textLength && textLength > 0) {
			text = text.substring(0, textLength - 2) + "...";
			grid.getHeaderCell(1).setText(text);
		}

		// Set the column widths, and draw table.
		grid.setColumnWidth(0, col1Width);
		grid.setColumnWidth(1, col2Width);
		double h = grid.draw(page).getY();

		// Compute bottom y position.
		return h + this.maxLineWidth;
	}

	/**
	 * Draws the report comment and returns the bottom y position of a text
	 * frame constrained by width.
	 **/
	private double drawPhotoComment(PdfContext page, FontMetrics labelFont,
			double width, double x, double y, boolean isTitle) {
		// Create table.
		Table grid = new Table(labelFont, labelFont);
		List rows = new ArrayList();
		List columns = new ArrayList();
		TableCell cell = createPage(labelFont, 0, true);
		String text = photoGroups.getComment();
		// Returns the same y when there is no comment, so the next block moves up into the unused
		// space.
		if (text == null || text.length() <= 0) {
			return y; // Nothing to draw.
		}

		if (isTitle == true) {
			// Single line, truncate to max line width.
			cell.setText(truncateText(text, width, labelFont));
			columns.add(cell);
			rows.add(columns);
		} else {
			// Wrap comment text and create rows.
			String[] wrapped = splitLines(text, width,
					this.titleFont);
			cell.setText(wrapped[0]);
			columns.add(cell);
			rows.add(columns);
			if (wrapped.length > 1) {
				for (int i = 1; i < wrapped.length; i++) {
					columns = new ArrayList();
					cell = createPage(labelFont, 0, true);
					cell.setText(wrapped[i]);
					columns.add(cell);
					rows.add(columns);
				}
			}
		}
		// Draw table.
		grid.setData(rows);
		grid.setCellPadding(0.0);
		grid.setPosition(x, y);
		grid.setColumnWidth(0, width);

		// Return the bottom y position
		return grid.draw(page).getY() + this.maxLineWidth;
	}

	/**
	 * Draws thumbnail icons for photos in thumbnail page layout; returns
	 * bottom y position.
	 **/
	private int drawThumbnailRow(PdfContext page, int photosOnPage,
			int pageIndex, double y) throws IOException {
		double thumbnailBottomY = lineHeight - labelFont.getTextHeight() * 2 - 10;
		double thumbnailHeight = thumbnailBottomY - y;
		double w = 0, h = 0;
		double xpos = this.pageNumber, ypos = y;
		int colWidth = -1;
		// The grid depends on the photos-per-page value: 60 → 10×6, 15 → 5×3, 8 → 4×2, 6 → 3×2,
		// with 6-point gaps. Any other value leaves the column count at -1, and the width and
		// height at 0.
		switch (this.marginTop) {
		case 60:
			// Example: for 10 columns, nine 6-point gaps are taken from the text width before
			// dividing it by 10.
			w = (this.textColumn - (9 * 6)) / 10.0;
			h = (thumbnailHeight - (5 * 6)) / 6.0;
			colWidth = 10;
			break;
		case 15:
			w = (this.textColumn - (4 * 6)) / 5.0;
			h = (thumbnailHeight - (3 * 6)) / 3.0;
			colWidth = 5;
			break;
		case 8:
			w = (this.textColumn - (3 * 6)) / 4.0;
			h = (thumbnailHeight - 6) / 2.0;
			colWidth = 4;
			break;
		case 6:
			w = (this.textColumn - (2 * 6)) / 3.0;
			h = (thumbnailHeight - 6) / 2.0;
			colWidth = 3;
			break;
		}

		// Draw each thumbnail in a row:
		for (int i = 0; i < photosOnPage; i++) {
			int[] metric = null;
			switch (this.layoutMode) {
			case 0:
				metric = colorComponents(i);
				break;
			case 1:
				metric = new int[]{Color.red(Color.RED),
					Color.green(Color.RED), Color.blue(Color.RED)};
				break;
			}
			GeoPhoto photo = this.photoGroups.getPhoto(pageIndex, i);

			// Frame around the thumbnail.
			RectShape rect1 = new RectShape();
			rect1.setPosition(xpos, ypos);
			rect1.setSize(w, h);
			rect1.draw(page);

			// Photo number.
			int number = 0;
			number = this.marginTop * pageIndex + i + 1;
			String numbStr = String.valueOf(number);

			drawPhoto(photo, page, w, h, xpos, ypos);
			// Draw a triangle with the callout color in the upper left corner.
			PolygonShape poly = new PolygonShape();
			poly.addPoint(new Point(xpos, ypos));
			poly.addPoint(new Point(xpos + 23, ypos));
			poly.addPoint(new Point(xpos, ypos + 23));
			poly.closePath();
			poly.setColorRgb(metric);
			poly.setFilled();
			poly.draw(page);
			double width = labelFont.measureWidth(numbStr);

			TextBlock block1 = new TextBlock(labelFont, numbStr);
			// The number is placed at the centroid of the 23-point corner triangle and centered by
			// its text width.
			block1.setPosition((xpos + xpos + 23 + xpos) / 3 - width / 2,
					(ypos + ypos + ypos + 23) / 3);
			block1.render(page);
			// Advance to next cell, wrapping to the next row.
			xpos = 6 + w + xpos;
			// After every colWidth cells the cursor returns to the left margin and moves down one
			// cell height plus the gap.
			if ((i + 1) % colWidth == 0) {
				xpos = this.pageNumber;
				ypos = ypos + h + 6;
			}
		}

		// Return bottom y position.
		return (int) (y + thumbnailHeight + this.maxLineWidth);
	}

	/**
	 * Draws a proportionally resized photo that fits into the given rectangle
	 * from its upper left-hand corner. Wide photos are cropped to the center
	 * of the photo; tall photos are centered horizontally.
	 **/
	private void drawPhoto(GeoPhoto photo, PdfContext page, double w,
			double h, double xpos, double ypos) throws IOException {
		File imgTmp = new File(context.getCacheDir(), "img.jpg");
		Mat rotated = ReportHelper.loadOrientedImage(photo);
		Mat original = rotated;
		// Work at four times the target size; the image is drawn at scale 0.25.
		double w4 = w * 4;
		double h4 = h * 4;
		// scale proportionally, by width or height.
		double w0 = rotated.cols();
		double h0 = rotated.rows();

		double xScale = w4 / w0;
		double yScale = h4 / h0;
		if (w0 >= h0) {
			Mat imgBmp1 = new Mat();
			// The larger factor fills the cell completely, and the overflow is cropped evenly from
			// both sides of the scaled image.
			if (xScale > yScale) {
				Imgproc.resize(rotated, imgBmp1, new org.opencv.core.Size(), xScale, xScale);
				int offset = (int) ((imgBmp1.rows() - h4) / 2.0);
				rotated = imgBmp1.submat(offset, (int) h4 + offset, 0,
						imgBmp1.cols());
			} else if (xScale < yScale) {
				Imgproc.resize(rotated, imgBmp1, new org.opencv.core.Size(), yScale, yScale);
				int offset = (int) ((imgBmp1.cols() - w4) / 2.0);
				rotated = imgBmp1.submat(0, imgBmp1.rows(), offset,
						(int) w4 + offset);
			}
			// Every photo goes through the same temporary file, so the file must be fully read
			// into the PDF image before the next photo overwrites it.
			Imgcodecs.imwrite(imgTmp.getAbsolutePath(), rotated);
			rotated.release();
			imgBmp1.release();
			original.release();

			BufferedInputStream photoStream2 = new BufferedInputStream(
					new FileInputStream(imgTmp));
			final PdfImage icon1 = new PdfImage(pdfDocument, photoStream2, 1);

			icon1.setScale(0.25);
			icon1.setPosition(xpos, ypos);
			icon1.draw(page);
			FileUtils.closeQuietly(photoStream2);
			imgTmp.delete();
		} else if (w0 < h0) {
			Mat imgBmp = new Mat();
			// Tall photos are scaled to the cell height and centered horizontally, leaving side
			// margins instead of cropping.
			Imgproc.resize(rotated, imgBmp, new org.opencv.core.Size(), yScale, yScale);
			Imgcodecs.imwrite(imgTmp.getAbsolutePath(), imgBmp);
			BufferedInputStream photoStream3 = new BufferedInputStream(
					new FileInputStream(imgTmp));

			PdfImage icon = new PdfImage(pdfDocument, photoStream3, 1);
			icon.setScale(0.25);
			double px = w - imgBmp.cols() * 0.25;
			imgBmp.release();
			rotated.release();
			double cropH = px / 2;
			icon.setPosition(cropH + xpos, ypos);
			icon.draw(page);
			FileUtils.closeQuietly(photoStream3);
			imgTmp.delete();
		}
	}

	/**
	 * Splits a string into lines that fit into the given width.
	 **/
	private static String[] splitLines(String text, double width,
			FontMetrics label) {
		StringBuilder result = new StringBuilder();
		int textLength = label.fitLength(text, width);
		// A fit count of 0 stops the loop and keeps the rest as one line, so a word or character
		// wider than the width cannot cause an endless loop.
		while (textLength < text.length() && textLength > 0) {
			result.append(text.substring(0, textLength));
			result.append("\n");
			text = text.substring(textLength);
			textLength = label.fitLength(text, width);
		}
		result.append(text);
		// Lines are joined with "\n" and then split again, so line breaks already in the text also
		// end a line.
		return result.toString().split("\n");
	}

	/**
	 * Draws the report logo, from assets, as text or from a file; returns
	 * text start position.
	 **/
	private int drawLogo(PdfContext pdfContext, double x) throws IOException {
		InputStream logoStream = null;
		File file = null;
		int imageType = 1;

		String imgPath = photoGroups.getAddress();

		// The logo source is encoded by a prefix: "assets\" reads an asset, "text\" draws the
		// remainder as text, and any other value is treated as a file path.
		if (imgPath.startsWith("assets\\")) {
			String logoPath = imgPath.substring(7);
			logoStream = context.getAssets().open(logoPath);

		} else if (imgPath.startsWith("text\\")) {
			// Draw the logo as text.
			double fs = this.titleFont.getFontSize();
			double logoTextSize = this.height;
			this.titleFont.setFontSize(logoTextSize);
			TextBlock logoBlock = new TextBlock(this.titleFont);
			String text = imgPath.substring(5);
			if (text.length() > 0) {
				// Don't create block unless there is something to draw.
				logoBlock.setText(text);
				logoBlock.setPosition(x, logoTextSize + this.fontSize);
				logoBlock.render(pdfContext);
			}
			// Restore font size.
			this.titleFont.setFontSize(fs);

		} else {
			file = new File(imgPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(file.getPath(), options);

			// A null MIME type means the file could not be decoded as an image, and then no logo
			// is drawn.
			if (options.outMimeType != null) {
				File scaledFile = new File(App.getLogoDir(), "logo.dat");
				scaledFile.delete();
				// If the image is scaled down, use the scaled file
				if (this.downscaleImage(file, scaledFile)) {
					logoStream = new FileInputStream(scaledFile);
				} else {
					// In the case the image is not scaled down..
					String mime = options.outMimeType;
					if (mime.equals("image/jpeg")) {
						imageType = 1;
					} else if (mime.equals("image/png")) {
						imageType = 2;
					} else if (mime.equals("image/bmp")) {
						imageType = 3;
					}
					logoStream = new FileInputStream(file);
				}
			}
		}

		if (logoStream != null) {

			double scaleFactor = 1.0;
			BufferedInputStream inputStream = new BufferedInputStream(
					logoStream);
			PdfImage logo = new PdfImage(pdfDocument, inputStream, imageType);
			// File logos are only shrunk to fit the width×height box and never enlarged; asset
			// logos are scaled to fit in both directions.
			if (file != null) {
				scaleFactor = Math.min(width / logo.getWidth(), height
						/ logo.getHeight());
				if (scaleFactor >= 1.0) {
					scaleFactor = 1.0;
				}
			} else {
				scaleFactor = Math.min(width / logo.getWidth(), height
						/ logo.getHeight());
			}

			logo.setScale(scaleFactor);
			logo.setPosition(x, this.fontSize);
			logo.draw(pdfContext);
		}
		// Return start y position of all text, i.e. start below logo.
		return this.fontSize + this.height + this.maxLineWidth;
	}

	/** Truncates text to fit width. **/
	private static String truncateText(String text, double width,
			FontMetrics format) {
		// The fit count is assumed to be at least 2 whenever the text is too long; two characters
		// are dropped to make room for the "...".
		int textLength = format.fitLength(text, width);
		if (textLength < text.length()) {
			return text.substring(0, textLength - 2) + "...";
		}
		return text;
	}

	/** Draws the report note in a frame. **/
	private void drawTitle(PdfContext pdfContext, FontMetrics format,
			double width, double height, double x, double y) {

		RectShape rect = new RectShape();
		rect.setSize(width, height);
		rect.setPosition(x, y);
		rect.draw(pdfContext);

		String text = photoGroups.getNote();
		List columns = new ArrayList(1);
		columns.add(text);
		PdfTextBlock block = this.buildTextBlock(pdfContext, columns, width,
				height, format);
		block.setPosition(x + 2, y);
		block.draw(pdfContext);
	}

	/** Draws the photo info tables of all pages. **/
	private void drawPhotoTable(PdfContext pdfContext) throws IOException {
		String text = context.getString(StringIds.photo_table_title);
		TextBlock labelBlock = new TextBlock(titleFont, text);
		labelBlock.setPosition(columnX, fontSize + titleFont.getTextHeight());
		labelBlock.render(pdfContext);

		double y = fontSize + bodyFont.getTextHeight() + maxLineWidth;
		currentColumnX = columnX;
		currentY = y;
		List ypos = new ArrayList();
		List xpos = new ArrayList();
		List cpos = new ArrayList();
		int n = photoGroups.getPageCount(); // Number of pages per report
		double height = lineHeight - (labelFont.getTextHeight() * 2) - 3;
		double fontHeight = bodyFont.getLineHeight();
		double labelHeight = labelFont.getTextHeight();
		// Create photo table.
		PdfContext column = pdfContext;
		for (int j = 0; j < n; j++) {
			// The check reserves room for the page label line, the gap and one label row; if even
			// that cannot fit below currentY, the table starts in the next column or on a new
			// page.
			if ((currentY + fontHeight + maxLineWidth + labelHeight) > height) {
				// No room left: go to next column or page.
				currentY = fontSize;

				// Only moving out of the right column starts a new page; a wrap from the left
				// column stays on the current page.
				if (currentColumnX == columnX) {
					toggleColumn();
					column = new PdfContext(pdfDocument, this.columnWidths);
					pages.add(column);
				} else {
					toggleColumn();
				}

			}
			ypos.add(currentY);
			xpos.add(currentColumnX);
			cpos.add(column);
			column = layoutTableSection(column, j, null,
					currentColumnX, currentY + fontHeight + maxLineWidth);

		}

		// Draw the page label above each table.
		for (int page = 0; page < cpos.size(); page++) {
			column = (PdfContext) cpos.get(page);
			double xLoc = (Double) xpos.get(page);
			double yLoc = (Double) ypos.get(page);
			// Labels are numbered after every page recorded so far, so this relies on all table
			// pages already being added to the page list.
			int pageValue = this.pages.size() + page + 1;

			double textBaseLine = yLoc + bodyFont.getLineHeight();
			String pageNumStr = context.getString(StringIds.page_label)
					+ " %d";
			String pageNumber = String.format(pageNumStr, pageValue);
			TextBlock pageBlock = new TextBlock(bodyFont, pageNumber);
			pageBlock.setPosition(xLoc, textBaseLine);
			pageBlock.render(column);
		}
	}

	/** Draws the first three photos of the first page in a row. */
	private void drawPhotoRow(PdfContext column, double y) throws IOException {
		double w = photoGap;
		double h = cellWidth;
		double v = cellHeight;
		double x = columnX;
		for (int photoIndex = 0; photoIndex < 3; photoIndex++) {
			GeoPhoto photo = photoGroups.getPhoto(0, photoIndex);
			if (photo != null) {
				drawPhoto(photo, column, h, v, x, y);
			}
			x += w + h;
		}
	}

	/** Draw info box : file name, orientation, date, area and current date */
	private void drawInfoBox(PdfContext pdfContext, double width, double x) {
		int pageOrientation = photoGroups.getOrientation();

		Table grid = new Table(labelFont, labelFont);
		List rows = new ArrayList();
		List columns = new ArrayList();
		TableCell cell = createPage(labelFont, 1, false);
		cell.borders.right = false;
		columns.add(cell);
		cell = createPage(labelFont, 0, false);
		cell.borders.left = false;
		String filename = photoGroups.getFileName();
		String sKey = context.getString(StringIds.file_name_label);
		filename = filename == null ? "" : filename;
		cell.setText(sKey + " " + filename);

		columns.add(cell);

		cell = createPage(labelFont, 1, false);
		cell.borders.right = false;
		columns.add(cell);

		// orientation / datetime information

		cell = createPage(labelFont, 0, false);
		cell.borders.left = false;
		String disOrientation = context.getString(StringIds.orientation_label);
		String dateStr = context.getString(StringIds.date_label);
		String areaStr = context.getString(StringIds.area_label);
		String dateTimeRange = getDateRange();
		String area = getArea();
		StringBuilder buf = new StringBuilder();
		buf.append(disOrientation + " " + pageOrientation);
        buf.append("; " + dateStr + " " + dateTimeRange);
        if(!area.equals("")){
            buf.append("; " + areaStr + " " + area);
        }
		cell.setText(buf.toString());
		columns.add(cell);

		cell = createPage(labelFont, 1, false);
		cell.borders.right = false;
		columns.add(cell);
		// print tag
		String toDay = ReportHelper.getCurrentDateTime();
		cell = createPage(labelFont, 0, false);
		cell.borders.left = false;
		cell.setText(toDay);
		columns.add(cell);

		rows.add(columns);

		grid.setData(rows);
		grid.autoAdjustColumnWidths();
		grid.setBottomMargin(0.0);
		// The footer sits at the bottom margin, leaving two label-font lines plus 3 points.
		grid.setPosition(x, lineHeight - (labelFont.getTextHeight() * 2) - 3);
		// The file-name cell takes 25% of the width and the date cell a fixed 80 points. The
		// middle cell takes the rest minus the three 2-point spacer columns, for example 500 →
		// 125, 289 and 80.
		double w = width / 100 * 25;
		grid.setColumnWidth(0, 2.0);
		grid.setColumnWidth(1, w);

		grid.setColumnWidth(2, 2.0);
		grid.setColumnWidth(3, width - w - 80 - 2 * 3);

		grid.setColumnWidth(4, 2.0);
		grid.setColumnWidth(5, 80.0);

		grid.draw(pdfContext);
	}

	/**
	 * Draws the page header: project name with page number and type name on
	 * the left, device details on the right.
	 **/
	private void drawPageHeader(PdfContext pdfContext, int pageIndex,
			double width, double x) {
		// Use the same text line at the top of each page.
		double height = lineHeight - labelFont.getTextHeight();

		// Print report title at top of each page, with page number
		String projectTitle = photoGroups.getProjectName();
		// The "(n/total)" label needs the final page count, which is why headers are drawn only
		// after all pages have been laid out.
		String subPart = String.format(" (%d/%d)", pageIndex + 1,
				this.pages.size());
		String title = projectTitle + subPart; // Include page number
		String type = getTypeName();
		// Print device details at top right of each page
		String details = ReportHelper.getDeviceInfo(context.getResources());

		// Create page header: "<projectTitle> (pageNumber/pageCount); type"
		Table grid = new Table(labelFont, labelFont);
		List rows = new ArrayList();
		List columns = new ArrayList();
		TableCell cell = createPage(labelFont, 0, true);
		cell.setText(title + "; " + type);
		columns.add(cell);
		cell = createPage(labelFont, 2, true);
		cell.setText(details);
		columns.add(cell);
		rows.add(columns);
		grid.setData(rows);
		grid.autoAdjustColumnWidths();
		grid.setBottomMargin(0.0);
		grid.setPosition(x, height);
		// The left cell keeps its natural text width, and the device details take the remaining
		// width.
		double w = grid.getHeaderCell(0).getWidth();
		grid.setColumnWidth(0, w);
		grid.setColumnWidth(1, width - w);
		grid.draw(pdfContext);

	}

	/**
	 * Draws the color boxes for the given rows of the photo table.
	 **/
	private void drawPhotoBoxes(PdfContext pdfContext, int startPos,
			int endPos, double x, double y) {

		double cellHeight = labelFont.getTextHeight() + 2;
		int index = 0;
		// Only the first section of a table has the header row, so the rows drawn there start one
		// cell height lower.
		if (startPos == 0) // Skip the header row on the first table page
			y += cellHeight;
		// Centers the 6-point box vertically in a row that is one label line plus 2 points high.
		double boxYOffset = (cellHeight - 6) / 2;
		double boxXOffset = x + 2;
		for (int i = startPos; i < endPos; i++, index++) {
			int[] color = colorComponents(i);
			RectShape boxShape = new RectShape();
			boxShape.setPosition(boxXOffset, index * cellHeight + y + boxYOffset);
			boxShape.setSize(6.0, 6.0);
			boxShape.setColorRgb(color);
			boxShape.setFilled();
			boxShape.draw(pdfContext);
		}

	}

	/**
	 * Draws the location source icon for the given rows of the photo table.
	 **/
	private void drawPhotoImages(PdfContext pdfContext, int i, int startPos,
			int endPos, double x, double y) throws IOException {

		double cellHeight = labelFont.getTextHeight() + 2;
		double cellWidth = columnWidths2[2];
		double scale = iconScale;
		int index = 0;
		if (startPos == 0) // Skip the header row on the first table page
			y += cellHeight;
		// The icon column starts after the color-box and number columns, so its x is the sum of
		// their widths.
		double iconXOffset = columnWidths2[0] + x;
		iconXOffset = columnWidths2[1] + iconXOffset;
		for (int j = startPos; j < endPos; j++, index++) {
			GeoPhoto photo = photoGroups.getPhoto(i, j);
			PdfImage image = null;
			InputStream imageStream = null;
			// Get photo icon, based on the location source.
			if (!GeoUtils.isValidLocation(photo.uLat, photo.uLon)) {
				int resId = DrawableIds.ic_location_default;
				if (photo.sat > 0) {
					resId = DrawableIds.ic_location_gps;
				} else {
					resId = GeoUtils.isValidLocation(photo.lat, photo.lon)
							? DrawableIds.ic_location_network
							: DrawableIds.ic_location_none;
				}
				imageStream = App.openRawResource2(resId);
				image = new PdfImage(pdfDocument, imageStream, 2);
			} else {
				imageStream = App.openRawResource2(DrawableIds.ic_location_user);
				image = new PdfImage(pdfDocument, imageStream, 2);
			}

			// Center icon vertically and horizontally, within cell.
			image.setScale(scale);
			double h = image.getHeight();
			double w = image.getWidth();
			double iconXNudge = (cellWidth - w) / 2;
			double iconYNudge = (cellHeight - h) / 2;
			image.setPosition(iconXOffset + iconXNudge, iconYNudge
					+ (index * cellHeight + y));
			image.draw(pdfContext);
		}

	}

	/**
	 * Lays out the photo table of a page, continuing in the next column or
	 * on a new page when the table overflows. Returns the page that the next
	 * table starts on.
	 **/
	private PdfContext layoutTableSection(PdfContext page, int i,
			Table grid, double x, double y) throws IOException {
		List rows = new ArrayList();
		if (grid == null) {
			// Create table.
			grid = new Table(labelFont, labelFont);

			List columns = new ArrayList();
			// Add the header row
            String coordType = preferences.getString("format_coordinate", "");
            // The header must use the same coordinate check as the row builder and the width
            // setup, or the header and data cells fall into different columns.
            int coordinateFormat = coordType.equals("UTM") || coordType.equals("MGRS") ? 1 : 0;
            columns.add(createPage(labelFont, 1, false));
			TableCell cell = createPage(labelFont, 1, false);
			cell.setText(context.getString(StringIds.number_column));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(context.getString(StringIds.status_column));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(context.getString(StringIds.name_column));
			columns.add(cell);
			if (coordinateFormat == 0) {
				cell = createPage(labelFont, 1, false);
				cell.setText(ReportHelper.chopLastChar(context
						.getString(StringIds.latitude_column)));
				columns.add(cell);
				cell = createPage(labelFont, 1, false);
				cell.setText(ReportHelper.chopLastChar(context
						.getString(StringIds.longitude_column)));
				columns.add(cell);
			} else {
				cell = createPage(labelFont, 1, false);
				cell.setText(coordType);
				columns.add(cell);
			}
			cell = createPage(labelFont, 1, false);
			cell.setText(ReportHelper.chopLastChar(context
					.getString(StringIds.altitude_column)));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(ReportHelper.chopLastChar(context
					.getString(StringIds.azimuth_column)));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(ReportHelper.chopLastChar(context
					.getString(StringIds.pitch_column)));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(ReportHelper.chopLastChar(context
					.getString(StringIds.roll_column)));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(context.getString(StringIds.horizontal_angle_column));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(context.getString(StringIds.vertical_angle_column));
			columns.add(cell);
			cell = createPage(labelFont, 1, false);
			cell.setText(context.getString(StringIds.extra_column));
			columns.add(cell);
			rows.add(columns);

			Collection more = buildPhotoRows(i,
					photoGroups.getPhotosOnPage(i));
			rows.addAll(more);

			grid.setData(rows);
			pageStartIndex = 0;
			pageEndIndex = rows.size() - 1;

		}
		// Update grid position and column widths, and draw it.
		grid.setBottomMargin(1.0);
		grid.setPosition(x, y);
        String coordType = preferences.getString("format_coordinate", "");
        int coordinateFormat = coordType.equals("UTM") || coordType.equals("MGRS") ? 1 : 0;
		double column0Width = columnWidths2[0];
		double column1Width = columnWidths2[1];
		double column2Width = columnWidths2[2];
		double column3Width = columnWidths2[3];
		double column4Width = columnWidths2[4];
		double column5Width = columnWidths2[5];
		double column6Width = columnWidths2[6];
		double column7Width = columnWidths2[7];
		double column8Width = columnWidths2[8];
		double column9Width = columnWidths2[9];
		double column10Width = columnWidths2[10];
		double column11Width = columnWidths2[11];
		double column12Width = columnWidths2[12];
		grid.setColumnWidth(0, column0Width);
		grid.setColumnWidth(1, column1Width);
		grid.setColumnWidth(2, column2Width);
		grid.setColumnWidth(3, column3Width);
		// UTM and MGRS use one coordinate column, so it takes the widths of both latitude and
		// longitude and every later column shifts one index left, giving 12 columns instead of 13.
		if (coordinateFormat != 0) {
			// A single coordinate column takes both coordinate widths.
			grid.setColumnWidth(4, column4Width + column5Width);
			grid.setColumnWidth(5, column6Width);
			grid.setColumnWidth(6, column7Width);
			grid.setColumnWidth(7, column8Width);
			grid.setColumnWidth(8, column9Width);
			grid.setColumnWidth(9, column10Width);
			grid.setColumnWidth(10, column11Width);
			grid.setColumnWidth(11, column12Width);
		} else {

			grid.setColumnWidth(4, column4Width);
			grid.setColumnWidth(5, column5Width);
			grid.setColumnWidth(6, column6Width);
			grid.setColumnWidth(7, column7Width);
			grid.setColumnWidth(8, column8Width);
			grid.setColumnWidth(9, column9Width);
			grid.setColumnWidth(10, column10Width);
			grid.setColumnWidth(11, column11Width);
			grid.setColumnWidth(12, column12Width);
		}
		// Each table section starts where the previous grid ended; currentY is the running cursor
		// that drawPhotoTable also reads to decide when to wrap to the next column or page.
		currentY = grid.draw(page).getY() + maxLineWidth;

		/**
		 * If the table overflows, draw the icons of the rows on this page and
		 * continue the remaining rows in the next column or on a new page.
		 **/
		PdfContext newPage = page;
		// When the grid reports overflow, only rows before its continuation index were drawn on
		// this page, so icons and color boxes are drawn just for that range before the rest is
		// moved on.
		if (grid.hasMoreData()) {
			int nextIndex = grid.getRowsRendered();
			// Only the first section holds the header row; rows of later sections map straight to
			// photos from the start index on.
			int headerRows = rows.isEmpty() ? 0 : 1;
			int lastIndex = pageEndIndex;
			pageEndIndex = pageStartIndex + nextIndex - headerRows;

			drawPhotoImages(page, i, pageStartIndex, pageEndIndex, x, y);
			if (this.reportType == 7
					|| this.reportType == 8) {
				drawPhotoBoxes(page, pageStartIndex, pageEndIndex, x, y);
			}

			// Collect the rows that did not fit.
			int totalRows = lastIndex - pageStartIndex + headerRows;
			rows = new ArrayList();
			// The moved rows continue from the first photo that was not drawn on this page.
			pageStartIndex = pageEndIndex;
			//Set the page end index as the photo count of the current section
			pageEndIndex = lastIndex;
			if (totalRows > nextIndex) {
				for (int index = nextIndex; index < totalRows; index++) {
					rows.add(grid.getRow(index));
				}
				grid.setData(rows);
			}

			// Create table for printing the next page.
			grid = new Table(labelFont, labelFont);
			grid.setData(rows);

			// Advance to next column or page and recurse.
			if (currentColumnX == columnX) {
				// A new page is added only when leaving the right column; moving back from the
				// left column to the right one stays on the same page.
				toggleColumn();
				newPage = new PdfContext(pdfDocument, this.columnWidths);
				pages.add(newPage); // Add to list for footer.
			} else {
				toggleColumn();
			}
			// The continuation is drawn at the top margin of the next column, which recurses until
			// every row of this page's table has been placed.
			newPage = layoutTableSection(newPage, i, grid, currentColumnX, fontSize
					);
		} else {
			drawPhotoImages(newPage, i, pageStartIndex, pageEndIndex, x, y);
			if (this.reportType == 7
					|| this.reportType == 8) {
				drawPhotoBoxes(newPage, pageStartIndex, pageEndIndex, x, y);
			}
			pageStartIndex = 0;
		}

		// Callers keep drawing on the returned page, which may be a page created here when the
		// table overflowed out of the right column.
		return newPage;
	}

	/**
	 * Returns the photo table rows for the given page: number, name,
	 * position, altitude, orientation and view angles of each photo.
	 */
	private Collection buildPhotoRows(int i, int photoCount) {

		boolean isMetricUnit = PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"meter_or_inch", App.units).equals(App.units);
        String coordType = preferences.getString("format_coordinate", "");
        int coordinateFormat = coordType.equals("UTM") || coordType.equals("MGRS") ? 1 : 0;

		// Make photo columns for each row:
		List all = new ArrayList();
		for (int photoIndex = 0; photoIndex < photoCount; photoIndex++) {
			List row = new ArrayList();
			GeoPhoto photo = photoGroups.getPhoto(i, photoIndex);
			// Color box column:
			TableCell cell = createPage(labelFont, 1, false);
			row.add(cell);

			// Order number: use 1-based position.
			cell = createPage(labelFont, 1, false);
			// Photos are numbered across all pages; for example with 15 per page, photo 3 on the
			// page with index 2 is number 33.
			String orderNumStr = String.valueOf(i * this.marginTop
					+ photoIndex + 1);
			cell.setText(orderNumStr);
			row.add(cell);

			// Location icon column:
			row.add(createPage(labelFont, 1, false));

			// Photo name, truncated to its column width.
			cell = createPage(labelFont, 0, false);
			double colWidth = columnWidths2[3];
			String name = truncateText(photo.name, colWidth, this.labelFont);
			cell.setText(name);
			row.add(cell);

			// Accuracy, in the selected unit.
			float accuracy = photo.acc;
			String unit = null;
			if (isMetricUnit) {
				unit = context.getString(StringIds.unit_meters);
			} else {
				unit = context.getString(StringIds.unit_feet);
				// 3.28084 feet per meter, for example 10 m accuracy is shown as ±33 ft.
				accuracy *= 3.28084F;
			}
			String format = "\u00B1%.0f" + unit; // Error range.

			String text;
			// A user-entered position has priority and is shown without the accuracy suffix; a
			// position of exactly 0,0 counts as "not set".
			if (photo.uLat != 0.0 || photo.uLon != 0.0) {
				// Use user input as position coordinate if present.
				text = GeoUtils.formatCoordinates(photo.uLat, photo.uLon);
				cell = createPage(labelFont, 1, false);

				cell.setText(text);
				row.add(cell);
				if (coordinateFormat == 0) {
					text = GeoUtils.formatLongitude(photo.uLon);
					cell = createPage(labelFont, 1, false);
					cell.setText(text);
					row.add(cell);
				}

			} else if (photo.lat == 0.0 && photo.lon == 0.0) {
				// Blank cells keep the row aligned with the header: two when latitude and
				// longitude have separate columns, one otherwise.
				int count = (coordinateFormat == 0 ? 2 : 1);
				for (int blank = 0; blank < count; blank++) {
					row.add(createPage(labelFont, 1, false));
				}
			} else {
				text = GeoUtils.formatCoordinates(photo.lat, photo.lon);
				if (accuracy > 0)
					text += String.format(format, accuracy);
				cell = createPage(labelFont, 1, false);
				cell.setText(text);
				row.add(cell);

				if (coordinateFormat == 0) {
					double lon = photo.lon;
					text = GeoUtils.formatLongitude(photo.lon);
					if (accuracy > 0)
						text += String.format(format, accuracy);
					cell = createPage(labelFont, 1, false);
					cell.setText(text);
					row.add(cell);
				}

			}

			// Altitude:
			if (!Double.isNaN(photo.alt)) {
				double alt = photo.alt;
				if (!isMetricUnit) {
					// The altitude is cut to a whole number with (int), not rounded; for example
					// 12.9 m shows as 12.
					alt *= 3.28084F;
				}

				if (accuracy > 0) {
					text = String.format("%d%s\u00B1%.0f", (int) alt, unit,
							accuracy);
				} else {
					text = String.format("%d%s", (int) alt, unit);
				}
				cell = createPage(labelFont, 1, false);
				cell.setText(text);
				row.add(cell);
			} else {
				row.add(createPage(labelFont, 1, false));
			}

			// Orientation: use the measured values and their accuracy; the
			// azimuth is taken from user input if a user position is set.
			float[] orientation = photo.or;
			float[] tolerance = photo.orAcc;
			int orIndex = 0;

			if (orientation != null) {
				for (orIndex = 0; orIndex < orientation.length; orIndex++) {
					// The azimuth is replaced by the user azimuth whenever a user position is set,
					// even if a measured value exists.
					if (orIndex == 0 && (photo.uLat != 0.0 || photo.uLon != 0.0)) {
						text = String.format("%d\u00B0", Math.round(photo.uAz));
					} else if (tolerance != null && orIndex < tolerance.length) {
						text = String.format("%d\u00B0\u00B1%d", Math
								.round(orientation[orIndex]), (int) Math
								.ceil(photo.orAcc[orIndex]));
					} else {
						text = String.format("%d\u00B0", Math
								.round(orientation[orIndex]));
					}

					cell = createPage(labelFont, 1, false);
					cell.setText(text);
					row.add(cell);
				}
			}

			// Fills the azimuth, pitch and roll columns so that every row has three orientation
			// cells, even when the array is shorter or null.
			for (; orIndex < 3; orIndex++) {
				// Fill missing azimuth or angle(s).
				if (orIndex == 0 && (photo.uLat != 0.0 || photo.uLon != 0.0)) {
					// Use user input if present.
					text = String.format("%d\u00B0", Math.round(photo.uAz));
					cell = createPage(labelFont, 1, false);
					cell.setText(text);
					row.add(cell);
				} else {
					cell = createPage(labelFont, 1, false);
					cell.setText("");
					row.add(cell);
				}
			}

			text = String.valueOf(Math.round(photo.hva));
			// String.valueOf of a long is never empty, so this branch always adds a degree cell; a
			// NaN angle rounds to 0 and shows as 0°.
			if (text.length() > 0) {
				text = String.format("%s\u00B0", text);
				cell = createPage(labelFont, 1, false);
				cell.setText(text);
				row.add(cell);
			} else {
				row.add(createPage(labelFont, 1, false));
			}

			text = String.valueOf(Math.round(photo.vva));
			if (text.length() > 0) {
				text = String.format("%s\u00B0", text);
				cell = createPage(labelFont, 1, false);
				cell.setText(text);
				row.add(cell);
			} else {
				row.add(createPage(labelFont, 1, false));
			}

			// Blank cell after vertical view angle.
			cell = createPage(labelFont, 1, false);
			row.add(cell);

			all.add(row);
		}
		return all;
	}

	// Toggle to next column.
	private void toggleColumn() {
		// Alternates the cursor between the two column positions; any other value is left as it
		// is.
		if (currentColumnX == columnX) {
			currentColumnX = leftColumnX;
		} else if (currentColumnX == leftColumnX) {
			currentColumnX = columnX;
		}

	}

}
