/*
 * Pulls text or link targets from a range of PDF pages through the activity's shared renderer and
 * posts what it gathered to the main handler. The page APIs are reached by reflection and only on
 * API 35 or later, so earlier devices get an empty string or an empty list. Each branch posts its
 * partial result even after a failure, closing the renderer first.
 */
package app.task;

import android.graphics.pdf.PdfRenderer;
import android.os.Build;

import com.drarovel.farmaan.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import methodchannel.MethodResult;
import results.ResultDispatch;

public final class PdfTextTask implements Runnable {
    // 0 collects page text, any other value collects link targets
    public final int kind;
    public final MainActivity activity;
    public final MethodResult callback;
    /**
     * Most pages to scan, starting at startPage.
     */
    public final int count;
    public final String path;
    public final int startPage;

    public PdfTextTask(int startPage, int count, int kind, MainActivity activity, String path, MethodResult callback) {
        this.kind = kind;
        this.startPage = startPage;
        this.count = count;
        this.activity = activity;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MethodResult callback = this.callback;
        int count = this.count;
        int startPage = this.startPage;
        MainActivity activity = this.activity;
        String path = this.path;
        switch (kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                try {
                    // The text contents API is looked up by reflection as it only exists on API 35
                    if (Build.VERSION.SDK_INT >= 35) {
                        PdfRenderer renderer = activity.openPdf(path);
                        int pageIndex = startPage;
                        // Scans from startPage up to count pages, stopping early at the end of the
                        // document. For example, startPage 2 with count 3 in a four-page file
                        // reads pages 2 and 3.
                        while (pageIndex < renderer.getPageCount() && pageIndex < startPage + count) {
                            PdfRenderer.Page page = renderer.openPage(pageIndex);
                            try {
                                Object contents = page.getClass().getMethod("getTextContents", null).invoke(page, null);
                                List list = contents instanceof List ? (List) contents : null;
                                if (list != null) {
                                    Iterator it = list.iterator();
                                    while (it.hasNext()) {
                                        Object textBlock = it.next();
                                        if (textBlock != null) {
                                            Object blockText = textBlock.getClass().getMethod("getText", null).invoke(textBlock, null);
                                            String text = blockText instanceof String ? (String) blockText : null;
                                            if (text != null) {
                                                // Each text block is followed by a newline, so
                                                // blocks and pages are joined line by line.
                                                sb.append(text);
                                                sb.append("\n");
                                            }
                                        }
                                    }
                                }
                                page.close();
                                pageIndex++;
                            } catch (Throwable error) {
                                // The page is closed before rethrowing, so the renderer is not
                                // left with an open page.
                                page.close();
                                throw error;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    activity.closePdfRenderer();
                }
                String allText = sb.toString();
                activity.mainHandler.post(new StringResultTask(callback, allText, 1));
                return;
            default:
                boolean keepGoing = true;
                ArrayList result = new ArrayList();
                try {
                    if (Build.VERSION.SDK_INT >= 35) {
                        PdfRenderer renderer = activity.openPdf(path);
                        int pageIndex = startPage;
                        while (true) {
                            // The 40-link limit is checked only before each page. A page that
                            // starts below 40 can add all of its links, so the list may end up
                            // longer than 40.
                            if (!keepGoing || pageIndex >= renderer.getPageCount() || pageIndex >= startPage + count || result.size() >= 40) {
                                break;
                            }
                            PdfRenderer.Page page = renderer.openPage(pageIndex);
                            try {
                                Object contents = page.getClass().getMethod("getLinkContents", null).invoke(page, null);
                                List list = contents instanceof List ? (List) contents : null;
                                if (list != null) {
                                    Iterator it = list.iterator();
                                    while (it.hasNext()) {
                                        Object item = it.next();
                                        if (item != null) {
                                            // Null or empty URIs are skipped, and contains() drops
                                            // duplicates. A link that appears on several pages is
                                            // listed once, in first-seen order.
                                            Object uri = item.getClass().getMethod("getUri", null).invoke(item, null);
                                            String uriString = uri == null ? null : uri.toString();
                                            if (uriString == null) {
                                                uriString = "";
                                            }
                                            if (uriString.length() > 0 && !result.contains(uriString)) {
                                                result.add(uriString);
                                            }
                                        }
                                    }
                                }
                            } catch (ReflectiveOperationException ignored) {
                                // The link API is unavailable; stop after this page
                                keepGoing = false;
                            } finally {
                                page.close();
                            }
                            pageIndex++;
                        }
                    }
                } catch (Throwable ignored) {
                    activity.closePdfRenderer();
                }
                activity.mainHandler.post(new ResultDispatch(6, callback, result));
                return;
        }
    }
}
