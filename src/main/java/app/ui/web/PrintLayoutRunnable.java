package app.ui.web;

import android.os.ParcelFileDescriptor;

import print.pdf.PdfLayoutCallback;
import print.pdf.PdfPrinter;

public class PrintLayoutRunnable implements Runnable {
    public final WebFragment.SavePdfTask saveTask;
    public final PdfPrinter printer;
    public final ParcelFileDescriptor descriptor;

    public PrintLayoutRunnable(WebFragment.SavePdfTask saveTask, PdfPrinter printer, ParcelFileDescriptor descriptor) {
        this.saveTask = saveTask;
        this.printer = printer;
        this.descriptor = descriptor;
    }

    @Override
    public void run() {
        // Only the attributes and the layout callback are passed, and the other three arguments
        // are null. The callback gets the same printer, adapter and descriptor.
        saveTask.adapter.onLayout(null, printer.attributes,
                null, new PdfLayoutCallback(printer,
                        saveTask.adapter, descriptor),
                null);
    }
}
