/* Stand-in for Audience Network (ad services are not rebuilt): a banner's events, a(ad) loaded, b(ad) clicked, c(ad) impression. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
