/*
 * Stand-in for AdMob's AdListener (ad services are not rebuilt). b() is an event that the callers
 * only use to hide the refresh button; nothing here reports it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void b() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
