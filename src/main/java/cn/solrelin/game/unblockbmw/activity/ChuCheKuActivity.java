/*
 * Runs the game's main menu. A loading thread creates the sound players and scenery animations and
 * joins the intro video from asset chunks into a file on external storage. It then posts
 * MSG_PLAY_VIDEO, no sooner than 2 seconds after starting, and the handler plays the video. When
 * the video ends, fails or is touched, MSG_REFRESH_UI wires the menu buttons, starts the looping
 * music and the speaker-note thread, and posts MSG_START_ANIM to loop the mountain and tree
 * motion. While the window has focus, a Timer posts MSG_ANIM_ROAD to cycle road frames. onPause
 * and onResume stop and restart music, video and the note thread through bThreadFlag.
 */
package cn.solrelin.game.unblockbmw.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import cn.solrelin.checkversion.CheckVersion;
import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.R;
import cn.solrelin.game.unblockbmw.weibo.CommenWeibo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for main
 * 
 */
/**
 * This the main activity , all the things begin here, including loading data;
 * 
 */
public class ChuCheKuActivity  extends Activity {

	/**
	 * Inclusive range of numeric suffixes on the video's asset chunks: copyVideo opens bmw.mp4.101
	 * through bmw.mp4.104 in that order and appends them into one file.
	 */
	private static final int ASSETS_SUFFIX_BEGIN = 101;
    private static final int ASSETS_SUFFIX_END = 104;
	//IMAGE RELATED
	private ImageView imgMountain1;
	private ImageView imgMountain2;
	private ImageView imgTree1;
	private ImageView imgTree2;
	private ImageView imgRoad;
	private ImageView imgMusic1,imgMusic2;
	private Animation animMountain1_1 , animMountain1_2 ,animMountain2_1, 
	animMountain2_2, animTree1_1 , animTree1_2, animTree2_1,animTree2_2;
	/**
	 * Current road frame, kept in 0..15 by the focus timer's modulo 16; getResID turns it into a
	 * name such as bg_main07.
	 */
	private int iCurRoad;
	/**
	 * Road frame period in milliseconds, so one pass over the 16 frames takes 1.6 seconds.
	 */
	private static final int DELAYED_ROAD = 100;
	/**
	 * A new Timer is created on each focus gain and cancelled on focus loss.
	 */
	private Timer timerRoad; 
	
	//background music
	public static MediaPlayer[] media;
	
	//background video
	private VideoView video;
	//external storage folder for the video
    private static String DB_PATH = "/sdcard/%s";
    /**
     * The copied video ends up at /sdcard/<package name>/bmw.mp4; MSG_PLAY_VIDEO rebuilds the same
     * path from DB_PATH, so both must stay in step.
     */
    private static final String VIDEO_NAME="bmw.mp4";
	//handler
	private final int MSG_REFRESH_MUSIC = 1000;
	/**
	 * Message codes matched against msg.what in mHandler.handleMessage.
	 */
	private final int MSG_REFRESH_UI = 1002;
	private final int MSG_START_ANIM = 1003;
	private final int MSG_ANIM_ROAD = 1004;
	private final int MSG_PLAY_VIDEO = 1005;
	
	
	/**
	 * Sleep between speaker-note messages in mSendMessage, in milliseconds; it is a duration, not
	 * a message code.
	 */
	private final int MSG_DELAYED = 1000;
	/**
	 * Alternates 0, 1, 0, ... so successive notes go to imgMusic1, then imgMusic2.
	 */
	private int iMusicIndex;   //to identify which music image
	
	/**
	 * Set only at the end of MSG_REFRESH_UI; until then onResume restarts neither music nor the
	 * note thread.
	 */
	private boolean bGameBegin = false;    //to identify if game begin, if yes, refresh sound speaker image
	/**
	 * Volatile because the note thread reads it in its loop while onPause and onResume write it on
	 * the UI thread.
	 */
	private volatile boolean bThreadFlag;  //to identify refresh music thread should stop or not (when game is suspended)
	
	/**
	 * Set when onPause pauses a playing video, so that onResume restarts it.
	 */
	private boolean bVideoFlag = false;
	
	//our main app
	private ChuCheKuApp app;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);

		
		// The layout is shown at once, so the loading screen stays up while data loads in the
		// background.
		setContentView(R.layout.main);
    	//instantiate  ChuCheKuApp
    	app= (ChuCheKuApp) getApplicationContext();
		// Loading runs off the UI thread. An exception is only logged, and the finally block still
		// schedules the video, so the menu is reached even after a partial load.
		Thread mThread=new Thread(){
			@Override
			public void run() {
    			long lBefore=System.currentTimeMillis();
				try{
					//load data
					loadData();
					
				}catch(Exception e){
					Log.v("qq", "exception ="+e.toString());
				}
				finally
				{
					//keep the loading screen for at least 2s
					long lDuration=System.currentTimeMillis()-lBefore;
					// Example: if loading took 500 ms, the message is delayed by 1500 ms; if it
					// took 2500 ms, it is sent at once.
					if(lDuration<2000)
					{
						mHandler.sendEmptyMessageDelayed(MSG_PLAY_VIDEO, 2000-lDuration);
					}
					else
						mHandler.sendEmptyMessage(MSG_PLAY_VIDEO);
				}
				
			}
		};
		mThread.start();
	}
	/**
	 * Appends a zero-padded two-digit index to the prefix, so "bg_main" and 3 give "bg_main03",
	 * and looks up that drawable; getIdentifier returns 0 when no such drawable exists.
	 */
	private int getResID(String sPrefix, int index) {
		String sRes = String.format(sPrefix + "%02d", index);
		return getResources().getIdentifier(sRes, "drawable", getPackageName());
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The timer thread only posts messages, so the view changes happen on the UI thread.
		// iCurRoad is incremented after the send, so the handler may draw either the old or the
		// new frame.
		if(hasFocus){
			timerRoad = new Timer();
			timerRoad.schedule(new TimerTask(){
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_ANIM_ROAD);
					iCurRoad = (iCurRoad + 1) % 16;
				}
			}, 0,DELAYED_ROAD);
		}else{
			// Relies on an earlier focus gain having created timerRoad.
			timerRoad.cancel();
		}
	}
	
	/**
	 * Copies only when the target file is absent, so a finished copy is reused on later launches.
	 * On an exception the partial file is deleted, so the next launch tries again.
	 */
	private void copyVideo() {
        String sFolder = String.format(DB_PATH, getPackageName());
        File file = new File(sFolder);
        // Goes on if the folder already exists or mkdirs manages to create it; otherwise nothing
        // is copied and the video later fails to load.
        if (file.exists() || file.mkdirs()) {
            String outFileName = sFolder + "/" +VIDEO_NAME;
            if (!(new File(outFileName)).exists()) {
                try
                {
                    OutputStream myOutput = new FileOutputStream(outFileName);
                    // Each chunk is appended to the same output stream in ascending suffix order.
                    // The stream is closed only after the last chunk.
                    for (int i = ASSETS_SUFFIX_BEGIN; i <= ASSETS_SUFFIX_END; i++)
                    {
                        InputStream myInput = getAssets().open(VIDEO_NAME + "." + String.valueOf(i));
                        // 读出数据
                        int length = -1;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at end of stream; the loop also stops on a zero-length
                        // read.
                        while ((length = myInput.read(buffer)) > 0)
                        {
                            myOutput.write(buffer, 0, length);
                        }
                        // Close the streams
                       
                        myOutput.flush();
                        myInput.close();
                    }
                    myOutput.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    new File(outFileName).delete();
                }catch (IOException e) {
                    e.printStackTrace();
                    new File(outFileName).delete();
                }
            
            }
        }
    }
	

	
	/**
	 * in order to avoid blocking our ui thread, put loading data here
	 */
	private void loadData(){
		iCurRoad =0;
		//init media variable
		media = new MediaPlayer[9];
		// The slot order is relied on elsewhere: slot 0 is the looping menu music and slot 3 is
		// the click sound in mClick. MediaPlayer.create returns null on failure, which is why the
		// callers check each slot.
		media[0]=MediaPlayer.create(this,R.raw.bg_main);
		media[1]=MediaPlayer.create(this,R.raw.bg_garage);
		media[2]=MediaPlayer.create(this,R.raw.bg_end);
		media[3]=MediaPlayer.create(this,R.raw.click);
		media[4]=MediaPlayer.create(this,R.raw.movecar);
		media[5]=MediaPlayer.create(this,R.raw.startcar);
		media[6]=MediaPlayer.create(this,R.raw.bg_game);
		media[7]=MediaPlayer.create(this,R.raw.changecar);
		media[8]=MediaPlayer.create(this,R.raw.bg_scene);
		
		
		//animation part
		animMountain1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain1);
		// Each image gets its own two Animation instances, so mAnimListener can tell by identity
		// which image finished and which half comes next.
		animMountain1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain2);
		animMountain2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain1);
		animMountain2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain2);
		animTree1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_tree1);
		animTree1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_tree2);
		animTree2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_tree1);
		animTree2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_tree2);
		// All eight share one listener, which keeps each image alternating between its two
		// translate animations.
		animMountain1_1.setAnimationListener(mAnimListener);
		animMountain1_2.setAnimationListener(mAnimListener);
		animMountain2_1.setAnimationListener(mAnimListener);
		animMountain2_2.setAnimationListener(mAnimListener);
		animTree1_1.setAnimationListener(mAnimListener);
		animTree1_2.setAnimationListener(mAnimListener);
		animTree2_1.setAnimationListener(mAnimListener);
		animTree2_2.setAnimationListener(mAnimListener);
		
		//musice speaker
		 Animation translateAnimation= new TranslateAnimation(
				 TranslateAnimation.RELATIVE_TO_SELF,-0.2f, 
				 TranslateAnimation.RELATIVE_TO_SELF,-0.2f,
				 TranslateAnimation.RELATIVE_TO_SELF,-0.2f,
				 TranslateAnimation.RELATIVE_TO_SELF,-0.2f);
		 translateAnimation.setRepeatCount(Animation.INFINITE);
		 
		 RotateAnimation rotate=new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF,0.3f,Animation.RELATIVE_TO_SELF,0.3f);
		 rotate.setRepeatCount(Animation.INFINITE);
		 rotate.setRepeatMode(Animation.RESTART);
		 rotate.setDuration(10000);
		 rotate.setInterpolator(new LinearInterpolator());

		//copy video file to external disk
		copyVideo();
	}
	 // turn on/off music, refresh music ui effect
	private void mSendMessage(){
    	// Each call starts a new thread and resets iMusicIndex to 0. The thread posts
    	// MSG_REFRESH_MUSIC once a second until music is turned off or onPause clears bThreadFlag;
    	// it notices either only after its current sleep.
    	Thread mThread=new Thread(){
			@Override
			public void run() {
				iMusicIndex=0;
				while(app.gMusicOn&&bThreadFlag){
					mHandler.sendEmptyMessage(MSG_REFRESH_MUSIC);
					try {
						Thread.sleep(MSG_DELAYED);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Toggles the index between 0 and 1 after each message.
					if(iMusicIndex<1)
						iMusicIndex++;
					else
						iMusicIndex=0;
				}
			}
    	};
    	mThread.start();
    }
	
	/**
	 * Handler
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	
			// Each tick launches one note image that drifts sideways, rises and fades out over 3
			// seconds.
			if (msg.what == MSG_REFRESH_MUSIC)
			{
				int []arrImgIDs={R.drawable.music1, R.drawable.music2, R.drawable.music3};
				//gengerate random image
				Random random = new Random();
				// Picks one of the three note drawables at random.
				int imgIndex = random.nextInt(3);
				//generate random x axis and y axis
				float fX  ;
				if (random.nextBoolean())
				{
					// The magnitude falls in [0, 2) and the sign is random, so a note drifts up to
					// two of its own widths left or right; fY = -4 lifts it four of its own
					// heights.
					fX = random.nextInt(2) + random.nextFloat();
				}
				else
				{
					fX = -(random.nextInt(2) + random.nextFloat());
				}
				float fY = -4;
				
				AnimationSet anim=new AnimationSet(true);
				TranslateAnimation transAnimation=new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, fX,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, fY);
				transAnimation.setInterpolator(new LinearInterpolator());
				anim.addAnimation(transAnimation);
				//alpha transparent
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				anim.addAnimation(alphaAnimation);
				// Duration set on the set applies to both children. Fill-after keeps the note at
				// its faded end state until the next note reuses the view.
				anim.setDuration(3000);
				anim.setFillAfter(true);		
				
				// gMusicOn is checked again because music may have been turned off after this
				// message was queued.
				if(iMusicIndex==0){
					if(app.gMusicOn){
						imgMusic1.setVisibility(View.VISIBLE);
						imgMusic1.setBackgroundResource(arrImgIDs[imgIndex]);
						imgMusic1.startAnimation(anim);
					}
				}
				else if(iMusicIndex==1)
				{
					if (app.gMusicOn)
					{
						imgMusic2.setVisibility(View.VISIBLE);
						imgMusic2.setBackgroundResource(arrImgIDs[imgIndex]);
						imgMusic2.startAnimation(anim);
					}
				}
			}
			else if(msg.what==MSG_REFRESH_UI){
				//hide video layout
				View view = findViewById(R.id.layoutVideo);
				// This branch runs once the video completes, fails or is touched; it hides the
				// video layout and builds the menu.
				view.setVisibility(View.GONE);
				
				
				imgMountain1=(ImageView)findViewById(R.id.imgMountain1);
				imgMountain2=(ImageView)findViewById(R.id.imgMountain2);
				imgTree1=(ImageView)findViewById(R.id.imgTree1);
				imgTree2=(ImageView)findViewById(R.id.imgTree2);	
				//get road background, then dynamically set width and height
				imgRoad=(ImageView)findViewById(R.id.layoutBg);
				//dynamically set the road background width and height
				float fWidth=getWindowManager().getDefaultDisplay().getWidth();
				float fHeight=getWindowManager().getDefaultDisplay().getHeight();
				// The larger screen side is used as the width, giving the same size in either
				// orientation. Example: 480x800 gives width 800, rate 1 and road height 256;
				// 1280x720 gives rate 1.6 and height 409.
				if(fHeight>fWidth)
					fWidth=fHeight;
				
				float fRate = fWidth / 800F;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int)fWidth,
						(int) (256 * fRate));
				imgRoad.setLayoutParams(params);
				
				//weibo share
				CommenWeibo weibo=new CommenWeibo(ChuCheKuActivity.this);
				weibo.share();
	
		    	// Each button's tag is its index in this array, which is the case number in
		    	// mClick: 0 play, 1 garage, 2 help, 3 more games, 4 music toggle.
		    	int[] btnID={R.id.btnPlay,R.id.btnGarage,R.id.btnHelp,R.id.btnMore,R.id.btnMusic_main};		
		    	int j=0;
		    	for(int i:btnID)
		    	{
		    		Button btn=(Button)findViewById(i);
		    		btn.setTag(j);
		    		btn.setOnClickListener(mClick);
		    		j++;
		    	}
		    		

		    	//get speaker image
		    	imgMusic1=(ImageView)findViewById(R.id.imgMusic1);
		    	imgMusic2=(ImageView)findViewById(R.id.imgMusic2);

		    	
		    	//if music is on, refresh speaker image
		    	if(app.gMusicOn)
		    		mSendMessage();
			    //play background music
		    	if(app.gMusicOn&&media!=null&& media[0]!=null){
					media[0].start();
					media[0].setLooping(true);
		    	}
		    	// From here on, onResume may restart the music and the note thread.
		    	bGameBegin = true;	
		    	//check version
		    	CheckVersion cv=new CheckVersion(ChuCheKuActivity.this);	
				cv.Check();
				//refresh animation
				mHandler.sendEmptyMessage(MSG_START_ANIM);
			}
			else if(msg.what==MSG_START_ANIM)
			{
				// Each image starts with one of its two animations, and the listener alternates
				// them from then on. Mountain 1 and tree 1 start with the _1 half while the other
				// two start with _2, so the pairs run out of phase.
				imgMountain1.startAnimation(animMountain1_1);				
				imgMountain2.startAnimation(animMountain2_2);				
				imgTree1.startAnimation(animTree1_1);					
				imgTree2.startAnimation(animTree2_2);

			}
			else if (msg.what == MSG_ANIM_ROAD)
			{
				if (imgRoad != null)
				{
					//refresh current road
					//should first set background res to 0, then it can change immediately
					imgRoad.setBackgroundResource(0);
					// If the frame's drawable is missing, getResID returns 0 and the background
					// simply stays cleared.
					imgRoad.setBackgroundResource(getResID("bg_main", iCurRoad));
				}				
			
			}
			else if(msg.what==MSG_PLAY_VIDEO){
				//goto main view
				setContentView(R.layout.main);
				//re-assign background to null
				View view = findViewById(R.id.layoutLoading);
				view.setBackgroundResource(0);
				
				imgMountain1=(ImageView)findViewById(R.id.imgMountain1);
				imgMountain2=(ImageView)findViewById(R.id.imgMountain2);
				imgTree1=(ImageView)findViewById(R.id.imgTree1);
				imgTree2=(ImageView)findViewById(R.id.imgTree2);	
				//get road background, then dynamically set width and height
				imgRoad=(ImageView)findViewById(R.id.layoutBg);
				//dynamically set the road background width and height
				
				float fWidth= getWindowManager().getDefaultDisplay().getWidth();
				float fHeight= getWindowManager().getDefaultDisplay().getHeight();
				if(fWidth<fHeight)
					fWidth=fHeight;
				float fRate = fWidth / 800.0F;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int)fWidth,
						(int) (256 * fRate));
				imgRoad.setLayoutParams(params);
				
				// The path matches copyVideo's output. If the file is missing, the VideoView
				// reports an error and mError moves on to the menu.
				video=(VideoView)findViewById(R.id.video);
				video.setVideoPath(String.format(DB_PATH, getPackageName())+"/"+VIDEO_NAME);
				video.setOnErrorListener(mError);
				video.setOnCompletionListener(mCompletion);
				video.setOnTouchListener(mTouch);
				
				video.start();
				
				
			}
		}
	};

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call the completion
	 * listener.
	 */
	private MediaPlayer.OnErrorListener mError=new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			//in case of error, refresh main ui
			View video=findViewById(R.id.video);			
			video.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			return true;
		}
	};
	
	/**
	 * Hides the video on touch and goes to the menu; it returns false, so the event is not
	 * consumed.
	 */
	private View.OnTouchListener mTouch=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			v.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			return false;
		}
	};
	
	private MediaPlayer.OnCompletionListener mCompletion=new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			View video=findViewById(R.id.video);			
			video.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(MSG_REFRESH_UI);	
		}
	};
	/**
	 * Animation does not override equals, so each comparison matches one exact instance. Every end
	 * restarts the same image with its other half, looping the motion forever.
	 */
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener()
	{
		public void onAnimationEnd(Animation animation)
		{
			if (animation.equals(animMountain1_1))
			{
				imgMountain1.startAnimation(animMountain1_2);
			}
			else if (animation.equals(animMountain1_2))
			{
				imgMountain1.startAnimation(animMountain1_1);
			}
			else if (animation.equals(animMountain2_1))
			{
				imgMountain2.startAnimation(animMountain2_2);
			}
			else if (animation.equals(animMountain2_2))
			{
				imgMountain2.startAnimation(animMountain2_1);
			}
			else if (animation.equals(animTree1_1))
			{
				imgTree1.startAnimation(animTree1_2);
			}
			else if (animation.equals(animTree1_2))
			{
				imgTree1.startAnimation(animTree1_1);
			}
			else if (animation.equals(animTree2_1))
			{
				imgTree2.startAnimation(animTree2_2);
			}
			else if (animation.equals(animTree2_2))
			{
				imgTree2.startAnimation(animTree2_1);
			}
		}
		public void onAnimationRepeat(Animation animation)
		{
			
		}
		public void onAnimationStart(Animation animation)
		{
			
		}
	};

	//here we handle five buttons click event,based on tag
	private View.OnClickListener mClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	if(app.gMusicOn&&media!=null&&media[3]!=null)
	    		media[3].start();//play click

			// The tag is the Integer index set in MSG_REFRESH_UI.
			int iTag=(Integer)v.getTag();
			switch(iTag){
			case 0:
			{
				//play game
				Intent intent=new Intent(ChuCheKuActivity.this,SceneActivity.class);
				startActivity(intent);
			}	
			break;
			case 1:{
				//garage
				Intent intent=new Intent(ChuCheKuActivity.this,GarageActivity.class);
				startActivity(intent);
			}
			break;
			case 2:{
				//help
				Intent intent=new Intent(ChuCheKuActivity.this,HelpActivity.class);
				startActivity(intent);
			}
			break;
			case 3:
				//more games
			{
		    	Intent intent=new Intent(Intent.ACTION_VIEW); 
		    	intent.setData(Uri.parse(getString(R.string.app_url)));
				startActivity(intent);
			}
			break;
			case 4:
				//turn on/off music
			{
				// Turning music off pauses it, saves the setting and hides the notes; the note
				// thread sees gMusicOn false and exits after its sleep.
				if(app.gMusicOn)
				{
					
					if(media!=null&&media[0]!=null)
					{
						if(media[0].isPlaying())
							media[0].pause();
					}
					//turn off background music, this variable also stops the speaker thread
					app.gMusicOn=false;
					app.save();
					
					
					//hide speaker images
					imgMusic1.setVisibility(View.GONE);
					imgMusic2.setVisibility(View.GONE);

				}
				else
				{
					//start media
					if(media!=null&& media[0]!=null)
					{
						if(!media[0].isPlaying())
						{
							media[0].start();
							media[0].setLooping(true);
						}
					}
					
					// Turning music on saves the setting and starts a new note thread.
					app.gMusicOn=true;
					app.save();
					//enable music thread
					mSendMessage();
				}
			}
			break;
			default:
			break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases every non-null player in the static array when this activity is destroyed.
		if(media!=null)
			//recycle media
			for(MediaPlayer m:media)
			{
				if(m!=null)
					m.release();
			}
	}
	@Override
	protected void onPause() {
		super.onPause();
		//pause background music
    	if(media!=null&& media[0]!=null)
		    if(media[0].isPlaying())
		    	media[0].pause();
		//disable send message thread
		bThreadFlag = false;
		
		if (imgMusic1 != null)
		{
			imgMusic1.clearAnimation();
			imgMusic1.setVisibility(View.GONE);
		}
		if (imgMusic2 != null)
		{
			imgMusic2.clearAnimation();
			imgMusic2.setVisibility(View.GONE);
		}
		if(video!=null&&video.isPlaying())
		{
			video.pause();
			bVideoFlag=true;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		//set back background music
		bThreadFlag = true;
		
		// Restarts the video only if onPause had paused it while it was playing.
		if(bVideoFlag)
			video.start();

		// Before the menu has been shown this block is skipped, and MSG_REFRESH_UI starts music
		// and notes instead.
		if(bGameBegin)
		{
			if(app.gMusicOn&&media!=null)
		    	if(media[0]!=null&&!media[0].isPlaying()){
					media[0].start();
					media[0].setLooping(true);
		    	}
				
			//set speaker image and music thread
			if (app.gMusicOn)
				mSendMessage();
			else
			{
				// With music off, any leftover notes are stopped and hidden.
				if (imgMusic1 != null)
				{
					imgMusic1.clearAnimation();
					imgMusic1.setVisibility(View.GONE);
				}
				if (imgMusic2 != null)
				{
					imgMusic2.clearAnimation();
					imgMusic2.setVisibility(View.GONE);
				}
			}
		}
	}

}
