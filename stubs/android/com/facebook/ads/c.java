/* Stand-in for Audience Network (ad services are not rebuilt): AdError under its obfuscated name. */
package com.facebook.ads;

public class c extends AdError {
    public c(String message) {
        super(message);
    }
}
