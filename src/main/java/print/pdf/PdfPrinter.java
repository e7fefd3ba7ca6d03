package print.pdf;

import android.print.PrintAttributes;

/**
 * A print request that writes a page into a file instead of sending it to a printer: it holds the
 * attributes the page is laid out with and the callback that learns how the writing ended.
 */
public class PdfPrinter {
    public final PrintAttributes attributes;
    public Callback callback;

    public PdfPrinter(PrintAttributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Told once the writing has ended, with whether it succeeded.
     */
    public interface Callback {
        void onFinished(boolean success);
    }
}
