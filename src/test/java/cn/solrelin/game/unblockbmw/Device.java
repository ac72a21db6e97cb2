package cn.solrelin.game.unblockbmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;
import cn.solrelin.game.unblockbmw.activity.LevelActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The test side plays the device's part: the decoder that knows the raw sounds, the launcher, the
 * finger, the clock and the surface that the game's threads draw on.
 */
public final class Device {

	public static ChuCheKuApp app() {
		return (ChuCheKuApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * As a device's decoder would know the raw files, so that MediaPlayer.create gives players. The
	 * tracks are ten minutes long, past any test's clock: each time a looping track ends,
	 * Robolectric's player doubles its pending events.
	 */
	static void knowSounds() {
		Context c = app();
		for (int id : new int[] { R.raw.bg_end, R.raw.bg_game, R.raw.bg_garage, R.raw.bg_main, R.raw.bg_scene,
				R.raw.changecar, R.raw.click, R.raw.movecar, R.raw.startcar }) {
			// 600000 ms is the ten minutes. The 0 means the player prepares with no delay.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
			// Keyed by the android.resource address of each raw id, which is how the shadow finds
			// the track that MediaPlayer.create asks for.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + id), info);
		}
	}

	/**
	 * Before each test: no players left from another test, and the choreographer's frames follow
	 * the looper's clock, as the menu's endless animations would otherwise run it on for ever.
	 */
	public static void reset() {
		// media is static, so without this a player from an earlier test would survive into the
		// next.
		ChuCheKuActivity.media = null;
		ShadowChoreographer.setPaused(true);
	}

	/** Starts the game from its launcher intent and waits out the loading screen until the video plays. */
	static ActivityController<ChuCheKuActivity> launch() {
		knowSounds();
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<ChuCheKuActivity> c = Robolectric.buildActivity(ChuCheKuActivity.class, intent).setup();
		final ChuCheKuActivity act = c.get();
		// Loading runs on its own thread, so this returns only once the intro video plays.
		waitFor(() -> ((VideoView) act.findViewById(R.id.video)).isPlaying());
		return c;
	}

	/** Launches and taps the intro away: the main menu. */
	static ActivityController<ChuCheKuActivity> menu() {
		ActivityController<ChuCheKuActivity> c = launch();
		VideoView video = (VideoView) c.get().findViewById(R.id.video);
		video.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		idle();
		// Focus starts the menu's frame animation.
		c.windowFocusChanged(true);
		return c;
	}

	/** Runs what is due, frames included, as a device's looper would in the next moment. */
	public static void idle() {
		// Moves the clock 50 ms, so the paused choreographer's frames due in that span run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets real threads run and the looper's clock go on until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// 500 passes of 20 ms real sleep make the 10 s. The looper clock moves 100 ms per pass, 50
		// s in all.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being lost.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Checked once more after the last pass, so a condition met on that pass still counts.
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not reached");
	}

	static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta keys.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) and lifted. */
	static void drag(View v, float x1, float y1, float x2, float y2) {
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1, y1));
		// One move straight to the end point, with no steps in between.
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x2, y2));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x2, y2));
	}

	/** The activity that `from` started last, of the given class, created and shown. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The view that the activity set as its content. */
	static View content(Activity act) {
		return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The button of level i (from 0) in the level list's grid of 4 columns. */
	static Button level(LevelActivity list, int i) {
		ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.scrollLayout)).getChildAt(0);
		// Row i / 4, column i % 4. For example, level 5 is row 1, column 1.
		return (Button) ((ViewGroup) rows.getChildAt(i / 4)).getChildAt(i % 4);
	}

	/** A surface for the game's render threads: every frame is drawn into one bitmap. */
	static class BitmapHolder implements SurfaceHolder {
		/**
		 * Same size as getSurfaceFrame reports.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

		public Canvas lockCanvas() {
			// Each lock wraps the same bitmap, so every frame draws over the last. Unlocking does
			// nothing because there is no screen.
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Surface getSurface() {
			// There is no real Surface, so only canvas drawing works.
			return null;
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 480, 320);
		}
	}
}
