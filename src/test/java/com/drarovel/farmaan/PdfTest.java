/*
 * Before each test, makes a three-page PDF in the activity's files folder, then sends the PDF
 * method calls to the activity through Start and checks each answer, read as a list. A success
 * answer is the one-element list [value]; the error test reads the error code from the same first
 * slot. Pages are counted from zero in the calls. The checks cover the page count, rendering one
 * page to JPEG, the text and links of a page range, and the answer for a file that is not a PDF.
 */
package com.drarovel.farmaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.Start.arguments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** The PDF jobs of the farmaan channel, on PDFs made here. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    private MainActivity activity;
    /**
     * Path of the PDF written by makePdf, which runs again before every test.
     */
    private String pdf;

    /** Three 600 x 900 pt pages "Page N", the first with its top half black; links on pages 1 and 3. */
    @Before
    public void makePdf() throws Exception {
        activity = Start.launch().get();
        File file = new File(activity.getFilesDir(), "doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            // Page 2 gets no link, and pages 1 and 3 share one URI so the links test can check
            // that it is listed once.
            String[] links = {"https://a.example/", null, "https://a.example/"};
            for (int i = 0; i < 3; i++) {
                // The 600:900 aspect is 2:3, so a render 200 px wide must be 300 px tall.
                PDPage page = new PDPage(new PDRectangle(600, 900));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    if (i == 0) {
                        // PDF y runs up from the bottom, so the rectangle from y 450 to 900 fills
                        // the top half of page 1.
                        cs.addRect(0, 450, 600, 450);
                        cs.fill();
                    }
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // The text sits at y 300, in the lower half, clear of the black fill.
                    cs.newLineAtOffset(72, 300);
                    cs.showText("Page " + (i + 1));
                    cs.endText();
                }
                // Page 3 gets a second, different URI after the shared one.
                for (String uri : i == 2 ? new String[]{links[i], "https://b.example/"} : new String[]{links[i]}) {
                    if (uri == null) continue;
                    PDAnnotationLink link = new PDAnnotationLink();
                    link.setRectangle(new PDRectangle(72, 200, 100, 20));
                    PDActionURI action = new PDActionURI();
                    action.setURI(uri);
                    link.setAction(action);
                    page.getAnnotations().add(link);
                }
            }
            doc.save(file);
        }
        pdf = file.getPath();
    }

    private List answer(String method, Object... args) throws Exception {
        // Blocks until the activity answers, so each assertion sees the finished result.
        return (List) Start.await(Start.send(activity, method, arguments(args)));
    }

    @Test
    public void pageCount() throws Exception {
        assertEquals(Arrays.asList(3), answer("pdfPageCount", "path", pdf));
    }

    @Test
    public void pageAsJpegOfTheAskedWidthAndThePagesAspect() throws Exception {
        // Page 0 is the first page, the one with the black top half.
        byte[] jpeg = (byte[]) answer("pdfPage", "path", pdf, "page", 0, "width", 200, "quality", 90).get(0);
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 200 px wide times the 900 / 600 aspect gives 300 px tall.
        assertEquals(200, page.getWidth());
        assertEquals(300, page.getHeight());
        // Row 40 of 300 is inside the black top half (rows 0 to 149) and row 240 inside the white
        // bottom; the thresholds leave room for JPEG noise.
        assertTrue(Color.red(page.getPixel(100, 40)) < 40);
        assertTrue(Color.red(page.getPixel(100, 240)) > 215);
    }

    @Test
    public void textOfARange() throws Exception {
        // start 1 with count 5 runs past the last page and stops after page 3; each page's text
        // ends with a newline.
        assertEquals(Arrays.asList("Page 2\nPage 3\n"), answer("pdfText", "path", pdf, "start", 1, "count", 5));
        assertEquals(Arrays.asList("Page 1\n"), answer("pdfText", "path", pdf, "start", 0, "count", 1));
    }

    @Test
    public void linksOfARangeEachOnce() throws Exception {
        // Pages 1 to 3 hold a, nothing, and a then b, so the answer lists each URI once, in
        // first-seen order.
        assertEquals(Arrays.asList(Arrays.asList("https://a.example/", "https://b.example/")), answer("pdfLinks", "path", pdf, "start", 0, "count", 3));
        // A page without links still answers, with an empty list inside the answer list.
        assertEquals(Arrays.asList(Arrays.asList()), answer("pdfLinks", "path", pdf, "start", 1, "count", 1));
    }

    @Test
    public void aFileThatIsNotAPdfAnswersErrorPdf() throws Exception {
        File text = new File(activity.getFilesDir(), "not.pdf");
        // A file named .pdf whose content is plain text.
        Files.write(text.toPath(), "just text".getBytes());
        assertEquals("pdf", answer("pdfPageCount", "path", text.getPath()).get(0));
        assertEquals("pdf", answer("pdfPage", "path", text.getPath(), "page", 0, "width", 100, "quality", 80).get(0));
        // After the failure the renderer opens the real PDF again.
        assertEquals(Arrays.asList(3), answer("pdfPageCount", "path", pdf));
    }
}
