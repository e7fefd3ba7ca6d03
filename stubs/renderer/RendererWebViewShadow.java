package renderer;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the web renderer (Chromium inside WebView), which can't run under Robolectric.
 * A shadow of WebView, named by tests in @Config(shadows = ...), that keeps Robolectric's own
 * ShadowWebView and adds what the renderer would answer: the view's size (what its parent offers),
 * the zoom scale (1 until zoomBy changes it), the page's content height (here the view's laid-out
 * height, in page pixels) and width (the view's width at the zoom scale), and a print adapter whose
 * onLayout reports A4 pages and whose onWrite writes a small valid PDF of those (blank) pages,
 * written as PDF syntax by hand.
 */
@Implements(WebView.class)
public class RendererWebViewShadow extends ShadowWebView {
    @RealObject WebView webView;
    float scale = 1f;

    /** The renderer sizes the view to what its parent offers and takes the frame it is given. */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        webView.new PrivateAccess().setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
                View.getDefaultSize(0, heightMeasureSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return webView.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    @Implementation
    protected int getContentHeight() {
        return webView.getHeight();
    }

    @Implementation
    protected int computeHorizontalScrollRange() {
        return (int) (webView.getWidth() * scale);
    }

    @Implementation
    protected float getScale() {
        return scale;
    }

    @Implementation
    protected void zoomBy(float zoomFactor) {
        scale *= zoomFactor;
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter() {
        return createPrintDocumentAdapter("default");
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String documentName) {
        return new PrintDocumentAdapter() {
            int pages = 1;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                // An A4 page is 297/210 times as high as the page is wide.
                int pageHeight = webView.getWidth() * 297 / 210;
                pages = pageHeight > 0 ? Math.max(1, (webView.getHeight() + pageHeight - 1) / pageHeight) : 1;
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages).build(), true);
            }

            @Override
            public void onWrite(PageRange[] ranges, ParcelFileDescriptor destination,
                                CancellationSignal signal, WriteResultCallback callback) {
                try {
                    FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                    out.write(pdf(pages));
                    out.flush();
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };
    }

    /** A PDF of blank A4 pages: catalog, page tree, pages, then the cross-reference table. */
    static byte[] pdf(int pages) {
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(i + 3).append(" 0 R ");
        String[] objects = new String[pages + 2];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        for (int i = 0; i < pages; i++) objects[i + 2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>";
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
