/*
 * Tests Processing and PlayActivity end to end: JPEG frames named ABC_ plus index are written to
 * the frame folder, Processing is built and the main looper drained, and the resulting MP4 is
 * decoded with FFmpegFrameGrabber. Decoding checks frame order, each frame's colour and the frame
 * rate. Before each test, setUp runs async tasks inline, empties the folder and fixes
 * SavedData.fps at 30, which the expected rates rely on. The output file is located from the
 * VideoLocation string resource and SavedData.videoName as they stand after processing.
 */
package com.lorvivio.ffmpegsample;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalbevia.reversecamlite.R;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

/** Processing reverses the saved frames into a video, and the play screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class ReverseAndPlayTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Frames.clear();
		// Base rate for every test; the expected rates in speedSetsFrameRate are worked from 30.
		SavedData.fps = 30;
	}

	private static void saveFrames(int... indexes) throws Exception {
		for (int i : indexes) {
			ImageIO.write(Frames.frame(i, 320, 240), "jpg", new File(Frames.FOLDER, "ABC_" + i + ".jpg"));
		}
	}

	private static Processing process(int speed) {
		// Processing reads the speed from static SavedData, so it must be set before the activity
		// is built.
		SavedData.speedframe = speed;
		Processing screen = Robolectric.buildActivity(Processing.class).setup().get();
		// Drains work posted to the main thread, such as starting the next screen, so its results
		// can be asserted.
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	private File video() {
		return new File(app.getString(R.string.VideoLocation), SavedData.videoName);
	}

	private FFmpegFrameGrabber grabber() throws Exception {
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video());
		grabber.start();
		return grabber;
	}

	/** Asserts that the video holds exactly the given frames, in that order. */
	private void assertVideoFrames(int... expected) throws Exception {
		try (FFmpegFrameGrabber grabber = grabber()) {
			for (int i : expected) {
				// Each decoded frame's centre colour must match the expected index within coding
				// loss.
				Frames.assertFrame(i, new Java2DFrameConverter().convert(grabber.grabImage()));
			}
			// A null after the expected frames proves the video holds no extra frame.
			assertNull(grabber.grabImage());
		}
	}

	@Test
	public void framesAreRecordedLastToFirstThenPlayed() throws Exception {
		// Saves frames 0 to 100, 101 files, and expects them back as 100 down to 0.
		int n = 100;
		int[] reversed = new int[n + 1];
		for (int i = 0; i <= n; i++) {
			saveFrames(i);
			reversed[i] = n - i;
		}
		Processing screen = process(-2);
		assertEquals("100%", ((TextView) screen.findViewById(R.id.process)).getText().toString());
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(video()), scan.getData());
		assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(SavedData.videoName.endsWith(".mp4"));
		assertVideoFrames(reversed);
		try (FFmpegFrameGrabber grabber = grabber()) {
			// Speed -2 on a base of 30 fps gives 10 fps.
			assertEquals(10, grabber.getFrameRate(), 0.01);
		}
	}

	@Test
	public void speedSetsFrameRate() throws Exception {
		saveFrames(0, 1);
		// Pairs of speed and expected fps on a base of 30: -2 gives 30/3 = 10, -1 gives 30/2 = 15,
		// 0 keeps 30, and 2, 3 and 4 multiply to 60, 90 and 120.
		int[][] speedsAndRates = {{-2, 10}, {-1, 15}, {0, 30}, {2, 60}, {3, 90}, {4, 120}};
		for (int[] speedAndRate : speedsAndRates) {
			// Each pass reprocesses the same two saved frames; only the rate is checked.
			process(speedAndRate[0]);
			try (FFmpegFrameGrabber grabber = grabber()) {
				assertEquals(speedAndRate[1], grabber.getFrameRate(), 0.01);
			}
		}
	}

	@Test
	public void unreadableFrameIsSkipped() throws Exception {
		saveFrames(0, 2);
		// Frame 1 is overwritten with text, so it cannot be decoded; the video must still hold 2
		// then 0, reversed.
		try (FileWriter broken = new FileWriter(new File(Frames.FOLDER, "ABC_1.jpg"))) {
			broken.write("not an image");
		}
		process(0);
		assertVideoFrames(2, 0);
	}

	@Test
	public void playScreenShowsPlaysAndSharesTheVideo() throws Exception {
		saveFrames(0, 1);
		// The play screen is built from the intent Processing started, while SavedData still holds
		// the path it produced.
		Intent play = shadowOf(process(0)).getNextStartedActivity();
		PlayActivity screen = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		VideoView view = screen.findViewById(R.id.videoView1);
		assertEquals(video().getPath(), shadowOf(view).getVideoPath());
		screen.findViewById(R.id.play).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		screen.findViewById(R.id.share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/mp4", share.getType());
		assertEquals(Uri.fromFile(video()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		screen.findViewById(R.id.more_show).performClick();
		assertEquals("market://search?q=examplesoft", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}
}
