/* Stand-in for Audience Network (ad services are not rebuilt): InterstitialAd under its obfuscated name, with its obfuscated listener. */
package com.facebook.ads;

import android.content.Context;

public class j extends InterstitialAd {
    private l listener;

    public j(Context context, String placementId) {
        super(context, placementId);
    }

    public void a(l adListener) {
        listener = adListener;
    }

    @Override
    protected void loaded() {
        if (listener != null) {
            listener.a(this);
        }
    }

    @Override
    protected void displayed() {
        if (listener != null) {
            listener.d(this);
        }
    }

    @Override
    protected void dismissed() {
        if (listener != null) {
            listener.e(this);
        }
    }
}
