/*
 * Renders one PDF page to JPEG bytes at a requested width and posts them back to the main handler.
 * It uses the activity's shared renderer, scales the page to fill a white bitmap, and then
 * compresses the bitmap at the given quality.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

import com.drarovel.farmaan.MainActivity;

import java.io.ByteArrayOutputStream;

import methodchannel.MethodResult;
import results.ResultDispatch;

public final class PagePreviewTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final int pageIndex;
    public final int width;
    public final int quality;
    public final MethodResult callback;

    public PagePreviewTask(int pageIndex, int width, int quality, MainActivity activity, String path, MethodResult callback) {
        this.activity = activity;
        this.path = path;
        this.pageIndex = pageIndex;
        this.width = width;
        this.quality = quality;
        this.callback = callback;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        String path = this.path;
        int pageIndex = this.pageIndex;
        int width = this.width;
        int quality = this.quality;
        MethodResult callback = this.callback;
        try {
            // PdfRenderer allows only one page open at a time, so the page is closed in finally
            // before any later request can open another.
            PdfRenderer.Page page = activity.openPdf(path).openPage(pageIndex);
            byte[] bytes;
            try {
                // Keeps the page's aspect ratio at the requested width
                int height = (int) (((float) width) * page.getHeight() / page.getWidth());
                // A very wide, short page could truncate to 0, which Bitmap.createBitmap rejects.
                if (height < 1) height = 1;
                Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Fills the bitmap with opaque white first, since rendering only paints page
                // content and would otherwise leave transparent areas that JPEG cannot store.
                createBitmap.eraseColor(-1);
                // With null clip and null transform, the renderer scales the page to fill the
                // whole bitmap.
                page.render(createBitmap, null, null, 1);
                ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                createBitmap.compress(Bitmap.CompressFormat.JPEG, quality, encoded);
                // The pixels are freed as soon as the JPEG bytes exist, instead of waiting for the
                // garbage collector.
                createBitmap.recycle();
                bytes = encoded.toByteArray();
            } finally {
                page.close();
            }
            activity.mainHandler.post(new ResultDispatch(5, callback, bytes));
        } catch (Throwable throwable) {
            // On any failure the shared renderer is closed and the error is posted instead of
            // bytes.
            activity.closePdfRenderer();
            activity.mainHandler.post(new ErrorResultTask(callback, throwable, 4));
        }
    }
}
