/* Stand-in for Audience Network (ad services are not rebuilt): e is the banner size. */
package com.facebook.ads;

public class AdSize {
    public static final AdSize e = new AdSize();
}
