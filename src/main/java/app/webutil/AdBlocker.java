/*
 * Blocks ad requests by host name. A background task fills a shared synchronized set from the
 * host.txt asset, and lookups test a URL's host, each of its parent domains and its last path
 * segment against that set. Until that task finishes the set is only partly filled, so lookups may
 * miss. emptyResponse gives a zero-length body to serve in place of a blocked resource.
 */
package app.webutil;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdBlocker {
    /**
     * Synchronized because the loader adds entries on a worker thread while lookups read on other
     * threads; every entry is matched both as a host name and as a last path segment.
     */
    public static final Set<String> blockedHosts = Collections.synchronizedSet(new HashSet<String>());

    // Checks URL's host in HashSet for speed
    public static boolean isBlockedUrl(String url) {
        try
        {
            URL urlObj = new URL(url);

            if (isBlockedHost(urlObj.getHost()) || blockedHosts.contains(Uri.parse(url).getLastPathSegment()))
            {
                return true;
            }
        }
        catch (MalformedURLException e)
        {
            Log.d("AdBlock", e.toString());
            return false;
        }
        return false;
    }

    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
    }

    public static void loadHosts(Context context) {
        new HostListLoader(context).execute();
    }

    public static boolean isBlockedHost(String host) {
        if (TextUtils.isEmpty(host))
        {
            return false;
        }

        // A host containing a dot is blocked when it, or any of its parent domains, is in blockedHosts.
        //
        // For example, if blockedHosts stores ad.example.com and a request comes for test.ad.example.com,
        // test.ad.example.com is checked first, then ad.example.com, which matches.
        int dot = host.indexOf(".");
        // Names without a dot, such as localhost or the final label com, are never matched even if
        // they are listed.
        if (dot >= 0)
        {
            // The length test stops the recursion on a trailing dot: for example. the remainder
            // would be empty.
            return blockedHosts.contains(host) || ((dot + 1 < host.length()) && isBlockedHost(host.substring(dot + 1)));
        }
        return false;
    }

    /**
     * A default host loader, for HOSTS
     */
    public static class HostListLoader extends AsyncTask<Void, Void, Void> {
        public final Context context;

        public HostListLoader(Context context) {
            this.context = context;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                InputStream inputStream = context.getAssets().open("host.txt");
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;

                while ((line = buffreader.readLine()) != null)
                {
                    // Lines are added unchanged, so blank lines or surrounding spaces become
                    // entries of their own.
                    blockedHosts.add(line);
                }

                buffreader.close();
                inputreader.close();
                inputStream.close();
            }
            catch (IOException e)
            {
                Log.e("AdBlock", "doInBackground: ", e);
            }
            return null;
        }
    }
}
