/*
 * Loads a chosen video, splits it into still frames and lets the user pick a playback speed before
 * handing off to Processing. onCreate reads the VideoLocation extra and asks the camera or a
 * content picker for a result. onActivityResult turns the returned Uri into a file path and runs
 * ProcessVideo, which reads the frame rate, decodes frames through native methods and writes each
 * one as ABC_k.jpg. The speed buttons store a factor in SavedData.speedframe and the extraction
 * stores the frame rate in SavedData.fps, both read later by Processing. The flag field joins two
 * events, the end of extraction and the OK tap, so Processing opens only after both have happened,
 * in either order.
 */
package com.lorvivio.ffmpegsample;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalbevia.reversecamlite.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.googlecode.javacv.FFmpegFrameGrabber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MainActivity extends Activity implements View.OnClickListener{
	/**
	 * Whichever comes first of the extraction ending and the OK tap sets this to true. The second
	 * one sees it true and moves on to Processing.
	 */
	boolean flag=false;
	ImageView min2;
	ImageView min1;
	ImageView normal;
	ImageView x2;
	ImageView x3;
	ImageView x4;
	ImageView back;
	ImageView ok;
	String fileName;
	
	ProgressDialog progressBar;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	final int FROM_GALLERY = 1;
    final int FROM_CAMERA = 2;
    private Bitmap mBitmap;
    private String videoSource;
	static {
		System.loadLibrary("ffmpegutils");
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed);
	
		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutSpeed);
		// Create the adView
		AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.AdMobId));
		layout.addView(adView);	
		AdRequest request = new AdRequest();
		TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		request.addTestDevice(deviceId);
		// Initiate a generic request to load it with an ad
		adView.loadAd(request);	
		
		// The dialog is only prepared here and is first shown by the OK tap. ProcessVideo steps it
		// from 0 towards 100.
		progressBar=new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage("Loading video...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		
		
		// min2 holds the view with id x2 and min1 the one with id x1, while x2, x3 and x4 hold
		// x2x, x3x and x4x. That is why onClick switches on ids, not on these field names.
		min2=(ImageView)findViewById(R.id.x2);
		min1=(ImageView)findViewById(R.id.x1);
		normal=(ImageView)findViewById(R.id.normal);
		x2=(ImageView)findViewById(R.id.x2x);
		x3=(ImageView)findViewById(R.id.x3x);
		x4=(ImageView)findViewById(R.id.x4x);
		back=(ImageView)findViewById(R.id.back_speed);
		ok=(ImageView)findViewById(R.id.ok_speed);
		
		min2.setOnClickListener(this);
		min1.setOnClickListener(this);
		normal.setOnClickListener(this);
		x2.setOnClickListener(this);
		x3.setOnClickListener(this);
		x4.setOnClickListener(this);
		
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		//Get where the video should come from
		videoSource=getIntent().getStringExtra("VideoLocation");
		
		//Check if it is from gallery or camera
		if(videoSource.equals("from_camera")){
			takeCameraVideo();	// Action for Camera
		}else if(videoSource.equals("from_gallery")){
			takeGalleryVideo();	//Action for Gallery
		}
	}
	
	//Video from CAMERA CODE
	private void takeCameraVideo() {
        // The camera app records a clip, and the result returns to onActivityResult under
        // FROM_CAMERA.
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(takeVideoIntent,FROM_CAMERA);
    }
	
	//Video from GALLERY CODE
	private void takeGalleryVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent,FROM_GALLERY);
    }
	
    //Save the frame as image file
    protected void save(Bitmap bitmap, int k) {
           // Writes one frame at full JPEG quality into the ImageLocation directory and creates
           // the directory if needed. The index k in the file name lets frames be read back by
           // number. A failure is logged and shown in a toast, but it does not stop the extraction
           // loop that calls this.
           OutputStream outStream = null;
           File dir = new File(getString(R.string.ImageLocation));
           dir.mkdirs();
           // Frame 0 becomes ABC_0.jpg and frame 17 becomes ABC_17.jpg. A FileOutputStream on an
           // existing name overwrites it.
           fileName = "ABC_"+k+ ".jpg";
           File outFile = new File(dir, fileName);
           boolean done=true;
           try {
                  outStream = new FileOutputStream(outFile);
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                  outStream.flush();
                  outStream.close();
                  done=true;
           } catch (FileNotFoundException e) {
        	   done=false;
                  Log.d("Error", e.toString());
           } catch (IOException e) {
        	      done=false; 
                  Log.d("Error", e.toString());
                  try {
                         outStream.close();
                  } catch (IOException e2) {
                         Log.d("Error", e2.toString());
                  }
           }
           if(done)
                  Log.e("SaveActivity", "Success->Toast");
           else
                  // save runs on the extraction's worker thread; a toast needs the UI thread.
                  runOnUiThread(new Runnable() {
                         public void run() {
                                Toast.makeText(getApplicationContext(), "Error during image saving",Toast.LENGTH_LONG).show();
                         }});
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the camera or the picker, goes to the
		// else branch and closes this screen.
		if (resultCode == RESULT_OK) {
			// Without data, or without a path for its Uri, there is no video: warn and close.
			String videopath = data == null ? null : getPath(data.getData());
			if (videopath == null) {
				Log.w(getClass().getName(), "No video path, but RESULT_OK, from image picker!");
				Toast t = Toast.makeText(this, "Error in processing.", Toast.LENGTH_SHORT);
				t.show();
				finish();
			} else {
				switch (requestCode) {
				// Both sources run the same extraction and differ only in what they log.
				case FROM_GALLERY:
					Log.e(this.getClass().getSimpleName(), videopath);
					
					// execute returns at once, so the log line after it marks only the start of
					// the task, not its end.
					new ProcessVideo().execute(videopath);
					Log.e("Process video: ", "Done");
					break;
				case FROM_CAMERA:
					Log.d("LOGCAT","Video path is: " +videopath);
					new ProcessVideo().execute(videopath);
					break;
				}
			}
		} else {
			finish();
		}
	}
	/**
	 * Turns a content Uri into a file path through the MediaStore DATA column, using the first
	 * row. The native decoder and MediaMetadataRetriever take a path, not a Uri. Gives null when
	 * no provider answers or the answer holds no path.
	 */
	private String getPath(Uri videoUri){
		String[] filePathColumn = { MediaStore.Video.Media.DATA };
		Cursor cursor = getContentResolver().query(videoUri,filePathColumn, null, null, null);
		if(cursor==null)
			return null;
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		// moveToFirst is false on an empty cursor and getColumnIndex gives -1 when the column is
		// absent. Either case yields null, which onActivityResult treats as a failure.
		String filePath = cursor.moveToFirst() && columnIndex>=0 ? cursor.getString(columnIndex) : null;
		cursor.close();
		return filePath;
	}

	/**
	 * ProcessVideo calls openFile once on the video path, then drawFrame once per frame with the
	 * same bitmap, which receives each decoded frame.
	 */
	private static native void openFile(String filepath);
	private static native void drawFrame(Bitmap bitmap);
	private static native void drawFrameAt(Bitmap bitmap, int n);
	
  		//Extracts the frames of the video and saves them as images
	public class ProcessVideo extends AsyncTask<String, Integer, Void> {
			/**
			 * fps is 0 until the grabber reads it. temp is the next frame index at which progress
			 * moves one step, and add is the step size, one hundredth of the frame count.
			 */
			int fps;
			float temp,add;
			int progress_status;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Resets the step counter before each run.
				progress_status=0;
				publishProgress(progress_status);
			}
			
			@Override
			protected Void doInBackground(String... arg0) {
				Log.e("Link:", arg0[0]);
				String videoPath = arg0[0];
				// One 320x240 ARGB bitmap is reused for every frame, the same size the recorder in
				// Processing is given.
				Bitmap mBitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
				
				// The frame rate is read from the video itself.
				FFmpegFrameGrabber f=new FFmpegFrameGrabber(videoPath);
				// The grabber is opened only to read the frame rate, which the cast truncates, so
				// 29.97 becomes 29. If this throws, fps stays 0.
				try {
					f.start();
					fps= (int)f.getFrameRate();	//Get frame per second
					f.stop();
				} catch (Exception e) {
					Log.e("FPS: ", e.toString());
				}
				// Processing reads this as the base rate for the output video.
				SavedData.fps=fps;			//Save globally that fps
				Log.e("FPS: ", String.valueOf(fps));
				openFile(videoPath);
				//Get total no. of frames in video
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(videoPath);
				String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				try {
					retriever.release();
				} catch (IOException e) {
					Log.e("Retriever: ", e.toString());
				}
				// The duration arrives as a string of milliseconds. Integer division then drops
				// the fraction of a second, so a clip of 10,900 ms counts as 10 s.
				long timeInmillisec = Long.parseLong( time );
				int duration = (int)timeInmillisec;
				long seconds = duration/1000;
				// At 30 fps over 10 s the loop below runs k from 0 to 300 inclusive, 301 frames.
				// temp and add start at 3.0, so progress steps at k = 3, 6, 9 and so on.
				temp=fps*seconds/100.0f;
				add=fps*seconds/100.0f;
				//Till total frames in video(fps*sec)
				for (int k = 0; k <= fps * seconds; k++) {
					//Calling drawframe function
					drawFrame(mBitmap);
					// Each time k reaches the threshold, the counter steps by one. While the
					// dialog is showing, the bar follows it, capped at 100; while the dialog is
					// hidden, the counter still advances, so the bar starts from the right point
					// once it is shown.
					if(k>=temp){
						if(progressBar.isShowing())
						{
							if(progress_status>=100){
								progressBar.setProgress(100);
							}else{
								progressBar.setProgress(++progress_status);
							}
						}else{
							progress_status++;
						}
						temp=temp+add;
					}
					
					if(mBitmap==null){
						Log.e("Forward:","Error");
					}else{
						//Saving frame as image in sdcard
					save(mBitmap, k);}				
				}
				return null;
			}
			
			/**
			 * Runs on the UI thread after extraction. If OK was already tapped, the bar is filled
			 * and dismissed and Processing starts; otherwise the flag records that extraction is
			 * done, so the later OK tap goes straight on.
			 */
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(flag){
					progressBar.setProgress(100);
					progressBar.dismiss();
					Intent intent1 = new Intent(MainActivity.this, Processing.class);
				    startActivity(intent1);
					finish();
				}else{
					flag=true;
				}
				
			}	
		}
		
		/**
		 * Each speed case marks the tapped view, unmarks the others and stores a factor in
		 * SavedData.speedframe: -2, -1, 0, 2 or 3 here. The factor 4 is stored only after the
		 * alert is confirmed.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.x2:
				((ImageView)v).setImageResource(R.drawable.mark_iphone);
				min1.setImageResource(R.drawable.unmark_iphone);
				normal.setImageResource(R.drawable.unmark_iphone);
				x2.setImageResource(R.drawable.unmark_iphone);
				x3.setImageResource(R.drawable.unmark_iphone);
				x4.setImageResource(R.drawable.unmark_iphone);
				// In Processing, at a 30 fps source this gives 10 fps, -1 gives 15, 2 gives 60 and
				// 3 gives 90.
				SavedData.speedframe=-2;
				break;
			case R.id.x1:
				((ImageView)v).setImageResource(R.drawable.mark_iphone);
				min2.setImageResource(R.drawable.unmark_iphone);
				normal.setImageResource(R.drawable.unmark_iphone);
				x2.setImageResource(R.drawable.unmark_iphone);
				x3.setImageResource(R.drawable.unmark_iphone);
				x4.setImageResource(R.drawable.unmark_iphone);
				SavedData.speedframe=-1;
				break;
			case R.id.normal:
				((ImageView)v).setImageResource(R.drawable.mark_iphone);
				min1.setImageResource(R.drawable.unmark_iphone);
				min2.setImageResource(R.drawable.unmark_iphone);
				x2.setImageResource(R.drawable.unmark_iphone);
				x3.setImageResource(R.drawable.unmark_iphone);
				x4.setImageResource(R.drawable.unmark_iphone);
				SavedData.speedframe=0;
				break;
			case R.id.x2x:
				((ImageView)v).setImageResource(R.drawable.mark_iphone);
				min1.setImageResource(R.drawable.unmark_iphone);
				normal.setImageResource(R.drawable.unmark_iphone);
				min2.setImageResource(R.drawable.unmark_iphone);
				x3.setImageResource(R.drawable.unmark_iphone);
				x4.setImageResource(R.drawable.unmark_iphone);
				SavedData.speedframe=2;
				break;
			case R.id.x3x:
				((ImageView)v).setImageResource(R.drawable.mark_iphone);
				min1.setImageResource(R.drawable.unmark_iphone);
				normal.setImageResource(R.drawable.unmark_iphone);
				x2.setImageResource(R.drawable.unmark_iphone);
				min2.setImageResource(R.drawable.unmark_iphone);
				x4.setImageResource(R.drawable.unmark_iphone);
				SavedData.speedframe=3;
				break;
			case R.id.x4x:
				// The fastest choice is applied only from the Yes button in getAlert.
				getAlert();
				break;
			case R.id.back_speed:
				finish();
				break;
			case R.id.ok_speed:
				// An OK tap before extraction ends shows the progress dialog and sets the flag,
				// and onPostExecute then moves on. An OK tap after extraction ends opens
				// Processing at once.
				if(flag){
					Intent in = new Intent(MainActivity.this, Processing.class);
					startActivity(in);
					finish();
				}else{
					progressBar.show();
					flag=true;
				}
				break;
			default:
				break;
			}
			
			
		}
		
		/**
		 * Asks for confirmation before the factor 4 is applied. No leaves both the marks and
		 * speedframe unchanged.
		 */
		private void getAlert() {
			String msg="Too much speed may result in bad video according to your device's codec pack. Would you like to proceed?";
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// set title
			dialogBuilder.setTitle("Alert!");
			// set icon
			dialogBuilder.setIcon(R.drawable.icon);
			// set message
			dialogBuilder.setMessage(msg);
			// set positive button: Yes message
			dialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
		    	// Mirrors the other speed cases: only x4 is marked and the factor becomes 4.
		    	public void onClick(DialogInterface dialog,int id) {
		    	// if this button is clicked, Yes selected
		    		min2.setImageResource(R.drawable.unmark_iphone);
					min1.setImageResource(R.drawable.unmark_iphone);
					normal.setImageResource(R.drawable.unmark_iphone);
					x2.setImageResource(R.drawable.unmark_iphone);
					x3.setImageResource(R.drawable.unmark_iphone);
					x4.setImageResource(R.drawable.mark_iphone);
		    		SavedData.speedframe=4;
		    	}});
			// set negative button: No message
			dialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog,int id) {
		    		// if this button is clicked, cancel the dialog and do nothing
		    		dialog.dismiss();
		    	}});
			// create alert dialog
			AlertDialog alertDialog = dialogBuilder.create();
			// show alert
			alertDialog.show();
		}

		
}
