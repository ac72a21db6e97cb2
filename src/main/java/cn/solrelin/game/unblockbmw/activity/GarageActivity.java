/*
 * Shows the garage screen, where the player browses car images one at a time with horizontal
 * swipes and picks one as the car in use. Two image views take turns: a swipe slides the shown
 * view out and the other in with the next or previous car, and an animation listener hides and
 * clears the view that left. The shown index, the chosen index kept in the application object and
 * the count of browsable cars drive the use button image and the page dots. While the window has
 * focus, a timer cycles the background through four images, and the looping music track 1 is
 * paused and resumed with the activity.
 */
package cn.solrelin.game.unblockbmw.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.R;

import java.util.Timer;
import java.util.TimerTask;

public class GarageActivity extends Activity {

	/**
	 * Tells which of the two car views holds the car now shown: 1 means imgCar1 and 2 means
	 * imgCar2.
	 */
	private static final int FLIPPER_FLAG_1 = 1;
	private static final int FLIPPER_FLAG_2 = 2;
	private static final int MSG_REFRESH_AD = 1000;
	private static final int MSG_DELAYED = 4000;
	private Timer timer;
	/**
	 * Index of the next background image, cycled from 0 to 3 by the timer task.
	 */
	private int iCurAd;

	private ChuCheKuApp app;
	private float fDensity;

	private ImageView imgUse;
	private LinearLayout layoutDot;
	/**
	 * Index of the car being shown, which differs from app.gCurCar while browsing until the use
	 * button is pressed.
	 */
	private int iCurCar;
	private int iTotalCar;
	private float fTouchX;

	private ImageView imgCar1, imgCar2;
	private TranslateAnimation animInLeft, animInRight, animOutLeft,
			animOutRight;
	private int iFlipperFlag;

	/**
	 * Runs on the main thread, so the timer's worker thread can change the background through it;
	 * every message is handled the same way. The background is cleared before the new drawable is
	 * set.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.layoutbg).setBackgroundResource(0);
			findViewById(R.id.layoutbg).setBackgroundResource(
					getResID("bg_garage", iCurAd));
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fDensity = dm.density;

		setContentView(R.layout.garage);
		app = (ChuCheKuApp) getApplicationContext();

		imgCar1 = (ImageView) findViewById(R.id.imgCar1);
		imgCar2 = (ImageView) findViewById(R.id.imgCar2);
		// Each of the four slides moves a full parent width horizontally and lasts 500 ms: in-left
		// starts one width to the left and ends in place, and out-left starts in place and ends
		// one width to the left, with the right-hand slides mirroring these.
		animInLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animInRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animOutLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animOutRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animInLeft.setDuration(500);
		animInRight.setDuration(500);
		animOutLeft.setDuration(500);
		animOutRight.setDuration(500);
		// Only the outgoing slides carry the listener, so the view that leaves is hidden once it
		// has slid off.
		animOutLeft.setAnimationListener(mAnimListener);
		animOutRight.setAnimationListener(mAnimListener);

		imgUse = (ImageView) findViewById(R.id.imgUse);
		imgUse.setOnClickListener(mClick);

		layoutDot = (LinearLayout) findViewById(R.id.layoutDot);
		// Number of browsable cars from theme progress: gTheme 2 gives 3 cars, while gTheme 5 or
		// higher gives exactly gTheme.
		if (app.gTheme < 5)
			iTotalCar = app.gTheme + 1;
		else
			iTotalCar = app.gTheme;
		iCurCar = app.gCurCar;
		iFlipperFlag = FLIPPER_FLAG_1;
		// The first view starts with the chosen car, which matches FLIPPER_FLAG_1.
		imgCar1.setBackgroundResource(getResID("caringarage", iCurCar));
		refreshState();
		if (iTotalCar > 1)
			refreshDot();
		iCurAd = 0;
	}

	/**
	 * Rebuilds the page dots with one per car: the shown car's dot is bold, black and numbered
	 * from 1 (index 2 shows "3"), and the others are plain. Margins are 2 dp, for example 3 px at
	 * density 1.5.
	 */
	private void refreshDot() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (2 * fDensity), 0, (int) (2 * fDensity),
				(int) (2 * fDensity));

		layoutDot.removeAllViews();
		for (int i = 0; i < iTotalCar; i++) {
			TextView tvDot = new TextView(this);
			if (i == iCurCar) {
				tvDot.setTypeface(Typeface.DEFAULT_BOLD);
				tvDot.setTextColor(Color.BLACK);
				tvDot.setGravity(Gravity.CENTER);
				tvDot.setText(i + 1 + "");
				tvDot.setBackgroundResource(R.drawable.dot_selected);
			} else {
				tvDot.setBackgroundResource(R.drawable.dot);
			}
			layoutDot.addView(tvDot, params);
		}
	}

	/**
	 * Builds a drawable name from the prefix and a two-digit index, so "caringarage" and 7 give
	 * "caringarage07", then looks up its id in this package; the lookup yields 0 when no such
	 * drawable exists.
	 */
	private int getResID(String sPrefix, int index) {
		String sRes = String.format(sPrefix + "%02d", index);
		return getResources().getIdentifier(sRes, "drawable", getPackageName());
	}

	/**
	 * Starts a new timer that fires at once and then every 4000 ms; each tick asks the handler to
	 * show background iCurAd and then advances the index, wrapping from 3 to 0.
	 */
	private void mSendMessage() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_REFRESH_AD);
				iCurAd++;
				if (iCurAd == 4)
					iCurAd = 0;
			}
		}, 0, MSG_DELAYED);
	}

	/**
	 * The background cycle runs only while the window has focus: gaining focus starts a fresh
	 * timer and losing it cancels the current one.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			mSendMessage();
		else
			timer.cancel();
	}

	/**
	 * The use button shows the in-use image when the shown car is the chosen one, otherwise the
	 * selectable button.
	 */
	private void refreshState() {
		if (iCurCar == app.gCurCar) {
			imgUse.setBackgroundResource(R.drawable.using);
		} else {
			imgUse.setBackgroundResource(R.drawable.btn_use_bg);
		}
	}

	/**
	 * Pressing use on a car other than the chosen one plays sound 3 when music is on, stores the
	 * shown index as the chosen car, saves, and switches the button to the in-use image. Pressing
	 * it on the chosen car does nothing.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (iCurCar != app.gCurCar) {
				if (app.gMusicOn
						&& ChuCheKuActivity.media != null
						&& ChuCheKuActivity.media[3] != null) {
					ChuCheKuActivity.media[3]
							.start();
				}
				app.gCurCar = iCurCar;
				app.save();
				imgUse.setBackgroundResource(R.drawable.using);
			}
		}

	};

	/**
	 * Records the x position on press and compares it on release. A move of more than 40 dp, for
	 * example 80 px at density 2, counts as a swipe, and shorter moves are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fTouchX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (fTouchX - event.getX() > 40 * fDensity) {
				// swipe from right to left: show the next car
				if (iCurCar < iTotalCar - 1) {
					// The bound check keeps the index below iTotalCar, so a swipe at the last car
					// does nothing.
					iCurCar++;
					// The view now shown slides out to the left while the other view gets the new
					// car and slides in from the right, and the flag flips to point at it.
					if (iFlipperFlag == FLIPPER_FLAG_1) {
						imgCar1.startAnimation(animOutLeft);
						imgCar2.setBackgroundResource(getResID("caringarage",
								iCurCar));
						imgCar2.setVisibility(View.VISIBLE);
						imgCar2.startAnimation(animInRight);
						iFlipperFlag = FLIPPER_FLAG_2;
					} else {
						imgCar2.startAnimation(animOutLeft);
						imgCar1.setBackgroundResource(getResID("caringarage",
								iCurCar));
						imgCar1.setVisibility(View.VISIBLE);
						imgCar1.startAnimation(animInRight);
						iFlipperFlag = FLIPPER_FLAG_1;
					}
					// After the flip, the use button and dots are redrawn for the new index, and
					// slide sound 7 plays when music is on.
					refreshState();
					if (iTotalCar > 1)
						refreshDot();
					if (app.gMusicOn
							&& ChuCheKuActivity.media != null
							&& ChuCheKuActivity.media[7] != null)
						ChuCheKuActivity.media[7]
								.start();
				}
			} else if (fTouchX - event.getX() < -40 * fDensity) {
				// swipe from left to right: show the previous car
				if (iCurCar > 0) {
					iCurCar--;
					// Mirror of the forward case: the shown view leaves to the right and the other
					// view comes in from the left.
					if (iFlipperFlag == FLIPPER_FLAG_1) {
						imgCar1.startAnimation(animOutRight);
						imgCar2.setBackgroundResource(getResID("caringarage",
								iCurCar));
						imgCar2.setVisibility(View.VISIBLE);
						imgCar2.startAnimation(animInLeft);
						iFlipperFlag = FLIPPER_FLAG_2;
					} else {
						imgCar2.startAnimation(animOutRight);
						imgCar1.setBackgroundResource(getResID("caringarage",
								iCurCar));
						imgCar1.setVisibility(View.VISIBLE);
						imgCar1.startAnimation(animInLeft);
						iFlipperFlag = FLIPPER_FLAG_1;
					}
					refreshState();
					if (iTotalCar > 0)
						refreshDot();
					if (app.gMusicOn
							&& ChuCheKuActivity.media != null
							&& ChuCheKuActivity.media[7] != null)
						ChuCheKuActivity.media[7]
								.start();
				}
			}
		}

		return super.onTouchEvent(event);
	}

	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Hides and clears whichever view the flag marks as not current, which is the one that
		// just slid out; with the flag at 1 that is imgCar2.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (iFlipperFlag == FLIPPER_FLAG_1) {
				imgCar2.setVisibility(View.GONE);
				imgCar2.setBackgroundResource(0);
			} else {
				imgCar1.setVisibility(View.GONE);
				imgCar1.setBackgroundResource(0);
			}
		}

	};

	/**
	 * Pauses the looping music track 1 if it is playing; onResume restarts it only when music is
	 * enabled.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (ChuCheKuActivity.media != null
				&& ChuCheKuActivity.media[1] != null
				&& ChuCheKuActivity.media[1]
						.isPlaying()) {
			ChuCheKuActivity.media[1].pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (app.gMusicOn
				&& ChuCheKuActivity.media != null
				&& ChuCheKuActivity.media[1] != null
				&& !ChuCheKuActivity.media[1]
						.isPlaying()) {
			ChuCheKuActivity.media[1].start();
			ChuCheKuActivity.media[1]
					.setLooping(true);
		}
	}
}
