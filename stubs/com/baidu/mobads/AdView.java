/* Stand-in for the Baidu ad SDK's banner, which no registry serves: an empty view that shows no ad and reports onAdFailed. */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        listener.onAdFailed("no ad: this is the ad SDK's stand-in");
    }
}
