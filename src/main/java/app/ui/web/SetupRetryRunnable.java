/*
 * Runs a delayed retry of SetupFragment.openSearch. It counts the attempt on the fragment before
 * the call, so the limit check in openSearch sees the new count.
 */
package app.ui.web;

public class SetupRetryRunnable implements Runnable {
    public final SetupFragment setupFragment;

    public SetupRetryRunnable(SetupFragment setupFragment) {
        this.setupFragment = setupFragment;
    }

    @Override
    public void run() {
        setupFragment.retryCount ++;
        SetupFragment.openSearch(setupFragment);
    }
}
