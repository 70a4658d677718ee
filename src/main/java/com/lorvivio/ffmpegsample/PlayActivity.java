/*
 * Shows the video at SavedData.videoPath with a banner added to its layout, and wires four image
 * buttons to play, close, share and a store search. onCreate binds the views and points the player
 * at the path, while onClick dispatches on the clicked view's id. The path is read when the
 * activity is created and again on each share, so SavedData.videoPath must hold the output file's
 * path before this activity starts.
 */
package com.lorvivio.ffmpegsample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.jalbevia.reversecamlite.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

/**
 * Play screen. It shows the reversed video that Processing made, and plays or shares it.
 */
public class PlayActivity extends Activity implements View.OnClickListener {
	/**
	 * Bound in onCreate to the layout's player; only the play button starts it.
	 */
	VideoView videoView;
	/**
	 * All four buttons share this activity as their listener, so onClick tells them apart only by
	 * view id.
	 */
	ImageView play,back,share,more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showvideo);

		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutShow);
		// Create the adView
		AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.AdMobId));
		// Appended after the views the XML already holds, so the banner is the layout's last
		// child.
		layout.addView(adView);
		AdRequest request = new AdRequest();
		TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// The telephony service's device id is registered as a test device on the request before
		// the ad is loaded.
		request.addTestDevice(deviceId);
		// Initiate a generic request to load it with an ad
		adView.loadAd(request);

		videoView=(VideoView)findViewById(R.id.videoView1);
		// This only sets the source; playback waits for the play button.
		videoView.setVideoPath(SavedData.videoPath);

		play=(ImageView)findViewById(R.id.play);
		back=(ImageView)findViewById(R.id.back);
		share=(ImageView)findViewById(R.id.share);
		more=(ImageView)findViewById(R.id.more_show);

		play.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			videoView.start();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.share:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("video/mp4");
			// Builds a file Uri from the same path the player uses and types it as MP4 for the
			// receiving app.
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SavedData.videoPath)));
			startActivity(send);
			break;
		case R.id.more_show:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A market: search Uri, opened with a plain ACTION_VIEW.
			intent.setData(Uri.parse("market://search?q=examplesoft"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
