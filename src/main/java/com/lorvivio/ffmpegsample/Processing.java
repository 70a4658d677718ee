/*
 * Builds the reversed video from saved frame images and then opens PlayActivity. onCreate shows a
 * banner and a percentage label, then starts CreateVideo. Its background work reads SavedData.fps
 * and SavedData.speedframe, scales the frame rate and records the images from the highest-numbered
 * ABC_n.jpg down to ABC_0.jpg into a timestamped mp4. The output name and path are stored in
 * SavedData before recording, and onPostExecute reads the path to request a media scan.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevia.reversecamlite.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;

import java.io.File;
import java.util.Calendar;

public class Processing extends Activity{
	TextView tv;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_screen);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutProcess);
		// Create the adView
		AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.AdMobId));
		layout.addView(adView);	
		AdRequest request = new AdRequest();
		TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		request.addTestDevice(deviceId);
		// Initiate a generic request to load it with an ad
		adView.loadAd(request);	
		
		tv=(TextView)findViewById(R.id.process);
		// The label starts at 0% and onProgressUpdate advances it as frames are recorded.
		tv.setText("0%");
		Log.e("Test", "1");
		//Starting conversion....
		new CreateVideo().execute();
		Log.e("Test", "2");
	}
	class CreateVideo extends AsyncTask<Void, Integer, Void>{
	/**
	 * Steps once per hundredth of the frames. onProgressUpdate shows any value at or above 100 as
	 * 100%.
	 */
	int progress_status=0;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the worker thread. fps is the rate saved by the extraction step, 0 if it
			// could not be read.
			convert3(SavedData.fps);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]>=100){
				tv.setText("100%");
			}else{
				tv.setText(values[0]+"%");
			}
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("Yupee", "Video created.");
			
			// Asks the media scanner to add the new video so it shows up in other apps.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(SavedData.videoPath))));
			Intent intent1 = new Intent(Processing.this, PlayActivity.class);
		    startActivity(intent1);
			finish();
		}
		
		public void convert3(int fps) {
	        Log.e("AAA","2");
	        String src = "/sdcard/ABC/";
	        File dir = new File(src);
	        Log.e("AAA","4");
	        File video = new File(Processing.this.getString(R.string.VideoLocation));
	        video.mkdirs();
	        Calendar calendar = Calendar.getInstance();
			// The current time in milliseconds names the output file, so each run writes a new mp4
			// and leaves earlier ones in place.
			long times = calendar.getTimeInMillis();
	        // The recorder writes to this path; the media scan and PlayActivity read it from here.
	        SavedData.videoName=times+".mp4";
	        SavedData.videoPath=video+ "/" + SavedData.videoName;
	        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(SavedData.videoPath, 320,240);
	        Log.e("AAA","5");
	        try {
	        	// -2 divides the rate by 3 and -1 by 2, while 2, 3 and 4 multiply it by that
	        	// number. 0 or any other value keeps it. At 30 fps, -2 gives 10 fps, so the same
	        	// frames play three times as long.
	        	if(SavedData.speedframe==-2){
	        		fps=fps/3;
				}else if(SavedData.speedframe==-1){
					fps=fps/2;
				}else if(SavedData.speedframe==2){
					fps=fps*2;
				}else if(SavedData.speedframe==3){
					fps=fps*3;
				}else if(SavedData.speedframe==4){
					fps=fps*4;
				}
	        	recorder.setFrameRate(fps);
	        	Log.e("Speed: ",""+fps);
	            recorder.setFormat("mp4");
	            recorder.start();
	            // When the folder holds exactly the frames ABC_0.jpg to ABC_n.jpg, length minus
	            // one is n, the highest index. The loop counts from n down to 0, so the last frame
	            // is recorded first.
	            int no_of_files = dir.listFiles().length-1;
	            Log.e("List of file: ",""+no_of_files);
	            opencv_core.IplImage iplimage;
	            // temp starts at the frame count and drops by one hundredth of it each time i
	            // reaches it. With 300, progress steps at i = 300, 297, 294 and so on.
	            float temp=no_of_files;
	            float add=temp/100;
	            // With one file or none, no frame is recorded and the recorder is stopped with
	            // nothing written.
	            if(no_of_files>0){
	            iplimage = new opencv_core.IplImage();            
	            // Record the saved frames from last to first to reverse the video
	            for (int i = no_of_files; i >=0; i--) {
	            if(i<=temp){
	            	publishProgress(++progress_status);
	                temp=temp-add;
	                }
	                // A frame that fails to load or record is logged and skipped, and the loop
	                // goes on to the next index.
	                try {
	                    iplimage = opencv_highgui.cvLoadImage(src + "ABC" + "_" + i + ".jpg");
	                    System.out.println("name: "+"ABC" + "_" + i);
	                    recorder.record(iplimage);
	                    Log.e("AAA",""+i+"th");
	                    System.gc();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    Log.e("Error",e.toString());
	                }
	            }
	            }
	            // stop finishes the mp4 file. An exception during setup or recording skips it, and
	            // the catch below releases the recorder instead.
	            recorder.stop();
	            Log.e("AAA","6");
	        } catch (Exception e) {
	            e.printStackTrace();
	            Log.e(this.getClass().getSimpleName(),e.toString());
	            // Frees the encoder and the output file that a failed run left open.
	            try {
	                recorder.release();
	            } catch (Exception e2) {
	                Log.e(this.getClass().getSimpleName(),e2.toString());
	            }
	        }
	    }
	}	
}
