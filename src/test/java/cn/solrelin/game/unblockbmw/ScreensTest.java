/*
 * Robolectric tests for the game's screens: the level list, the scene map with its houses, the
 * unlock dialog, the garage, help and the scrolling credits. Each test sets fields on the shared
 * app object, builds an activity, and checks views, backgrounds or the intent it starts. Work that
 * finishes later, such as the car's drive or the garage's timer, is awaited through Device.idle
 * and Device.waitFor. The map's frames are drawn by the test itself, so hit checks run against a
 * frame it controls.
 */
package cn.solrelin.game.unblockbmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.solrelin.game.unblockbmw.activity.AboutActivity;
import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;
import cn.solrelin.game.unblockbmw.activity.GameActivity;
import cn.solrelin.game.unblockbmw.activity.GarageActivity;
import cn.solrelin.game.unblockbmw.activity.HelpActivity;
import cn.solrelin.game.unblockbmw.activity.LevelActivity;
import cn.solrelin.game.unblockbmw.activity.SceneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Taken fresh in each setUp; fields written to it before an activity is built are what that
	 * screen reads.
	 */
	private ChuCheKuApp app;

	@Before
	public void setUp() {
		Device.reset();
		app = Device.app();
	}

	/** The map with its touch thread; its frames are left to the test. */
	private static SceneCanvas map(SceneActivity scene) {
		SceneCanvas canvas = (SceneCanvas) Device.content(scene);
		// Creating the surface starts the canvas and destroying it right after stops its frames,
		// so the tests below call onDraw themselves before touching.
		canvas.surfaceCreated(canvas.getHolder());
		canvas.surfaceDestroyed(canvas.getHolder());
		return canvas;
	}

	@Test
	public void levelListOpensTheReachedLevelsMarksTheCurrentAndLocksTheRest() {
		// With gLevel 2, buttons 0 to 2 open and button 3 is locked; labels are index + 1, so
		// button 2 reads "3".
		app.gLevel = 2;
		app.gCurLevel = 1;
		LevelActivity list = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("theme", 0)).setup().get();
		Device.idle();
		assertTrue(Device.level(list, 0).hasOnClickListeners());
		assertEquals(R.drawable.btn_passing_chr_bg, shadowOf(Device.level(list, 1).getBackground()).getCreatedFromResId());
		assertEquals("3", Device.level(list, 2).getText().toString());
		assertFalse(Device.level(list, 3).hasOnClickListeners());
		int[] at = new int[2];
		Device.level(list, 3).getLocationOnScreen(at);
		// The bound assumes a screen 480 pixels wide, as the default test device is taken to be.
		assertTrue("fourth column off screen", Device.level(list, 3).getWidth() > 0 && at[0] + Device.level(list, 3).getWidth() <= 480);
		// The 20th button is still locked in this theme, so it shows no number.
		assertEquals("", Device.level(list, 19).getText().toString());
		Device.level(list, 2).performClick();
		Device.next(list, GameActivity.class);
		// Clicking a level opens the board and makes that index the current level.
		assertEquals(2, app.gCurLevel);

		// Theme 0 is listed while the reached theme is 1, so every level of theme 0, down to the
		// 20th, is open.
		app.gTheme = 1;
		list = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("theme", 0)).setup().get();
		Device.idle();
		assertTrue(Device.level(list, 19).hasOnClickListeners());
		// Back on the list returns to the map.
		list.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		Device.next(list, SceneActivity.class);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void levelNumbersKeepTheirSizeOnADenserScreen() {
		LevelActivity list = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("theme", 0)).setup().get();
		Device.idle();
		// On hdpi the density is 1.5, so a 20-unit size must come out as 30 pixels.
		assertEquals(20 * 1.5f, Device.level(list, 0).getTextSize(), 0.01f);
	}

	@Test
	public void tappingARootDrivesTheCarThereAndItsGoButtonOpensThatThemesLevels() {
		app.gTheme = 2;
		SceneActivity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
		Device.idle();
		SceneCanvas map = map(scene);
		// Theme 2 gives three house roots, one each for themes 0 to 2.
		assertEquals(3, map.arrHouseRoot.size());
		// One frame is drawn by hand at 480 by 320, since the surface was already stopped in map.
		map.onDraw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		// a locked house ignores the tap
		map.dispatchTouchEvent(Device.event(MotionEvent.ACTION_DOWN, 427, 220));
		assertEquals(0, scene.iCurTheme);

		// This point hits the house of theme 2; the change lands only after the looper runs.
		map.dispatchTouchEvent(Device.event(MotionEvent.ACTION_DOWN, 155, 65));
		Device.idle();
		assertEquals(2, scene.iCurTheme);
		assertEquals(1, map.arrHouseRoot.get(2)._iType);
		// Only the current theme's go button is shown.
		assertEquals(View.GONE, scene.findViewById(R.id.btnGo_01_01).getVisibility());
		View go = scene.findViewById(R.id.btnGo_01_03);
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		// The start comes after the car has driven, so the test polls for it.
		Device.waitFor(() -> shadowOf(scene).peekNextStartedActivity() != null);
		assertEquals(2, Device.next(scene, LevelActivity.class).get().getIntent().getIntExtra("theme", -1));
	}

	/** The map after the last level of theme 1: the new house comes out and the car drives to it. */
	private Dialog unlock() {
		app.gTheme = 1;
		app.gAnimation = ChuCheKuApp.ANIM_LEVEL;
		SceneActivity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
		Device.idle();
		SceneCanvas map = map(scene);
		View house = scene.findViewById(R.id.imgHouse_01_02);
		assertEquals(View.VISIBLE, house.getVisibility());
		// The scene writes ANIM_NO back to the preferences, so the unlock animation does not play
		// twice.
		assertEquals(ChuCheKuApp.ANIM_NO, app.getSharedPreferences("chucheku.scr", 0).getInt("animation", -1));
		View go = scene.findViewById(R.id.btnGo_01_02);
		// The go button only appears once the car has reached the new house.
		Device.waitFor(() -> go.getVisibility() == View.VISIBLE);
		assertEquals(1, scene.iCurTheme);
		assertEquals(2, map.arrHouseRoot.size());
		go.performClick();
		Device.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void unlockedThemeOffersTheGarageYesOpensItNoOpensTheLevels() {
		Dialog dialog = unlock();
		dialog.findViewById(R.id.btnYse).performClick();
		assertFalse(dialog.isShowing());
		Intent garage = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GarageActivity.class.getName(), garage.getComponent().getClassName());

		// The first dialog is closed, so the map is rebuilt to get a new one.
		dialog = unlock();
		dialog.findViewById(R.id.btnNo).performClick();
		Intent levels = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), levels.getComponent().getClassName());
		// No opens the levels of the theme just unlocked.
		assertEquals(1, levels.getIntExtra("theme", -1));
	}

	@Test
	public void garageSwipesThroughTheUnlockedCarsAndUseIsSavedForBoardAndMap() {
		app.gTheme = 2;
		ActivityController<GarageActivity> c = Robolectric.buildActivity(GarageActivity.class).setup();
		GarageActivity garage = c.get();
		LinearLayout dots = (LinearLayout) garage.findViewById(R.id.layoutDot);
		// Theme 2 unlocks three cars, one dot each.
		assertEquals(3, dots.getChildCount());
		ImageView use = (ImageView) garage.findViewById(R.id.imgUse);
		assertEquals(R.drawable.using, shadowOf(use.getBackground()).getCreatedFromResId());
		// a short swipe changes nothing
		garage.onTouchEvent(Device.event(MotionEvent.ACTION_DOWN, 300, 150));
		// A 30-pixel swipe is too short to change cars.
		garage.onTouchEvent(Device.event(MotionEvent.ACTION_UP, 270, 150));
		assertEquals(R.drawable.using, shadowOf(use.getBackground()).getCreatedFromResId());
		// Three 100-pixel swipes end on the third car, which is not yet in use.
		for (int i = 0; i < 3; i++) {
			garage.onTouchEvent(Device.event(MotionEvent.ACTION_DOWN, 300, 150));
			garage.onTouchEvent(Device.event(MotionEvent.ACTION_UP, 200, 150));
		}
		assertEquals(R.drawable.btn_use_bg, shadowOf(use.getBackground()).getCreatedFromResId());
		assertEquals("3", ((android.widget.TextView) dots.getChildAt(2)).getText().toString());
		use.performClick();
		assertEquals(R.drawable.using, shadowOf(use.getBackground()).getCreatedFromResId());
		// Running onCreate again reloads the saved settings, so gCurCar 2 shows the choice was
		// stored and not only held in memory.
		app.onCreate();
		assertEquals(2, app.gCurCar);

		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Device.idle();
		// The board's slot 2 now uses car 02's picture.
		assertEquals(R.drawable.mycar02, shadowOf(game.arrBmp[2]).getCreatedFromResId());
		SceneActivity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
		Device.idle();
		assertEquals(R.drawable.carinscene02, shadowOf(scene.bmpCarInScene).getCreatedFromResId());

		// the background changes every 4 s while the garage has focus
		c.windowFocusChanged(true);
		View bg = garage.findViewById(R.id.layoutbg);
		Device.waitFor(() -> shadowOf(bg.getBackground()).getCreatedFromResId() == R.drawable.bg_garage01);
		// Dropping focus stops the background timer.
		c.windowFocusChanged(false);
	}

	@Test
	public void helpShowsItsPictureInAScrollViewWithItsMusicWhileShown() {
		Device.knowSounds();
		// Slot 1 holds the garage music, which the help screen plays.
		ChuCheKuActivity.media = new MediaPlayer[9];
		ChuCheKuActivity.media[1] = MediaPlayer.create(app, R.raw.bg_garage);
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
		ScrollView scroll = (ScrollView) c.get().findViewById(R.id.scroll);
		ImageView picture = (ImageView) scroll.getChildAt(0);
		assertEquals(R.drawable.help, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertTrue(ChuCheKuActivity.media[1].isPlaying());
		// Pausing the screen stops its music.
		c.pause();
		assertFalse(ChuCheKuActivity.media[1].isPlaying());
	}

	@Test
	public void creditsScrollByThemselvesAndFollowADrag() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AboutCanvas credits = (AboutCanvas) Device.content(about);
		float start = credits.fY;
		Device.BitmapHolder surface = new Device.BitmapHolder();
		// Giving it a surface starts the credits' own scrolling.
		credits.surfaceCreated(surface);
		// Scrolling moves the text up, so fY falls.
		Device.waitFor(() -> credits.fY < start - 5);
		credits.dispatchTouchEvent(Device.event(MotionEvent.ACTION_DOWN, 200, 100));
		float held = credits.fY;
		credits.dispatchTouchEvent(Device.event(MotionEvent.ACTION_MOVE, 200, 160));
		// While held, a 60-pixel drag down moves the text by exactly 60.
		assertEquals(held + 60, credits.fY, 0.01);
		credits.dispatchTouchEvent(Device.event(MotionEvent.ACTION_UP, 200, 160));
		// After release, the text scrolls up again on its own.
		Device.waitFor(() -> credits.fY < held + 55);
		credits.surfaceDestroyed(surface);
	}
}
