// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves.
// It holds the banner's place in the layout and fetches and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the request; the stand-in loads nothing. */
    public void loadAd(AdRequest request) {
    }
}
