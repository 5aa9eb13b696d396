/* Stand-in for Audience Network (ad services are not rebuilt): AdSize under its obfuscated name. */
package com.facebook.ads;

public class f extends AdSize {
}
