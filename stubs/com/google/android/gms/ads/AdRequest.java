// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (play-services-ads 19.x is not served
// with the API the app calls, and ads are not rebuilt): an ad request built by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    AdRequest() {
    }

    /**
     * Unlike AdMob's, this Builder takes no options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
