/* Stand-in for Audience Network (ad services are not rebuilt): an interstitial reports loaded on the main
 * looper after its load; show reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements a_2 {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void a(InterstitialAdListener adListener) {
        setAdListener(adListener);
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded();
            }
        });
    }

    public void b() {
        displayed();
        dismissed();
    }

    protected void loaded() {
        if (listener != null) {
            listener.a(this);
        }
    }

    protected void displayed() {
        if (listener != null) {
            listener.d(this);
        }
    }

    protected void dismissed() {
        if (listener != null) {
            listener.e(this);
        }
    }
}
