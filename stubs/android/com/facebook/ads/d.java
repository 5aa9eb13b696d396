/* Stand-in for Audience Network (ad services are not rebuilt): AdListener under its obfuscated name. */
package com.facebook.ads;

public interface d {
    void a(a_2 ad, c error);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
