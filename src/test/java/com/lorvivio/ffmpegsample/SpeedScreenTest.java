/*
 * Tests MainActivity, the speed screen, with Robolectric supplying the device parts. A media
 * content provider answers every query with the clip's path, the retriever reports the clip's
 * duration, and one clip is encoded at 25 fps for 2 seconds and shared by all tests. open builds
 * the screen for a gallery or camera source, and answer feeds back the pending request's result
 * and drains the main looper. setUp runs async tasks inline, empties the frame folder and zeroes
 * SavedData's speed and fps, so any value seen afterwards comes from the screen.
 */
package com.lorvivio.ffmpegsample;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import com.jalbevia.reversecamlite.R;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The speed screen. The test plays the host's parts: the picker or camera answers with a content
 * Uri, the MediaStore provider gives that Uri's path, and the retriever knows the clip's duration.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedScreenTest {
	/**
	 * The clip holds FPS * SECONDS = 50 frames, yet 51 saved frames are expected from it.
	 */
	static final int FPS = 25, SECONDS = 2;
	/**
	 * Button ids in the order of speeds -2, -1, 0, 2, 3 and 4.
	 */
	static final int[] SPEEDS = {R.id.x2, R.id.x1, R.id.normal, R.id.x2x, R.id.x3x, R.id.x4x};

	/**
	 * Static so the clip is encoded once per run and read by the provider's static-free query.
	 */
	private static File clip;

	/** The MediaStore as the device has it: every video Uri stands for the clip. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Uri, selection and order are ignored, and the one-value row means the caller must ask
		 * for exactly one column, since MatrixCursor rejects a row of another width.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {clip.getPath()});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "video/mp4"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// Encoding happens only in the first setUp; later tests reuse the file, which is deleted
		// when the JVM exits.
		if (clip == null) {
			clip = File.createTempFile("clip", ".mp4");
			clip.deleteOnExit();
			FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip, 160, 120);
			recorder.setFormat("mp4");
			recorder.setFrameRate(FPS);
			recorder.start();
			for (int i = 0; i < FPS * SECONDS; i++) {
				// Frame i gets the colour Frames gives index i, so a saved JPEG can be traced back
				// to its clip frame.
				recorder.record(new Java2DFrameConverter().convert(Frames.frame(i, 160, 120)));
			}
			recorder.stop();
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// 2000 ms for the clip's path, agreeing with FPS and SECONDS.
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(SECONDS * 1000));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Frames.clear();
		SavedData.speedframe = 0;
		SavedData.fps = 0;
	}

	private static MainActivity open(String source) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, intent.putExtra("VideoLocation", source)).setup().get();
	}

	/** Answers the screen's request for a video as the picker or camera would. */
	private static void answer(MainActivity screen, int resultCode, Intent data) {
		ShadowActivity shadow = shadowOf(screen);
		// Peeks at the latest request without removing it and answers that intent with the given
		// code and data.
		shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, resultCode, data);
		shadowOf(getMainLooper()).idle();
	}

	private static Intent video() {
		return new Intent().setData(Uri.parse("content://media/external/video/media/7"));
	}

	private static void assertGoesOnToProcessing(MainActivity screen) {
		// Takes the video request off first, so the next started intent read is the one that
		// followed it.
		shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Processing.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	/** Only the given speed button shows the mark. */
	private static void assertMarked(Activity screen, int marked) {
		for (int id : SPEEDS) {
			ImageView button = screen.findViewById(id);
			// Expected art per button: the mark image for the marked id, the unmark image for all
			// others.
			int art = id == marked ? R.drawable.mark_iphone : R.drawable.unmark_iphone;
			assertEquals(art, shadowOf(button.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void speedButtonsMarkThemselvesAndSetSpeed() {
		MainActivity screen = open("from_gallery");
		// Covers only the first five buttons; the 4x button opens a dialog and is tested in
		// fourTimesAsksFirst.
		int[] speeds = {-2, -1, 0, 2, 3};
		for (int i = 0; i < speeds.length; i++) {
			screen.findViewById(SPEEDS[i]).performClick();
			assertEquals(speeds[i], SavedData.speedframe);
			assertMarked(screen, SPEEDS[i]);
		}
	}

	@Test
	public void fourTimesAsksFirst() {
		MainActivity screen = open("from_gallery");
		screen.findViewById(R.id.x2x).performClick();
		screen.findViewById(R.id.x4x).performClick();
		// Declining keeps the earlier choice: speed stays 2 and the mark stays on 2x.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(2, SavedData.speedframe);
		assertMarked(screen, R.id.x2x);
		screen.findViewById(R.id.x4x).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(4, SavedData.speedframe);
		assertMarked(screen, R.id.x4x);
	}

	@Test
	public void pickedVideoIsSavedFrameByFrameThenOkGoesOn() throws Exception {
		MainActivity screen = open("from_gallery");
		answer(screen, Activity.RESULT_OK, video());
		assertEquals(FPS, SavedData.fps);
		int last = FPS * SECONDS;
		// 50 clip frames give 51 files, ABC_0 to ABC_50.
		assertEquals(last + 1, Frames.FOLDER.list().length);
		for (int k = 0; k <= last; k++) {
			BufferedImage jpg = ImageIO.read(new File(Frames.FOLDER, "ABC_" + k + ".jpg"));
			// Saved frames are 320 by 240, although the clip was encoded at 160 by 120.
			assertEquals(320, jpg.getWidth());
			assertEquals(240, jpg.getHeight());
			// Past the clip's last frame the bitmap keeps that frame.
			Frames.assertFrame(Math.min(k, last - 1), jpg);
		}
		screen.findViewById(R.id.ok_speed).performClick();
		assertGoesOnToProcessing(screen);
	}

	@Test
	public void okBeforeFilmedVideoIsExtractedWaitsForIt() {
		MainActivity screen = open("from_camera");
		screen.findViewById(R.id.ok_speed).performClick();
		// OK pressed before the camera's answer arrives shows the screen's progressBar instead of
		// going on.
		assertTrue(screen.progressBar.isShowing());
		answer(screen, Activity.RESULT_OK, video());
		// Once the answer arrives and extraction ends, the screen goes on to Processing without a
		// second OK.
		assertEquals(FPS * SECONDS + 1, Frames.FOLDER.list().length);
		assertGoesOnToProcessing(screen);
	}

	@Test
	public void backCloses() {
		MainActivity screen = open("from_gallery");
		screen.findViewById(R.id.back_speed).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unwritableFrameWarnsAndExtractionStillEnds() throws Exception {
		// Extraction runs on a worker thread, as on the device; a file stands where the folder should be.
		ExecutorService worker = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		// With a plain file in place of the folder, every frame write fails.
		Frames.FOLDER.delete();
		Frames.FOLDER.createNewFile();
		try {
			MainActivity screen = open("from_gallery");
			answer(screen, Activity.RESULT_OK, video());
			// Shutdown then await lets the queued extraction finish, and idling the looper runs
			// what it posted back, such as the toast.
			worker.shutdown();
			worker.awaitTermination(1, TimeUnit.MINUTES);
			shadowOf(getMainLooper()).idle();
			assertEquals("Error during image saving", ShadowToast.getTextOfLatestToast());
			screen.findViewById(R.id.ok_speed).performClick();
			assertGoesOnToProcessing(screen);
		} finally {
			// Removes the file so the next setUp can create the folder again.
			Frames.FOLDER.delete();
		}
	}

	@Test
	public void resultWithoutVideoWarnsAndCancelCloses() {
		MainActivity screen = open("from_gallery");
		// A cancelled result closes the screen.
		answer(screen, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
		// No data, or a Uri that no provider turns into a path.
		for (Intent data : new Intent[] {null, new Intent().setData(Uri.parse("content://com.example.videos/7"))}) {
			// Cleared so the toast checked comes from this round only.
			ShadowToast.reset();
			screen = open("from_camera");
			answer(screen, Activity.RESULT_OK, data);
			assertEquals("Error in processing.", ShadowToast.getTextOfLatestToast());
			assertTrue(screen.isFinishing());
		}
	}
}
