/*
 * Stand-in for the old AdMob SDK's banner view. It shows a plain banner area of the requested size
 * and fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setBackgroundColor(Color.LTGRAY);
	}

	/** No ad is fetched: the banner area stays plain. */
	public void loadAd(AdRequest request) {
	}
}
