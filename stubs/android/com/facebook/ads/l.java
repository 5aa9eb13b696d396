/* Stand-in for Audience Network (ad services are not rebuilt): InterstitialAdListener under its obfuscated name. */
package com.facebook.ads;

public interface l extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
