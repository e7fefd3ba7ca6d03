package app.ui.web;

import print.pdf.PdfPrinter;

/**
 * Hands the outcome of writing the PDF to the save task, which shows it.
 */
public class PrintCallbackAdapter implements PdfPrinter.Callback {
    public final WebFragment.SavePdfTask saveTask;

    public PrintCallbackAdapter(WebFragment.SavePdfTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onFinished(boolean success) {
        saveTask.showResult(success);
    }
}
