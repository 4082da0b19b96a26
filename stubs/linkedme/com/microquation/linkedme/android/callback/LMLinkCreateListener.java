// Stand-in for the LinkedME deep-link SDK's link callback (the SDK is not served); only what the app calls.
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.referral.LMError;

public interface LMLinkCreateListener {
    void onLinkCreate(String url, LMError error);
}
