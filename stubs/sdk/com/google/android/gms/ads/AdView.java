package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/** Stand-in for Google Mobile Ads' banner view: a load reaches no ad service, so it shows nothing. */
public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Only logs the unit id, whereas the real AdView requests and displays a banner.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdStandIn", "AdMob banner load " + adUnitId);
    }
}
