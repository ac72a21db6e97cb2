/*
 * Runs the launcher activity through the Device helpers. It covers the loading screen, the intro
 * video, the menu buttons and the activities they start, the music switch saved in the
 * chucheku.scr preferences, and the phone id kept there.
 */
package cn.solrelin.game.unblockbmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;
import cn.solrelin.game.unblockbmw.activity.GarageActivity;
import cn.solrelin.game.unblockbmw.activity.HelpActivity;
import cn.solrelin.game.unblockbmw.activity.SceneActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChuCheKuActivityTest {

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void launcherShowsLoadingThenVideoThenMenuWithItsButtons() {
		File video = new File("/sdcard/" + Device.app().getPackageName() + "/bmw.mp4");
		// Deleted first, so the launch must write the video again.
		video.delete();
		// launch returns once the video plays, and by then the file is whole: three pieces of 470
		// bytes and one of 469 give 1879.
		ActivityController<ChuCheKuActivity> c = Device.launch();
		ChuCheKuActivity act = c.get();
		// the four asset pieces joined into one file, and the video playing over the menu
		assertEquals(470 * 3 + 469, video.length());
		assertNull(act.findViewById(R.id.layoutLoading).getBackground());
		// reset cleared the static players, so a player here was made by this launch.
		assertNotNull(ChuCheKuActivity.media[0]);

		// A touch on the video ends the intro: its layout goes and the menu music, player 0,
		// starts.
		act.findViewById(R.id.video).dispatchTouchEvent(Device.event(android.view.MotionEvent.ACTION_DOWN, 5, 5));
		Device.idle();
		assertEquals(View.GONE, act.findViewById(R.id.layoutVideo).getVisibility());
		assertTrue(ChuCheKuActivity.media[0].isPlaying());

		// the road frames change while the menu has focus
		c.windowFocusChanged(true);
		// The resource id of the current road frame; the wait ends when another frame's id shows.
		int first = shadowOf(act.findViewById(R.id.layoutBg).getBackground()).getCreatedFromResId();
		Device.waitFor(() -> shadowOf(act.findViewById(R.id.layoutBg).getBackground()).getCreatedFromResId() != first);

		act.findViewById(R.id.btnPlay).performClick();
		// getNextStartedActivity takes each intent off the queue, so every check sees the one
		// started by the click just before it.
		assertEquals(SceneActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.btnGarage).performClick();
		assertEquals(GarageActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.btnHelp).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.btnMore).performClick();
		Intent more = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(act.getString(R.string.app_url), more.getDataString());
		c.windowFocusChanged(false);
	}

	@Test
	public void musicButtonTurnsMusicOffAndOnAndTheChoiceSurvivesARestart() {
		ActivityController<ChuCheKuActivity> c = Device.menu();
		ChuCheKuActivity act = c.get();
		View music = act.findViewById(R.id.btnMusic_main);

		music.performClick();
		assertFalse(Device.app().gMusicOn);
		assertFalse(ChuCheKuActivity.media[0].isPlaying());
		assertEquals(View.GONE, act.findViewById(R.id.imgMusic1).getVisibility());
		// Running onCreate again reads the flag back from preferences, as a restart would.
		Device.app().onCreate();
		assertFalse("restart reads the saved choice", Device.app().gMusicOn);

		music.performClick();
		assertTrue(Device.app().gMusicOn);
		assertTrue(ChuCheKuActivity.media[0].isPlaying());
		Device.app().onCreate();
		assertTrue(Device.app().gMusicOn);
		c.windowFocusChanged(false);
	}

	@Test
	public void phoneIdIsMadeOnceAndKept() {
		ChuCheKuApp app = Device.app();
		String id = app.gPhoneID;
		assertNotNull(id);
		// The id that was made differs from its key name.
		assertNotEquals("phoneid", id);
		app.getSharedPreferences("chucheku.scr", 0).edit().putString("phoneid", "kept-id").commit();
		// With an id already saved under phoneid, onCreate keeps that one instead of making a new
		// one.
		app.onCreate();
		assertEquals("kept-id", app.gPhoneID);
	}
}
