// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the banner is an empty
// view, and a load only logs its request, as there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is dropped in this stub; the real AdView keeps it and needs it set before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested for " + adUnitId + ": no ad server");
    }
}
