/*
 * Serves as the home screen. On create and on each resume it deletes every file in the directory
 * named by the ImageLocation string, and it shows a banner ad. It routes taps on five image
 * buttons: gallery and camera both open MainActivity with a VideoLocation extra that tells it
 * where to get the video, and the other three hand off to outside apps through view intents. The
 * deletion runs in an AsyncTask so the file work stays off the UI thread.
 */
package com.lorvivio.ffmpegsample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbevia.reversecamlite.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

public class Main extends Activity implements	View.OnClickListener {
	ImageView gallery,camera,tellafriend,shop,more;
	AdView adView;
		
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_main);
		
		
		
		// onResume also runs right after onCreate, so a fresh launch starts this cleanup twice,
		// and the second pass finds few or no files left.
		new RemoveImages().execute();
		
		////////////////////////////////////////////////ADD A BANNER!!!
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		// Create an ad.
		adView = new AdView(this, AdSize.BANNER, getString(R.string.AdMobId));
		layout.addView(adView);	
		AdRequest request = new AdRequest();
		TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// Registers this device's telephony id as an ad test device before the request is loaded.
		request.addTestDevice(deviceId);
		// Initiate a generic request to load it with an ad
		adView.loadAd(request);	
		
		gallery=(ImageView)findViewById(R.id.gallery);
		camera=(ImageView)findViewById(R.id.camera);
		tellafriend=(ImageView)findViewById(R.id.tellafriend);
		shop=(ImageView)findViewById(R.id.shop);
		more=(ImageView)findViewById(R.id.more);
		
		gallery.setOnClickListener(this);
		camera.setOnClickListener(this);
		tellafriend.setOnClickListener(this);
		shop.setOnClickListener(this);
		more.setOnClickListener(this);


	}	
	@Override
	protected void onResume() {
		super.onResume();
		new RemoveImages().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery:
			// The gallery and camera cases start the same activity and differ only in the
			// VideoLocation extra, which MainActivity compares by exact string.
			Intent gal=new Intent(Main.this, MainActivity.class);
			gal.putExtra("VideoLocation","from_gallery");
			startActivity(gal);
			break;
		case R.id.camera:
			Intent cam=new Intent(Main.this, MainActivity.class);
			cam.putExtra("VideoLocation","from_camera");
			startActivity(cam);
			break;
		case R.id.tellafriend:
			String msg="Hey, Check out this cool app. It's good. https://play.google.com/store/apps/details?id=com.examplesoft.reversecam";
			// Opens a messaging app with the text prefilled through the sms_body extra and the
			// mms-sms type.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", msg);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
			break;
		case R.id.shop:
			Intent intentt =new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+"com.examplesoft.reversecam"));
			startActivity(intentt);
			break;
		case R.id.more:
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse("market://search?q=examplesoft"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}	
	/**
	 * Empties the frame directory so frames from an earlier video are gone before save writes the
	 * next set. Only entries directly inside the directory are deleted, and a failed delete is
	 * ignored.
	 */
	class RemoveImages extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			String path=Main.this.getString(R.string.ImageLocation);
			File dir=new File(path);
			
			if(dir.isDirectory()){
				String[] children = dir.list();

				
				for(int i=0;i<children.length;i++){
					new File(dir,children[i]).delete();
				}
				Log.e("Delete process:", "Done");
			}
			
			return null;
		}
		
	}
}
