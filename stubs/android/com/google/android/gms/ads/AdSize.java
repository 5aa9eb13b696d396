/* Stand-in for AdMob's AdSize (ad services are not rebuilt): e is the banner size. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize e = new AdSize();
}
