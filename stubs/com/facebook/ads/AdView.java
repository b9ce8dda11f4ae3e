// Stand-in for Facebook Audience Network (an ad service, not available here): an empty
// RelativeLayout (as the SDK's AdView is) that loads no ad, so it takes no room.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** A banner slot. */
public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
    }

    public void destroy() {
    }

    /** What loadAd is given. */
    public static class AdViewLoadConfig {
        private AdViewLoadConfig() {
        }
    }

    /** Builds an AdViewLoadConfig. */
    public static class AdViewLoadConfigBuilder {
        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig();
        }
    }
}
