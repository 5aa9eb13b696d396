/* Stand-in for Audience Network (ad services are not rebuilt): an ad error; b() is its message. */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
