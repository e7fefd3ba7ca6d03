package app.webutil;

import android.os.AsyncTask;

/**
 * Help to clear the hostcache for long need memory
 */

public class HostListClearer extends AsyncTask<Void, Void, Void> {
    

    /**
     * Empties the shared block list; no URL is blocked until hosts are loaded again.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        AdBlocker.blockedHosts.clear();
        return null;
    }
}
