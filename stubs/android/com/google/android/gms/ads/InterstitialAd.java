/*
 * Stand-in for AdMob's interstitial (ad services are not rebuilt): loaded once its load has run on
 * the main looper; show does nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    public boolean a() {
        return loaded;
    }

    public boolean isLoaded() {
        return a();
    }

    public void b() {
    }

    public void show() {
        b();
    }
}
