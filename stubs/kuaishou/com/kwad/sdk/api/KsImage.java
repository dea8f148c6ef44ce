/*
 * Stand-in for Kuaishou ad SDK (com.kwad.sdk.api, not served; an ad service): only the members
 * the app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.kwad.sdk.api;

public class KsImage {
    public boolean isValid() { return false; }
    public String getImageUrl() { return ""; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
}
