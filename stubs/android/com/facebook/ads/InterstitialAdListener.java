/* Stand-in for Audience Network (ad services are not rebuilt): an interstitial's events add d(ad) displayed and e(ad) dismissed. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void d(Ad ad);

    void e(Ad ad);
}
