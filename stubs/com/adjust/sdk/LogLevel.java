// Stand-in for the Adjust SDK (an attribution service, not rebuilt): called members only.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
