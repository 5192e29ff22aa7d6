// Stand-in for AdMob's com.google.android.gms.ads.LoadAdError: why an ad did not load.
package com.google.android.gms.ads;

public final class LoadAdError {
    /** AdMob's ERROR_CODE_NO_FILL: no ad was returned for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    /**
     * AdMob's LoadAdError also carries a domain, cause and response info; this one holds only a
     * code and message.
     */
    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The stand-in's own: ads are not rebuilt in this build, so every load ends in this error. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show: ads are not served in this build");
    }
}
