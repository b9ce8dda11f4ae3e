// Stand-in for Facebook Audience Network (an ad service, not available here): loads no ad.
package com.facebook.ads;

import android.content.Context;

/** SDK start-up: nothing to start here. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
