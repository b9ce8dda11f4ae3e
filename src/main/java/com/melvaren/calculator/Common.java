/*
 * Holds app-wide constants and helpers: Hawk storage keys, intent extra keys, loader ids, request
 * and result codes, and small string, unit and calendar helpers. Two lazily created ad listeners
 * share one click callback, onAdClickByUser, which tracks rapid ad clicks in Hawk and opens
 * BlockActivity once the count passes its thresholds. The shared static state is appContext, set
 * by BaseApplication at startup, plus the tip and news counters that BaseApplication seeds from
 * storage.
 */
package com.melvaren.calculator;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.TypedValue;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.melvaren.calculator.Activities.BlockActivity;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {
    /**
     * The three AD_CLICK_ keys hold the rapid-click counter, the formatted day of the last click
     * and the last click time in milliseconds.
     */
    public static final String AD_CLICK_COUNT = "ad_click_count";
    public static final String AD_CLICK_DATE = "ad_click_date";
    public static final String AD_CLICK_TIMESTAMP = "ad_click_timestamp";
    public static final String ANALYTICS_DATA = "analytics_data";
    public static final String APP_AD_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String BATSMAN_PLAYER = "Batsman";
    public static final String BOWLER_PLAYER = "Bowler";
    public static final String CALENDAR_ACTIVITY_AD = "ca-app-pub-0000000000000000/0000000000";
    public static final int calID = 27;
    public static final String CARD_VALUE_MATCHBET = "matchbet";
    public static final String CARD_VALUE_SESSION = "session";
    public static final String CHAT_REWARDED = "chat_rewarded";
    public static final String CURRENT_CARD = "card";
    public static final int createResult = 201;
    public static final String LOSS = "loss";
    /**
     * The ...LoaderId constants are spread through this list and take each value from 0 to 11
     * exactly once, so no two loaders share an id.
     */
    public static final int matchBetExpandedLoaderId = 4;
    public static final int matchSessionLoaderId = 0;
    public static final int matchbetLoaderId = 1;
    public static final String MATCHBET_AMT = "matchbet_amt";
    public static final String MATCHBET_CALL = "matchbet_call";
    public static final String MATCHBET_FAV = "matchbet_fav";
    public static final String MATCHBET_ID = "matchbet_id";
    public static final String MATCHBET_ODDS = "matchbet_odds";
    public static final String MATCHBET_WIN = "matchbet_win";
    public static final String MATCH_ADDED = "added";
    public static final String MATCH_EDIT = "editing";
    public static final String MATCH_FORMAT = "match_format";
    public static final String MATCH_ID = "match_id";
    public static final String MATCH_NAME = "match_name_intent";
    public static final String MATCH_UPCOMING = "match_upcoming";
    public static final String NEWS_COUNT = "news_count";
    public static final String NEWS_LIST = "news_list";
    public static final String ODI = "ODI";
    public static final String PARTY_COUNT = "party_count";
    public static final String PARTY_LIST = "party_list";
    public static final String PARTY_NAME = "party_name";
    public static final String PLAYER_RATIO_DATA = "player_ratio_data";
    public static final String POLL_DATA = "poll_data";
    public static final String POLL_DB_CONSTANT = "poll";
    public static final String PROFIT = "profit";
    /**
     * Request codes (100, 200) and result codes (101, 201, 300) are all distinct.
     */
    public static final int reqMatchbet = 200;
    public static final int reqSession = 100;
    /**
     * Day-month-year pattern in the default locale. onAdClickByUser uses it for same-day checks by
     * comparing formatted strings.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    public static final String SESSION_AMT = "session_amt";
    public static final String SESSION_CALL = "session_call";
    public static final String SESSION_ID = "session_id";
    public static final String SESSION_OVERS = "session_overs";
    public static final String SESSION_TARGET = "session_target";
    public static final String SHOULD_SHUT_APP = "should_shut_app";
    public static final String T20 = "T20";
    public static final String TEAM1 = "team1";
    public static final String TEAM2 = "team2";
    public static final String TEST = "TEST";
    public static final String TIP_COUNT = "tip_count";
    public static final String TIP_LIST = "tip_list";
    public static final String TIP_TYPE = "tip_type";
    public static final String TIP_VALUE = "tip_value";
    public static final String USER_CHAT_NAME = "user_chat_name";
    /**
     * Null until BaseApplication.onCreate sets it. dpToPx and onAdClickByUser dereference it
     * without a check.
     */
    public static Context appContext = null;
    public static int newTipCount = 0;
    /**
     * Loaded at startup from the stored TIP_COUNT. oldNewsCount is filled the same way from
     * NEWS_COUNT.
     */
    public static int oldTipCount = 0;
    public static final int partyExpandedLoaderId = 3;
    public static final int partyMatchbetLoaderId = 7;
    public static final int partySessionLoaderId = 6;
    public static final int playerDetailLoaderId = 9;
    public static final int playerListLoaderId = 10;
    public static final int playerMatchListLoaderId = 11;
    public static final int playerRatioLoaderId = 2;
    public static final int reminderLoaderId = 8;
    public static final int sessionExpandedLoaderId = 5;
    public static int newNewsCount = 0;
    public static int oldNewsCount = 0;
    private static AdListener adListener = null;
    private static InterstitialAdListener interAdListener = null;
    public static final int updateResult = 101;
    public static final int noResult = 300;

    /**
     * Builds a comma-separated list of len "?" marks. For len 3 the loop gives "?,?,?," and the
     * substring drops the final comma to give "?,?,?". len must be at least 1, because for 0 the
     * substring end becomes -1 and throws StringIndexOutOfBoundsException.
     */
    public static String makePlaceHolders(int len) {
        String placeHolders = "";
        for (int i = 0; i < len; i++) {
            placeHolders = placeHolders + "?,";
        }
        return placeHolders.substring(0, placeHolders.length() - 1);
    }

    /**
     * Needs appContext already set by BaseApplication.onCreate, or the call throws
     * NullPointerException.
     */
    public static int dpToPx(float dp) {
        // The result is rounded to whole pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics()));
    }

    /**
     * Id of the app's calendar, the one named "Match", or -1 when there is none (or no calendar
     * provider, which gives no cursor). Without calendar permission the query throws
     * SecurityException.
     */
    public static long appCalendarId(ContentResolver resolver) {
        Cursor found = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.NAME + " = ?", new String[]{"Match"}, null);
        // When several calendars share the name, only the first row returned is used.
        long id = found != null && found.moveToFirst() ? found.getLong(0) : -1;
        if (found != null)
            found.close();
        return id;
    }

    /**
     * Null, empty and all-whitespace strings all count as blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.isEmpty() || str.trim().isEmpty();
    }

    /**
     * Pads or truncates to two characters: "5" becomes "05", "123" becomes "12", and an empty
     * string comes back unchanged. A null str throws NullPointerException.
     */
    public static String getTwoDigitString(String str) {
        if (str.length() == 1) {
            return "0" + str;
        }
        if (str.length() > 2) {
            return str.substring(0, 2);
        }
        return str;
    }

    /**
     * Creates one listener on the first call and returns that same instance afterwards. Only
     * onAdClicked does anything; it forwards the click to the shared counter.
     */
    public static AdListener getAdListener() {
        if (adListener != null) {
            return adListener;
        }
        adListener = new AdListener() {
            @Override // com.facebook.ads.AdListener
            public void onError(Ad ad, AdError adError) {
            }

            @Override // com.facebook.ads.AdListener
            public void onAdLoaded(Ad ad) {
            }

            @Override // com.facebook.ads.AdListener
            public void onAdClicked(Ad ad) {
                Common.onAdClickByUser();
            }

            @Override // com.facebook.ads.AdListener
            public void onLoggingImpression(Ad ad) {
            }
        };
        return adListener;
    }

    /**
     * Same lazy single instance as getAdListener, for interstitials. Only onAdClicked acts;
     * display, dismiss, error, load and impression callbacks do nothing.
     */
    public static InterstitialAdListener getInterAdListener() {
        if (interAdListener != null) {
            return interAdListener;
        }
        interAdListener = new InterstitialAdListener() {
            @Override // com.facebook.ads.InterstitialAdListener
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override // com.facebook.ads.InterstitialAdListener
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override // com.facebook.ads.AdListener
            public void onError(Ad ad, AdError adError) {
            }

            @Override // com.facebook.ads.AdListener
            public void onAdLoaded(Ad ad) {
            }

            @Override // com.facebook.ads.AdListener
            public void onAdClicked(Ad ad) {
                Common.onAdClickByUser();
            }

            @Override // com.facebook.ads.AdListener
            public void onLoggingImpression(Ad ad) {
            }
        };
        return interAdListener;
    }

    // Counts rapid repeat ad clicks on the same day and opens the block screen past the thresholds
    private static void onAdClickByUser() {
        // A click counts as rapid only when a previous click time is stored and is under 10000 ms
        // old. On the very first click, or after a longer gap, the counter is left as it is and
        // only the date and time are refreshed at the end.
        if (Hawk.contains(AD_CLICK_TIMESTAMP) && Long.valueOf(Long.valueOf(System.currentTimeMillis()).longValue() - ((Long) Hawk.get(AD_CLICK_TIMESTAMP)).longValue()).longValue() < 10000) {
            if (Hawk.contains(AD_CLICK_COUNT)) {
                // The count grows only while clicks stay on the same formatted day. A rapid click
                // on a new day restarts the count at 1.
                if (Hawk.contains(AD_CLICK_DATE) && Hawk.get(AD_CLICK_DATE).toString().equalsIgnoreCase(sdf.format(new Date()))) {
                    int intValue = ((Integer) Hawk.get(AD_CLICK_COUNT)).intValue() + 1;
                    Hawk.put(AD_CLICK_COUNT, intValue);
                    // Worked example: stored count 6, and a click 4 s after the last one on the
                    // same day gives 7, which opens the block screen with false. Counts 7 to 9
                    // take that path, and 10 or more pass true.
                    if (intValue > 9) {
                        appContext.startActivity(BlockActivity.makeIntent(appContext, true));
                    } else if (intValue > 6) {
                        appContext.startActivity(BlockActivity.makeIntent(appContext, false));
                    }
                } else {
                    Hawk.put(AD_CLICK_COUNT, 1);
                }
            } else {
                Hawk.put(AD_CLICK_COUNT, 1);
            }
        }
        // Written on every click, whatever happened above, so the next click is always measured
        // against this one.
        Hawk.put(AD_CLICK_DATE, sdf.format(new Date()));
        Hawk.put(AD_CLICK_TIMESTAMP, Long.valueOf(System.currentTimeMillis()));
    }
}
