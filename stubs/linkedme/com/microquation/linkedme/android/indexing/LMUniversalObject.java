// Stand-in for the LinkedME deep-link SDK's shared content object (the SDK and its link server are not served); only what the app calls.
package com.microquation.linkedme.android.indexing;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

/**
 * Makes the link locally: the title and the link properties as query parameters on the base
 * address named by the system property "linkedme.base" (this machine by default). The listener is
 * called on the main thread, as for a link that came back from a server.
 */
public class LMUniversalObject {

    private static final String BASE_PROPERTY = "linkedme.base";
    private static final int ERR_NO_ACTIVITY = -1;

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void generateShortUrl(Activity activity, LinkProperties linkProperties, final LMLinkCreateListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (activity == null) {
            handler.post(() -> listener.onLinkCreate(null, new LMError(ERR_NO_ACTIVITY, "No activity to create the link from")));
            return;
        }
        Uri.Builder builder = Uri.parse(System.getProperty(BASE_PROPERTY, "http://localhost/")).buildUpon();
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        final String url = linkProperties.appendTo(builder).build().toString();
        handler.post(() -> listener.onLinkCreate(url, null));
    }
}
