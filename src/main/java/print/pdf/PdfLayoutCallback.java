package print.pdf;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

/**
 * Once the adapter has laid out the document, asks it to write all pages into the descriptor and
 * hands the outcome to the printer's callback.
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
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        printer.callback.onFinished(true);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        printer.callback.onFinished(false);
                    }
                });
    }

    @Override
    public void onLayoutFailed(CharSequence error) {
        printer.callback.onFinished(false);
    }
}
