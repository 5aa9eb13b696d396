/* Stand-in for Audience Network (ad services are not rebuilt): an ad, as its listeners receive it. */
package com.facebook.ads;

public interface Ad {
}
