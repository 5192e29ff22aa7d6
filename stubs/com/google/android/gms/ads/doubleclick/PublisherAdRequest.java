// Stand-in for AdMob's com.google.android.gms.ads.doubleclick.PublisherAdRequest: an ad request with
// the test devices added by its Builder.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only test device ids are kept; AdMob's request also carries keywords and targeting.
 */
public final class PublisherAdRequest {
    private final List<String> testDevices;

    PublisherAdRequest(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(testDevices);
        }
    }
}
