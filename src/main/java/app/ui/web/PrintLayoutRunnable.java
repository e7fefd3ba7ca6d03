package app.ui.web;

import android.os.ParcelFileDescriptor;

import print.pdf.PdfLayoutCallback;
import print.pdf.PdfPrinter;

public class PrintLayoutRunnable implements Runnable {
    public final WebFragment.SaveTask holder;
    public final PdfPrinter request;
    public final ParcelFileDescriptor descriptor;

    public PrintLayoutRunnable(WebFragment.SaveTask holder, PdfPrinter request, ParcelFileDescriptor descriptor) {
        this.holder = holder;
        this.request = request;
        this.descriptor = descriptor;
    }

    @Override
    public void run() {
        // Only the attributes and the layout callback are passed, and the other three arguments
        // are null. The callback gets the same request, adapter and descriptor.
        holder.adapter.onLayout(null, request.attributes,
                null, new PdfLayoutCallback(request,
                        holder.adapter, descriptor),
                null);
    }
}
