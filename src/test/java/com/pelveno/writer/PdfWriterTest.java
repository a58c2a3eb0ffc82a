/*
 * Writes PDFs with the writer's classes under Robolectric, whose native graphics mode lets real
 * Bitmaps be compressed into the JPEG and PNG inputs. The first test builds a two-page document
 * and checks its pages, text and images with external tools and a rendered page. Those tools must
 * be on the path, and run fails the test on a non-zero exit. The second test checks where a table
 * stops at the bottom margin, and the third checks that decompressing cut-off data ends.
 */
package com.pelveno.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The writer's PDF is read back with poppler-utils (pdfinfo, pdftotext, pdfimages, pdftoppm).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pdfShowsTableImagesAndCyrillicTextOnOpenPages() throws Exception {
        File file = folder.newFile("report.pdf");
        FileOutputStream out = new FileOutputStream(file);
        PdfDocument document = new PdfDocument(out);
        document.setTitle("Отчёт 1");
        FontMetrics body = font(document);
        // font builds a fresh FontMetrics on each call, so label is a separate object from body
        // before its size is set to 8.
        FontMetrics label = font(document);
        label.setFontSize(8);

        // Two contexts give the two pages the pdfinfo check expects: portrait first, then A3
        // landscape, which carries the text checked on page 2.
        PdfContext first = new PdfContext(document, PageSizes.PORTRAIT);
        PdfContext second = new PdfContext(document, A3PageSizes.LANDSCAPE);
        TextBlock line = new TextBlock(body, "Привет, world");
        line.setPosition(50, 60);
        line.render(second);

        List<List<TableCell>> rows = new ArrayList<List<TableCell>>();
        rows.add(Arrays.asList(cell(label, "Широта"), cell(label, "Latitude")));
        rows.add(Arrays.asList(cell(label, "55.75"), cell(label, "37.61")));
        Table table = new Table(label, label);
        table.setData(rows);
        table.setPosition(50, 100);
        table.setColumnWidth(0, 80);
        table.setColumnWidth(1, 80);
        // draw returns the point under the table; two rows, each textHeight + 2 tall, starting at
        // y 100 end at 100 + 2 × (textHeight + 2).
        double bottom = table.draw(first).getY();
        assertEquals(100 + 2 * (label.getTextHeight() + 2), bottom, 0.01);

        PdfImage photo = image(document, Bitmap.CompressFormat.JPEG, Color.RED, 1);
        // Scale 2 makes the 40 × 30 bitmap cover 80 × 60 from (300, 100), so (340, 130) is its
        // centre.
        photo.setScale(2);
        photo.setPosition(300, 100);
        photo.draw(first);
        // Half-transparent blue in a PNG; its alpha is expected as a soft mask, which the
        // pdfimages check looks for.
        PdfImage icon = image(document, Bitmap.CompressFormat.PNG, Color.argb(128, 0, 0, 255), 2);
        icon.setPosition(300, 200);
        icon.draw(first);
        document.close();
        out.close();

        String info = run("pdfinfo", file.getPath());
        // The pattern needs spaces, then 2, then the line end, so 12 or 20 pages would fail.
        assertTrue(info, info.matches("(?s).*Pages: +2\\n.*"));
        assertTrue(info, info.contains("Отчёт 1"));
        String text = run("pdftotext", "-f", "1", "-l", "1", file.getPath(), "-");
        assertTrue(text, text.contains("Широта") && text.contains("Latitude") && text.contains("37.61"));
        assertTrue(run("pdftotext", "-f", "2", "-l", "2", file.getPath(), "-").contains("Привет, world"));
        String images = run("pdfimages", "-list", file.getPath());
        assertTrue(images, images.contains("jpeg") && images.contains("smask"));

        // At 72 dpi one pixel is one point, so the A4 portrait page is 595 pixels wide and drawn
        // coordinates map straight to pixels counted from the top.
        run("pdftoppm", "-r", "72", "-png", "-f", "1", "-l", "1", "-singlefile", file.getPath(),
            new File(folder.getRoot(), "page").getPath());
        BufferedImage page = ImageIO.read(new File(folder.getRoot(), "page.png"));
        assertEquals(595, page.getWidth());
        // The table's top border, the middle of the red photo and of the half-blue icon.
        assertTrue(Math.min(brightness(page.getRGB(90, 99)), brightness(page.getRGB(90, 100))) < 200);
        // Five points above the table, inside its first column, the page is still pure white.
        assertEquals(0xFFFFFF, page.getRGB(90, 95) & 0xFFFFFF);
        // Masking with 0xF0F0F0 drops the low bits of each channel, which leaves room for JPEG
        // error around pure red.
        assertEquals(0xF00000, page.getRGB(340, 130) & 0xF0F0F0);
        int blended = page.getRGB(340, 230);
        // Half-alpha blue over white keeps blue high and puts red about halfway, between 100 and
        // 160.
        assertTrue(Integer.toHexString(blended), (blended & 0xFF) > 200 && ((blended >> 16) & 0xFF) > 100
            && ((blended >> 16) & 0xFF) < 160);
    }

    @Test
    public void tableLeavesRowsThatReachTheBottomMarginForTheNextPage() throws Exception {
        PdfDocument document = new PdfDocument(new ByteArrayOutputStream());
        FontMetrics label = font(document);
        label.setFontSize(8);
        List<List<TableCell>> rows = new ArrayList<List<TableCell>>();
        for (int i = 0; i < 60; i++) {
            rows.add(Arrays.asList(cell(label, "row " + i)));
        }
        Table table = new Table(label, label);
        table.setData(rows);
        table.setPosition(40, 700);
        table.setBottomMargin(30);
        double rowHeight = label.getTextHeight() + 2;
        double bottom = table.draw(new PdfContext(document, PageSizes.PORTRAIT)).getY();
        // Rows that fit between y 700 and 842 - 30: with a row height of 10 that is 112 / 10, cut
        // to 11.
        int fitting = (int) ((842 - 30 - 700) / rowHeight);
        assertTrue(table.hasMoreData());
        assertEquals(fitting, table.getRowsRendered());
        assertEquals(700 + fitting * rowHeight, bottom, 0.01);
        // Rows are numbered from 0, so the first row not drawn is "row " + fitting, left for the
        // next page.
        assertEquals("row " + fitting, table.getRow(table.getRowsRendered()).get(0).getText());
    }

    /**
     * The timeout turns an endless loop on truncated input into a failure.
     */
    @Test(timeout = 10000)
    public void decompressorStopsOnTruncatedData() {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            // A fixed byte pattern gives the same compressed stream on every run.
            data[i] = (byte) (i * 31 % 251);
        }
        byte[] compressed = new Compressor(data).getCompressed();
        // Only the first half of the stream is given; the decompressor must return what it could
        // read, which must be shorter than the input but not empty.
        byte[] inflated = new Decompressor(Arrays.copyOf(compressed, compressed.length / 2)).getInflated();
        assertTrue(inflated.length > 0 && inflated.length < data.length);
    }

    private static FontMetrics font(PdfDocument document) throws Exception {
        // The font is read from the application's assets, opened again on each call.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("DroidSans.ttf");
        return new FontMetrics(document, new BufferedInputStream(in));
    }

    private static TableCell cell(FontMetrics font, String text) {
        TableCell cell = new TableCell(font);
        cell.setText(text);
        return cell;
    }

    private static PdfImage image(PdfDocument document, Bitmap.CompressFormat format, int color, int type)
        throws Exception
    {
        // A 40 × 30 bitmap in one colour, compressed at quality 90 in the given format; type is
        // passed to PdfImage unchanged.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(format, 90, bytes);
        return new PdfImage(document, new ByteArrayInputStream(bytes.toByteArray()), type);
    }

    private static int brightness(int rgb) {
        // Sum of the red, green and blue channels: 0 for black up to 765 for white.
        return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF);
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, so error messages end up in the assertion text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter makes the whole stream one token; reading it all before waitFor keeps a
        // full pipe from blocking the process.
        Scanner scanner = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
        String output = scanner.hasNext() ? scanner.next() : "";
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
