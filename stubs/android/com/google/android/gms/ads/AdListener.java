/* Stand-in for AdMob's AdListener (ad services are not rebuilt): a() loaded, c() opened, d() closed. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
