/*
 * Hosts the puzzle screen. onCreate posts MSG_INIT_UI, and the handler then decodes the bitmaps,
 * creates a GameCanvas with this activity and mHandler, and overlays one of two button layouts.
 * The same handler refreshes the best-step, step and level labels on MSG_REFRESH_UI. On
 * MSG_FINISH_GAME it either moves to the next level in place or leaves for the scene or about
 * screen, depending on app.gAnimation. Button clicks are dispatched by integer tag. Background
 * music uses tracks 5 and 6 of the shared ChuCheKuActivity.media array and the click sound uses
 * track 3. onDestroy stops the ad view and posts a delayed message that recycles all the bitmaps.
 */
package cn.solrelin.game.unblockbmw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.solrelin.adsystem.SolrelinAd;
import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.GameCanvas;
import cn.solrelin.game.unblockbmw.R;

import java.util.Random;

public class GameActivity extends Activity {
		
	/**
	 * Filled from car00 to car03 by MSG_INIT_UI and recycled by MSG_RECYCLE_BMP.
	 */
	public Bitmap bmpCar[];
	/**
	 * Index 0 is the board background, 1 the barrier and 2 the player's car picked by app.gCurCar;
	 * gCurCar 2 loads mycar02.
	 */
	public Bitmap arrBmp[];
	/**
	 * Filled from othercar00 to othercar04.
	 */
	public Bitmap arrOtherCar[];
	
	private GameCanvas view;
	public float fDensity;
	AnimationDrawable anim;
	public ChuCheKuApp app;
	
	private RelativeLayout layoutBtn;
	private TextView tvBest;
	private TextView tvStep;
	private TextView tvLevel;
	private ToggleButton tb;
	
	/**
	 * All the message codes are checked in one handler, so each must be distinct.
	 */
	private final int MSG_INIT_UI = 1004;                //初始化ui
	public static final int MSG_REFRESH_UI = 1000;
	public static final int MSG_FINISH_GAME = 1002;      //游戏完成
    private static final int MSG_RECYCLE_BMP = 1003;     //回收bitmap
	
	private TranslateAnimation translate_on;
	private TranslateAnimation translate_off;
	
	/**
	 * True while the button panel is hidden, so the next press of tag 2 slides it in.
	 */
	private boolean bBtnFlag = true;
	/**
	 * Cleared when a panel slide starts and set again in onAnimationEnd; while it is false every
	 * button is ignored, including the click sound.
	 */
	private boolean bCanClick = true;   //动画结束前禁止点击
    
	/**
	 * Dispatches on the view's tag: 0 undoes, 1 restarts the level, 2 toggles the panel and 3
	 * switches music. The click sound plays before the dispatch, and only when music is on.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!bCanClick){
				return;
			}
			
			if (app.gMusicOn &&
					ChuCheKuActivity.media != null && ChuCheKuActivity.media[3] != null) {
				ChuCheKuActivity.media[3].start();
			}

			// Every view given this listener gets an Integer tag in MSG_INIT_UI, so the cast holds
			// for them.
			int iTag = (Integer) v.getTag();
			switch (iTag) {
			case 0:
				view.undo();
				break;
			case 1:
				view.initGame();
				break;
				
			case 2:
				
				bCanClick = false;    //禁止点击
				
				// Showing rotates the wheel right, slides the panel up from 160 dp below and makes
				// it visible. Hiding slides it back down without changing visibility, and
				// fillAfter leaves it at the offset.
				if (bBtnFlag) {
					v.startAnimation(AnimationUtils.loadAnimation(GameActivity.this,R.anim.wheel_rotate_right));
					layoutBtn.startAnimation(translate_on);
					layoutBtn.setVisibility(View.VISIBLE);
					bBtnFlag = false;
				} else {
					v.startAnimation(AnimationUtils.loadAnimation(GameActivity.this,R.anim.wheel_rotate_left));
					layoutBtn.startAnimation(translate_off);
					bBtnFlag = true;
				}
				break;
			case 3:
				// By the time onClick runs the toggle has already flipped, so its checked state is
				// the new setting, and it is saved at once.
				if (tb.isChecked()) {
					app.gMusicOn = true;
					app.save();
					
					if (app.gMusicOn &&
		            		ChuCheKuActivity.media != null && ChuCheKuActivity.media[6] != null) {
					    if(!ChuCheKuActivity.media[6].isPlaying()){
					    	ChuCheKuActivity.media[6].start();
		    			    ChuCheKuActivity.media[6].setLooping(true);
					    }	
		    		}
					
				} else {
					// Turning music off pauses both background tracks, 6 and 5.
					app.gMusicOn = false;
					app.save();
					if(ChuCheKuActivity.media != null && ChuCheKuActivity.media[6] != null && ChuCheKuActivity.media[6].isPlaying()){
						ChuCheKuActivity.media[6].pause();
					}
					if(ChuCheKuActivity.media != null && ChuCheKuActivity.media[5] != null && ChuCheKuActivity.media[5].isPlaying()){
						ChuCheKuActivity.media[5].pause();
					}
				}
				break;
			}
		}

	};
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);   //得到密度 

        fDensity = dm.density;
        
        app = (ChuCheKuApp) this.getApplicationContext();
        
        // Building the UI is queued on the main looper instead of running inside onCreate.
        mHandler.sendEmptyMessage(MSG_INIT_UI);
    }
    
    /**
     * Created while the activity is constructed on the main thread, so messages sent from any
     * thread are handled there.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_UI) {
				String sTempBest;
				// A best of 0 means no best is recorded yet, and "~~" is shown instead.
				if(view.iBestStep == 0){
					sTempBest = "~~";
				}else{
					sTempBest = String.valueOf(view.iBestStep);
				}
				
				tvBest.setText(getString(R.string.best) + sTempBest);
				tvStep.setText(getString(R.string.step)+ view.iStep);
				// Theme and level are stored 0-based and shown 1-based, so theme 1, level 4 shows
				// "2-5".
				tvLevel.setText((app.gCurTheme+1) + "-"+ (app.gCurLevel+1));
			}
			else if(msg.what == MSG_FINISH_GAME){
				// ANIM_NO continues in place: 20 levels per theme and 5 themes; after level
				// 20 of theme 5 play wraps to 1-1.
				if(app.gAnimation == ChuCheKuApp.ANIM_NO){
					if (app.gCurLevel < 19) {
						app.gCurLevel++;
					} else {
						if (app.gCurTheme < 4) {
							app.gCurLevel = 0;
							app.gCurTheme++;
						} else {
							//当完成所有关后
							app.gCurLevel = 0;
							app.gCurTheme = 0;
						}
					}
					
					app.save();
					
					view.initGame();   //重新开始游戏
				}else if(app.gAnimation == ChuCheKuApp.ANIM_LEVEL){              //完成关卡，进入场景界面
					Intent intent = new Intent(GameActivity.this, SceneActivity.class);
					startActivity(intent); 
					finish();
				}else if(app.gAnimation == ChuCheKuApp.ANIM_THEME){         //完成关卡，进入关于页面
					app.gAnimation = ChuCheKuApp.ANIM_NO;
					app.save();
					Intent intent = new Intent(GameActivity.this,AboutActivity.class);
					startActivity(intent); 
					finish();
				}
			}
			else if(msg.what == MSG_INIT_UI){      
				// The bitmaps are decoded before GameCanvas is created, so they exist when the
				// canvas receives this activity.
				bmpCar = new Bitmap[4];
				decodeArrBmp(bmpCar, "car");
				
				arrBmp = new Bitmap[3]; 
				arrBmp[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game);
                arrBmp[1] = BitmapFactory.decodeResource(getResources(), R.drawable.barrier);
				arrBmp[2] = decodeBmp("mycar", app.gCurCar);
				
				arrOtherCar = new Bitmap[5];
				decodeArrBmp(arrOtherCar, "othercar");
				
				view = new GameCanvas(GameActivity.this, mHandler);
				// The canvas is set as the content first and the button layout is added on top of
				// it at full size.
				setContentView(view);
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT); 
				
				View v ;

				//随机选择布局
				if(new Random().nextInt(5) == 0){
					v = getLayoutInflater().inflate(R.layout.game, null);
				}else{
					v = getLayoutInflater().inflate(R.layout.game_jp, null);
				}
				
				addContentView(v, lp);
				
				tb = (ToggleButton) findViewById(R.id.btnMusic);
				// The toggle starts from the saved music setting.
				if(app.gMusicOn){
					tb.setChecked(true);
				}else{
					tb.setChecked(false);
				}
				tb.setTag(3);
				tb.setOnClickListener(mClick);
				
				tvBest = (TextView) findViewById(R.id.tbBest);
				tvStep = (TextView) findViewById(R.id.tbStep);
				tvLevel = (TextView) findViewById(R.id.tbLevel);

				// Tags follow array position: undo 0, reset 1, panel 2.
				int[] btnID = { R.id.btnUndo, R.id.btnReset, R.id.btnAll};
				int i = 0;
				for (int id : btnID) {
					Button btn = (Button) findViewById(id);
					btn.setTag(i);
					btn.setOnClickListener(mClick);
					i++;
				}
				
				layoutBtn = (RelativeLayout) findViewById(R.id.layoutBtn);
				
				// The 160 dp offset scales with density (240 px at 1.5); each slide lasts 800 ms,
				// and fillAfter keeps the end position.
				translate_on= new TranslateAnimation(0, 0, 160*fDensity, 0);
				translate_on.setDuration(800);
				translate_on.setFillAfter(true);
				
				translate_off= new TranslateAnimation(0, 0, 0, 160*fDensity);
				translate_off.setDuration(800);
				translate_off.setFillAfter(true);
				
				translate_on.setAnimationListener(mAnimListener);
				translate_off.setAnimationListener(mAnimListener);
			}
            else if(msg.what == MSG_RECYCLE_BMP){
            	
            	// Each array is null-checked because init may not have run, and each slot is
            	// null-checked on its own.
            	if (bmpCar != null) {
            		for (Bitmap bmp : bmpCar){
            			if (bmp != null){
            				bmp.recycle();
            			}
            		}
            	}
            	if(arrBmp != null){
            		for (Bitmap bmp : arrBmp){
            			if (bmp != null){
            				bmp.recycle();
            			}
            		}
            	}
            	if(arrOtherCar != null){
            		for (Bitmap bmp : arrOtherCar){
            			if(bmp != null){
            				bmp.recycle();
            			}
            		}
            	}
            }
		}
	};
	
	
	
	 /**
	  * Only onAnimationEnd does work: it re-enables clicks after either slide.
	  */
	 private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bCanClick = true;
			}
		};
	
	/**
	 * Fills every slot from the prefix and a two-digit index, so "othercar" with 5 slots loads
	 * othercar00 to othercar04; the array's length sets how many are loaded.
	 */
	private void decodeArrBmp(Bitmap[] arrBmp, String sPrefix) {
		int iCount = arrBmp.length;
		Resources res = getResources();

		for (int i = 0; i < iCount; i++) {
			String sID = String.format("%s%02d", sPrefix, i);
			int iRes = res.getIdentifier(sID, "drawable", getPackageName());
			arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
		}
	}

	/**
	 * Loads one drawable named by the prefix and a two-digit index.
	 */
	private Bitmap decodeBmp(String sPrefix, int iIndex) {
		String sID = String.format("%s%02d", sPrefix, iIndex);
		int iRes = getResources().getIdentifier(sID, "drawable", getPackageName());
		return BitmapFactory.decodeResource(getResources(), iRes);
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets the animation mode, saves, opens the level list for the current theme
		// through the "theme" extra and closes this screen; the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				app.gAnimation = ChuCheKuApp.ANIM_NO;
			    app.save();
				Intent intent = new Intent(GameActivity.this,LevelActivity.class);
				intent.putExtra("theme", app.gCurTheme);
				startActivity(intent); 
				finish();
		}
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Both background tracks are paused, since either one may be playing.
		if(ChuCheKuActivity.media != null){
			if(ChuCheKuActivity.media[6] != null && ChuCheKuActivity.media[6].isPlaying()){
				ChuCheKuActivity.media[6].pause();
			}
			if(ChuCheKuActivity.media[5] != null && ChuCheKuActivity.media[5].isPlaying()){
				ChuCheKuActivity.media[5].pause();
			}
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On resume only track 6 restarts, and only if music is on and it is not already playing.
		if(app.gMusicOn &&
        		ChuCheKuActivity.media != null && ChuCheKuActivity.media[6] != null){
			if(!ChuCheKuActivity.media[6].isPlaying()){
				ChuCheKuActivity.media[6].start();
	    		ChuCheKuActivity.media[6].setLooping(true);
			}
    	}
	}
	
	@Override
    protected void onDestroy() {	
        super.onDestroy(); 
        
		// Looks up the ad view by SOLRELIN_AD_ID and stops it if it exists.
		SolrelinAd solreLinAd = (SolrelinAd)findViewById(SolrelinAd.SOLRELIN_AD_ID);
		if(solreLinAd != null){
			solreLinAd.stopAd();
		}
		
        // The bitmaps are recycled from a message handled 20 ms later on the main looper, not
        // during onDestroy itself.
        mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 20);
    }       
}
