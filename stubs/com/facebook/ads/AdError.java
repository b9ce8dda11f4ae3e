// Stand-in for Facebook Audience Network (an ad service, not available here): loads no ad.
package com.facebook.ads;

/** Why an ad failed to load. */
public class AdError {
}
