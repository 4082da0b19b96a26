// Stand-in for the LinkedME deep-link SDK's error (the SDK is not served); only what the app calls.
package com.microquation.linkedme.android.referral;

public class LMError {

    private final int errorCode;
    private final String message;

    public LMError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
