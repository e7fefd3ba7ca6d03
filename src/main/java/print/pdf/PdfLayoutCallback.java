/*
 * Chains the two stages of a print adapter: when layout finishes it asks for every page to be
 * written into the descriptor, and each outcome of either stage ends in finish. finish closes the
 * descriptor before reporting, so the printer's callback runs after the file is closed, whether
 * the job succeeded or not.
 */
package print.pdf;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.IOException;

/**
 * Once the adapter has laid out the document, asks it to write all pages into the descriptor and
 * hands the outcome to the printer's callback, closing the descriptor first.
 */
public class PdfLayoutCallback extends PrintDocumentAdapter.LayoutResultCallback {
    public final PdfPrinter printer;
    public final PrintDocumentAdapter adapter;
    public final ParcelFileDescriptor descriptor;

    public PdfLayoutCallback(PdfPrinter printer, PrintDocumentAdapter adapter, ParcelFileDescriptor descriptor) {
        this.printer = printer;
        this.adapter = adapter;
        this.descriptor = descriptor;
    }

    @Override
    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        // A fresh CancellationSignal is passed and nothing here cancels it, so the write runs
        // until it finishes or fails.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finish(true);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        finish(false);
                    }
                });
    }

    @Override
    public void onLayoutFailed(CharSequence error) {
        finish(false);
    }

    /**
     * A failure to close is only logged, so the callback still gets the original success flag;
     * printer.callback must be set before layout ends or this call fails.
     */
    public void finish(boolean success) {
        try {
            descriptor.close();
        } catch (IOException e) {
            Log.e("PdfLayoutCallback", "finish: ", e);
        }
        printer.callback.onFinished(success);
    }
}
