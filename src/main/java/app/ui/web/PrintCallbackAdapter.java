package app.ui.web;

import print.pdf.PdfPrinter;

/**
 * Holds the save task and adds no methods of its own.
 */
public class PrintCallbackAdapter implements PdfPrinter.Callback {
    public final WebFragment.SaveTask saveTask;

    public PrintCallbackAdapter(WebFragment.SaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onFinished(boolean success) {
        saveTask.showResult(success);
    }
}
