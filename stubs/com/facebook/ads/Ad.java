// Stand-in for Facebook Audience Network (an ad service, not available here): loads no ad.
package com.facebook.ads;

/** An ad, as the listeners receive it. */
public interface Ad {
}
