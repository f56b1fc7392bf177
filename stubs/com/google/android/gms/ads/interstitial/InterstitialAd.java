// Stand-in for the Google Mobile Ads SDK, which no registry here serves: there is no ad server,
// so a load logs its request and reports failure to its callback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        Log.i("Ads", "interstitial requested for " + adUnitId);
        // The callback runs at once, inside load; the real SDK calls back later, once its request
        // ends.
        callback.onAdFailedToLoad(new LoadAdError());
    }

    public abstract void show(Activity activity);
}
