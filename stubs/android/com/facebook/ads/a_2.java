/* Stand-in for Audience Network (ad services are not rebuilt): Ad under its obfuscated name. */
package com.facebook.ads;

public interface a_2 extends Ad {
}
