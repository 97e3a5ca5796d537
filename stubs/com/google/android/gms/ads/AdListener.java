// Stand-in for the ad service's AdListener (not served here): only the callbacks the app overrides.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
