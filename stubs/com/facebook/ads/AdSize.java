// Stand-in for Facebook Audience Network (an ad service, not available here): loads no ad.
package com.facebook.ads;

/** Banner sizes. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
