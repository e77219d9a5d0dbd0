// Stand-in for android.graphics.pdf.PdfRenderer.Page (see ShadowPdfRenderer), backed by Apache
// PDFBox: the page's size in points, the page drawn into a bitmap, and SDK 35's text and link
// contents. render draws the whole page over the whole bitmap: the clip and the transform that the
// project passes are null.
package host.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.graphics.pdf.content.PdfPageTextContent;
import android.net.Uri;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Reads the size, pixels, text and links of one page, by index, from the PDFBox document that its
 * ShadowPdfRenderer holds.
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    private ShadowPdfRenderer renderer;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.renderer = Shadow.extract(renderer);
        this.index = index;
    }

    private PDPage page() {
        return renderer.document.getPage(index);
    }

    /** Whether the page is turned on its side, which swaps its width and height. */
    private boolean turned() {
        return page().getRotation() % 180 != 0;
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        PDRectangle box = page().getCropBox();
        return (int) (turned() ? box.getHeight() : box.getWidth());
    }

    @Implementation
    protected int getHeight() {
        PDRectangle box = page().getCropBox();
        return (int) (turned() ? box.getWidth() : box.getHeight());
    }

    /**
     * This ignores destClip, transform and renderMode and never checks the bitmap's config,
     * whereas the real render applies the clip and transform and throws IllegalArgumentException
     * for an unknown mode or a bitmap that is not ARGB_8888.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
        int w = destination.getWidth(), h = destination.getHeight();
        int[] pixels = new int[w * h];
        destination.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D graphics = image.createGraphics();
        // The page, with no backdrop of its own, drawn over what the bitmap holds.
        BufferedImage page = new PDFRenderer(renderer.document).renderImage(index, Math.max((float) w / getWidth(), (float) h / getHeight()), ImageType.ARGB);
        graphics.drawImage(page, 0, 0, w, h, null);
        graphics.dispose();
        image.getRGB(0, 0, w, h, pixels, 0, w);
        destination.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** The page's text as one block, its lines joined by "\n"; none for a page with no text. */
    @Implementation
    protected List<PdfPageTextContent> getTextContents() throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setLineSeparator("\n");
        stripper.setStartPage(index + 1);
        stripper.setEndPage(index + 1);
        String text = stripper.getText(renderer.document).strip();
        return text.isEmpty() ? Collections.emptyList() : Collections.singletonList(new PdfPageTextContent(text));
    }

    /** The page's URI links, each with its area in points from the page's top left. */
    @Implementation
    protected List<PdfPageLinkContent> getLinkContents() throws IOException {
        List<PdfPageLinkContent> links = new ArrayList<>();
        float top = page().getCropBox().getUpperRightY();
        for (PDAnnotation annotation : page().getAnnotations()) {
            if (annotation instanceof PDAnnotationLink && ((PDAnnotationLink) annotation).getAction() instanceof PDActionURI) {
                PDRectangle r = annotation.getRectangle();
                RectF bounds = new RectF(r.getLowerLeftX(), top - r.getUpperRightY(), r.getUpperRightX(), top - r.getLowerLeftY());
                String uri = ((PDActionURI) ((PDAnnotationLink) annotation).getAction()).getURI();
                links.add(new PdfPageLinkContent(Collections.singletonList(bounds), Uri.parse(uri)));
            }
        }
        return links;
    }

    /**
     * This is empty here, so a closed page keeps working, whereas the real page throws
     * IllegalStateException on later calls.
     */
    @Implementation
    protected void close() {
    }
}
