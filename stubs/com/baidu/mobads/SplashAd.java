/* Stand-in for the Baidu ad SDK's splash ad, which no registry serves: there is no ad to show, so it reports onAdFailed at once. */
package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(Context context, ViewGroup adContainer, SplashAdListener listener, String adPlaceId, boolean canClick) {
        listener.onAdFailed("no ad: this is the ad SDK's stand-in");
    }
}
