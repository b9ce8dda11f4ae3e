// Stand-in for Facebook Audience Network (an ad service, not available here): loads no ad.
package com.facebook.ads;

/** Callbacks of a banner. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
