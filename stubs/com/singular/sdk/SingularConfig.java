// Stand-in for the Singular SDK (an attribution service, not rebuilt): called members only.
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    final String apiKey;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }

    /**
     * Keeps neither argument; the handler is never called.
     */
    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        return this;
    }
}
