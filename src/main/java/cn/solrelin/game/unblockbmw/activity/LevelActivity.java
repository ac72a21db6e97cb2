/*
 * Shows a 5 by 4 grid of level buttons for the theme passed in the "theme" extra, marking which
 * levels are unlocked from the progress kept in the application object. Tapping an unlocked level
 * stores it as the current theme and level, saves, and opens the game screen. A touch listener on
 * scroll2 moves scroll1 along at the ratio of their two scroll ranges. Back returns to the scene
 * screen, track 8 loops while the screen is visible, and on destroy background callbacks are
 * detached and views removed.
 */
package cn.solrelin.game.unblockbmw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.R;

public class LevelActivity extends Activity {

	private static final int MSG_INIT_UI = 1000;
	/**
	 * Divisor that spreads the spare screen width into button margins.
	 */
	private static final int MARGIN = 10;
	private final int NUMBER_OF_ROW = 5;
	private final int NUMBER_OF_COLUMN = 4;

	private ChuCheKuApp app;
	private float fDensity, fRate;
	private int iCurTheme, iMargin;
	private ScrollView scroll1, scroll2;
	private LinearLayout scrollLayout;
	private Typeface tf;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INIT_UI)
				initUI();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fDensity = dm.density;

		setContentView(R.layout.level);
		app = (ChuCheKuApp) getApplicationContext();
		iCurTheme = getIntent().getIntExtra("theme", 0);

		// Spare horizontal space after 40 dp and 288 dp are taken, split ten ways: width 480 at
		// density 1 gives (480 - 40 - 288) / 10 = 15 px.
		iMargin = (int) ((getWindowManager().getDefaultDisplay().getWidth() - 40 * fDensity - 288 * fDensity) / MARGIN);
		float fScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Scroll ranges: scroll1's content is taken as 407 dp tall, and scroll2's as 345 dp plus
		// twelve margins plus 4 dp per row, each minus the screen height. With density 1, height
		// 320 and iMargin 15, these are 87 and 225, so fRate is about 0.39.
		float fScroll1 = 407 * fDensity - fScreenHeight;
		float fScroll2 = 345 * fDensity + iMargin * 2 * 6
				+ NUMBER_OF_ROW * 4 * fDensity - fScreenHeight;
		// ratio between the scrollable ranges of the two views
		scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		scroll1 = (ScrollView) findViewById(R.id.scroll1);
		scroll2 = (ScrollView) findViewById(R.id.scroll2);
		fRate = fScroll1 / fScroll2;
		scroll2.setOnTouchListener(mTouch);

		tf = Typeface.createFromAsset(getAssets(), "ClockworkOrange.ttf");

		// The grid is built from the message queue, after onCreate has returned.
		mHandler.sendEmptyMessage(MSG_INIT_UI);
	}

	/**
	 * Rebuilds the grid from scratch. Each button is tagged with its level index j * 4 + k and
	 * labelled one higher, so row 2, column 3 is tag 11 showing "12". The first and last rows get
	 * an extra top or bottom margin of twice iMargin plus 10 dp.
	 */
	private void initUI() {
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topParams.setMargins(0, (int) (iMargin * 2 + 10 * fDensity), 0, 0);
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomParams.setMargins(0, 0, 0, (int) (iMargin * 2 + 10 * fDensity));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.setMargins(iMargin, iMargin, iMargin, iMargin);

		scrollLayout.removeAllViews();
		LinearLayout layoutScreen = new LinearLayout(LevelActivity.this);
		layoutScreen.setOrientation(LinearLayout.VERTICAL);

		for (int j = 0; j < NUMBER_OF_ROW; j++) {// rows
			LinearLayout layoutRow = new LinearLayout(LevelActivity.this);
			layoutRow.setOrientation(LinearLayout.HORIZONTAL);

			for (int k = 0; k < NUMBER_OF_COLUMN; k++) {// columns
				int iPosition = j * NUMBER_OF_COLUMN + k;
				Button btn = new Button(LevelActivity.this);
				btn.setTypeface(tf);
				btn.setTextSize(20);
				btn.setTextColor(Color.WHITE);
				btn.setGravity(Gravity.CENTER);
				btn.setTag(iPosition);
				// For a theme below gTheme, the button at gCurTheme and gCurLevel gets the
				// in-progress background, every other button gets the passed background, and all
				// of them are clickable.
				if (iCurTheme < app.gTheme) {
					// every level of this theme is unlocked
					if (iCurTheme == app.gCurTheme
							&& iPosition == app.gCurLevel) {
						btn.setBackgroundResource(R.drawable.btn_passing_chr_bg);
						btn.setText(String.valueOf(iPosition + 1));
						btn.setOnClickListener(mClick);
					} else {
						btn.setBackgroundResource(R.drawable.btn_passed_chr_bg);
						btn.setText(String.valueOf(iPosition + 1));
						btn.setOnClickListener(mClick);
					}
				} else if (iCurTheme == app.gTheme) {
					// theme currently being played through
					if (iPosition < (app.gLevel + 1)) {
						// unlocked level
						if (iCurTheme == app.gCurTheme
								&& iPosition == app.gCurLevel) {
							btn.setBackgroundResource(R.drawable.btn_passing_chr_bg);
							btn.setText(String.valueOf(iPosition + 1));
							btn.setOnClickListener(mClick);
						} else {
							btn.setBackgroundResource(R.drawable.btn_passed_chr_bg);
							btn.setText(String.valueOf(iPosition + 1));
							btn.setOnClickListener(mClick);
						}
					} else {
						// Levels after gLevel are blank and get no click listener: with gLevel 3,
						// levels 0 to 3 are open and levels from 4 on are locked.
						btn.setBackgroundResource(R.drawable.btn_nopass_chr);
						btn.setText("");
					}
				}
				// For themes above gTheme neither branch runs, so the button is added with its
				// default look, no text and no listener.
				layoutRow.addView(btn, btnParams);
			}
			if (j == 0) {
				layoutScreen.addView(layoutRow, topParams);
			} else if (j == (NUMBER_OF_ROW - 1)) {
				layoutScreen.addView(layoutRow, bottomParams);
			} else {
				layoutScreen.addView(layoutRow, params);
			}
		}
		scrollLayout.addView(layoutScreen);
	}

	/**
	 * Takes the level index from the button tag and saves the selection before the game screen
	 * starts; finish then removes this screen from the back stack.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (app.gMusicOn
					&& ChuCheKuActivity.media != null
					&& ChuCheKuActivity.media[3] != null) {
				ChuCheKuActivity.media[3]
						.start();
			}

			int iTag = (Integer) v.getTag();
			app.gCurTheme = iCurTheme;
			app.gCurLevel = iTag;
			if (app.gFirstPlay) {
				app.gFirstPlay = false;
			}
			app.save();
			Intent intent = new Intent(LevelActivity.this, GameActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Keeps scroll1 in step with the scroll position of scroll2.
	 */
	private View.OnTouchListener mTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Uses scroll2's offset at the time of the touch, so 100 px times 0.39 puts scroll1
			// near 38 px. Returning false lets scroll2 still handle the touch and scroll itself.
			scroll1.scrollTo(0, (int) (scroll2.getScrollY() * fRate));
			return false;
		}
	};

	/**
	 * Back opens the scene screen and finishes this one before the key is passed on to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(LevelActivity.this, SceneActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Music for the level screen is track 8; it is paused here and restarted looping on resume
	 * only when music is enabled.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (ChuCheKuActivity.media != null
				&& ChuCheKuActivity.media[8] != null
				&& ChuCheKuActivity.media[8]
						.isPlaying()) {
			ChuCheKuActivity.media[8].pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (app.gMusicOn
				&& ChuCheKuActivity.media != null
				&& ChuCheKuActivity.media[8] != null
				&& !ChuCheKuActivity.media[8]
						.isPlaying()) {
			ChuCheKuActivity.media[8].start();
			ChuCheKuActivity.media[8]
					.setLooping(true);
		}
	}

	/**
	 * Detaches drawables from the level views before the activity is destroyed, then requests a
	 * garbage collection.
	 */
	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.scrollLayout));
		System.gc();
		super.onDestroy();
	}

	/**
	 * Walks the view tree depth first, clearing each background's callback, and removes each
	 * group's children after visiting them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
