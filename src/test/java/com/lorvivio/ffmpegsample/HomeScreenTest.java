/*
 * Tests the launcher's home screen under Robolectric: launch opens it through Start.launch and
 * keeps its controller, and click presses one button and returns the next activity the screen
 * started. The tests check the visible buttons and trailing banner, and that the frame folder is
 * emptied both on creation and on returning through pause, stop, restart, start and resume. They
 * also check the intent each button sends, following the gallery and camera buttons one screen
 * further into MainActivity to see what it requests.
 */
package com.lorvivio.ffmpegsample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.jalbevia.reversecamlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The home screen, started as the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * Kept from launch so a test can drive the same activity through later lifecycle steps.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void runTasksAtOnce() {
		// Runs every AsyncTask on the calling thread, so background work is done before the next
		// assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private Activity launch() throws Exception {
		controller = Start.launch();
		return controller.get();
	}

	private Intent click(int id) throws Exception {
		Activity main = launch();
		// The button is pressed on a freshly launched screen, so the next started activity is the
		// one this click caused.
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void launcherOpensHomeScreenWithBanner() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof Main);
		for (int id : new int[] {R.id.gallery, R.id.camera, R.id.tellafriend, R.id.shop, R.id.more}) {
			assertTrue(main.findViewById(id).isShown());
		}
		LinearLayout layout = main.findViewById(R.id.mainLayout);
		// The banner must come last, after every view from the layout XML.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void frameFolderIsEmptiedOnOpenAndResume() throws Exception {
		Frames.FOLDER.mkdirs();
		// A stray frame exists before launch and another is made before resuming, so each empty
		// check proves a separate clearing.
		new File(Frames.FOLDER, "ABC_0.jpg").createNewFile();
		launch();
		assertArrayEquals(new String[0], Frames.FOLDER.list());
		new File(Frames.FOLDER, "ABC_1.jpg").createNewFile();
		controller.pause().stop().restart().start().resume();
		assertArrayEquals(new String[0], Frames.FOLDER.list());
	}

	/** Follows a source button into the speed screen and returns what that screen asks for. */
	private Intent sourceRequest(int button, String source) throws Exception {
		Intent speed = click(button);
		assertEquals(MainActivity.class.getName(), speed.getComponent().getClassName());
		assertEquals(source, speed.getStringExtra("VideoLocation"));
		// The speed screen is built from the very intent the home screen started, so the extra it
		// reads is the one checked above.
		MainActivity screen = Robolectric.buildActivity(MainActivity.class, speed).setup().get();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	@Test
	public void galleryAsksPickerForVideo() throws Exception {
		Intent pick = sourceRequest(R.id.gallery, "from_gallery");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
	}

	@Test
	public void cameraAsksToFilmVideo() throws Exception {
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, sourceRequest(R.id.camera, "from_camera").getAction());
	}

	@Test
	public void tellAFriendOpensSmsComposer() throws Exception {
		Intent sms = click(R.id.tellafriend);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("details?id=com.examplesoft.reversecam"));
	}

	@Test
	public void shopOpensStorePage() throws Exception {
		Intent shop = click(R.id.shop);
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("market://details?id=com.examplesoft.reversecam", shop.getDataString());
	}

	@Test
	public void moreOpensStoreSearch() throws Exception {
		Intent more = click(R.id.more);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=examplesoft", more.getDataString());
	}
}
