// Stand-in for the Singular SDK (an attribution service, not rebuilt): called members only.
package com.singular.sdk;

public class SingularLinkParams {
}
