// Stand-in for the Adjust SDK (an attribution service, not rebuilt): called members only.
package com.adjust.sdk;

public class AdjustEvent {
    final String token;

    public AdjustEvent(String token) {
        this.token = token;
    }
}
