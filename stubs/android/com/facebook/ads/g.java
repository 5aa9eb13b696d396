/* Stand-in for Audience Network (ad services are not rebuilt): AdView under its obfuscated name, with its obfuscated listener. */
package com.facebook.ads;

import android.content.Context;

public class g extends AdView {
    private d listener;

    public g(Context context, String placementId, AdSize adSize) {
        super(context, placementId, adSize);
    }

    public void setAdListener(d adListener) {
        listener = adListener;
    }

    @Override
    protected void loaded() {
        if (listener != null) {
            listener.a(this);
        }
    }

    @Override
    protected void clicked() {
        if (listener != null) {
            listener.b(this);
        }
    }
}
