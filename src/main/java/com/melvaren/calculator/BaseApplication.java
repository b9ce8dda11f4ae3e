/*
 * Sets up app-wide state when the process starts. It stores the application context in Common,
 * registers Remote Config defaults and opens Hawk storage, then checks the saved ad-click count
 * before seeding the party, tip and news counters and starting the ad network.
 */
package com.melvaren.calculator;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvaren.calculator.Activities.BlockActivity;
import com.orhanobut.hawk.Hawk;

public class BaseApplication extends Application {
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        Common.appContext = getApplicationContext();
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        this.mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Hawk has to be built here, before any of the Hawk reads and writes below.
        Hawk.init(getApplicationContext()).build();
        // A count above 9 left over from Common's click tracking opens the block screen, unless
        // the remote "block" value is "n", which resets the count to 1.
        if (Hawk.contains(Common.AD_CLICK_COUNT) && ((Integer) Hawk.get(Common.AD_CLICK_COUNT)).intValue() > 9) {
            if ("n".equalsIgnoreCase(this.mFirebaseRemoteConfig.getString("block"))) {
                Hawk.put(Common.AD_CLICK_COUNT, 1);
            } else {
                startActivity(BlockActivity.makeIntent(this, false));
            }
        }
        if (!Hawk.contains(Common.PARTY_COUNT)) {
            Hawk.put(Common.PARTY_COUNT, 0);
        }
        if (Hawk.contains(Common.TIP_COUNT)) {
            Common.oldTipCount = ((Integer) Hawk.get(Common.TIP_COUNT)).intValue();
        } else {
            Hawk.put(Common.TIP_COUNT, 0);
        }
        if (Hawk.contains(Common.NEWS_COUNT)) {
            Common.oldNewsCount = ((Integer) Hawk.get(Common.NEWS_COUNT)).intValue();
        } else {
            Hawk.put(Common.NEWS_COUNT, 0);
        }
        AudienceNetworkAds.initialize(this);
    }
}
