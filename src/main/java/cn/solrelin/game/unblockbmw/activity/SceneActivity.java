/*
 * Shows the theme map: a SceneCanvas fills the screen and the scene layout is laid over it, with
 * one house image and one go button per theme, five of each. onCreate reads the screen density and
 * the current theme from the shared ChuCheKuApp, then posts MSG_INIT_UI. That handler loads the
 * animations and bitmaps and then calls initUI to build the views. Animation-end callbacks chain
 * the house pulse, loop the light sweep, and, once a new house has appeared, add its root sprite
 * through MSG_REFRESH_UI. Tapping the current house either opens LevelActivity or shows a dialog
 * that leads to GarageActivity or LevelActivity. onDestroy recycles the bitmaps decoded here.
 */
package cn.solrelin.game.unblockbmw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import android.widget.RelativeLayout;

import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.R;
import cn.solrelin.game.unblockbmw.SceneCanvas;
import cn.solrelin.game.unblockbmw.sprite.HouseRootSprite;

public class SceneActivity extends Activity {
  private SceneCanvas sceneView; // 自定义的游戏视图
  private Button curBtn;
  private TranslateAnimation translate;
  private Animation scale, scale1, scale2, houseOut;
  private AnimationSet set1, set2;
  
  private Dialog dialog;	                       // 对话框对象
  
  private AnimationDrawable anim;                  // 旗帜帧动画
  
  public float fDensity;                           // 屏幕密度
  
  /**
   * Index into imgIDs and btnIDs; after a house-out animation it is moved to iMaxTheme.
   */
  public int iCurTheme = 0;
  /**
   * Taken from app.gTheme with 5 lowered to 4, so it stays a valid index into the five-element ID
   * arrays.
   */
  public int iMaxTheme = 0;  // 第一次解房子的最大主题 
  public int iMaxRoot = 0;   // 第一次解房子的最大房子根数
  public ChuCheKuApp app;

  public Bitmap bmpHouseRoot[];	// 房子的根
  public Bitmap bmpSceneBg;     // 过关时，背景图片
  public Bitmap bmpCarInScene;  // 场景中的小汽车图片
  
  private int imgIDs[]; // 地图图片的 ID 
  private int btnIDs[]; // 每关返回按钮的 ID
  
  // 是否显示当前主题的闪烁按钮
  private boolean bShowGo;  
  
  /**
   * Both are handled by mHandler, which is handed to SceneCanvas; nothing in this class sends
   * them.
   */
  public static final int MSG_HOUSE_ANIM = 1000;      // 播放房子动画 
  public static final int MSG_HOUSE_OUT = 1001;       // 播放房子出现动画

  private static final int MSG_REFRESH_UI = 1004;     // 刷新界面
  private static final int MSG_INIT_UI= 1005;         // 初始化界面
  private static final int MSG_GOTO_LEVLE = 1007;     // 进入LevelActivity
  private static final int MSG_SHOW_DIALOG = 1008;	  // 显示对话框
  
  // 对话框按钮标签
  private static final int BTN_TAG_OK = 5;
  private static final int BTN_TAG_CANCEL = 6;

  /**
   * Delay in milliseconds before MSG_GOTO_LEVLE is delivered.
   */
  private static final int MSG_INTENT_DELAYED = 50;
  
  /**
   * Set true in initUI and false after the first house tap and never reset here, so each instance
   * reacts to only one house tap.
   */
  private boolean bCanClick; // 防止快速点击

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 获取屏幕密度
    DisplayMetrics dm = new DisplayMetrics();  
    getWindowManager().getDefaultDisplay().getMetrics(dm);  
    fDensity = dm.density;   
    app = (ChuCheKuApp) getApplicationContext(); // 获取共享成员实例
    iCurTheme = app.gCurTheme;
    // initUI runs from the handler once onCreate has returned, after the animations and bitmaps
    // are loaded.
    mHandler.sendEmptyMessage(MSG_INIT_UI);
  }
  
  /*
   * 初始化界面
   */
  private void initUI(){
    bCanClick = true;
    iMaxTheme = app.gTheme;
    // 主题5时按主题4处理
    if(iMaxTheme == 5) iMaxTheme--;

    // 初始化第一次解房子的最大关卡数和房子栋数
    if(app.gAnimation == ChuCheKuApp.ANIM_LEVEL){
      iMaxRoot = iMaxTheme-1;
      bShowGo = false;
    }else if(app.gAnimation == ChuCheKuApp.ANIM_NO){
      iMaxRoot = iMaxTheme;
      bShowGo = true;
    }
    // 创建游戏视图
    sceneView = new SceneCanvas(this,mHandler);
    setContentView(sceneView);
    // 初始化场景动作
    LayoutInflater inflater = LayoutInflater.from(this);
    View v = inflater.inflate(R.layout.scene, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    // The inflated layout is added over sceneView, so the findViewById lookups below find the
    // house and button views in this overlay.
    addContentView(v, params);
    
    // ImageID 和 按钮ID 初始化
    imgIDs = new int[5];
    imgIDs[0] = R.id.imgHouse_01_01;
    imgIDs[1] = R.id.imgHouse_01_02;
    imgIDs[2] = R.id.imgHouse_01_03;
    imgIDs[3] = R.id.imgHouse_01_04;
    imgIDs[4] = R.id.imgHouse_01_05;
    btnIDs = new int[]{R.id.btnGo_01_01, R.id.btnGo_01_02, R.id.btnGo_01_03, R.id.btnGo_01_04, R.id.btnGo_01_05}; 
    
    int i = 0;
    // 显示当前主题的按钮
    if(bShowGo){ 
      for(int id:imgIDs){
        ImageView img = ((ImageView)findViewById(id));   // 房子图片
        Button btn = ((Button)findViewById(btnIDs[i]));  // 进入按钮
        // Tags 0 to 4 let mClick tell house buttons from dialog buttons.
        btn.setTag(i);
        // 设置上一栋和当前主题显示，下一栋隐藏
        if(i < iMaxTheme+1) img.setVisibility(View.VISIBLE);
        else img.setVisibility(View.GONE);
        // 设置当前按钮显示
        if(i == iCurTheme) {
          btn.setVisibility(View.VISIBLE);
          btn.setOnClickListener(mClick);
          // translate already exists, because MSG_INIT_UI builds it before calling initUI.
          btn.setAnimation(translate);
          curBtn = btn;
        }else btn.setVisibility(View.GONE);
          i++;
      }
    }else{ // 不显示按钮
      for(int id:imgIDs){
        ImageView img = ((ImageView)findViewById(id));
        Button btn = ((Button)findViewById(btnIDs[i]));
        btn.setTag(i);
        if(i < iMaxRoot+1) img.setVisibility(View.VISIBLE);
        else img.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        i++;
      }
    }
    // The flag's background must be an AnimationDrawable; onWindowFocusChanged starts and stops
    // it.
    anim = (AnimationDrawable) findViewById(R.id.imgFlag).getBackground(); // 旗帜动画
    
    // Light sweep: set1 fades in while rotating from 60 to 0 degrees around a pivot at 80% of the
    // width and 20% of the height, and set2 fades out while rotating from 0 to -60. Both share
    // animT's fixed offset and run 5000 ms each with one linear interpolator.
    set1 = new AnimationSet(true);
    set2 = new AnimationSet(true);
    //灯光放在房子顶部
    TranslateAnimation animT = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF,0.2f,Animation.RELATIVE_TO_SELF,0.2f,
        Animation.RELATIVE_TO_SELF,-0.2f,Animation.RELATIVE_TO_SELF,-0.2f
        );
    RotateAnimation animR1 = new RotateAnimation(60,0,Animation.RELATIVE_TO_SELF,0.8f,Animation.RELATIVE_TO_SELF,0.2f);
    RotateAnimation animR2 = new RotateAnimation(0,-60,Animation.RELATIVE_TO_SELF,0.8f,Animation.RELATIVE_TO_SELF,0.2f);
    AlphaAnimation animA1 = new AlphaAnimation(0,1);
    AlphaAnimation animA2 = new AlphaAnimation(1,0);
    set1.addAnimation(animA1);
    set1.addAnimation(animR1); 
    set1.addAnimation(animT);
    set1.setInterpolator(new LinearInterpolator());
    set1.setDuration(5000);
    set2.addAnimation(animA2);
    set2.addAnimation(animR2);
    set2.addAnimation(animT);
    set2.setInterpolator(new LinearInterpolator());
    set2.setDuration(5000);
    set1.setAnimationListener(mAnimListener);  
    set2.setAnimationListener(mAnimListener); 
    // Starting set1 begins the endless set1/set2 alternation driven by mAnimListener.
    findViewById(R.id.imgLight).startAnimation(set1);
  }
  
  @Override 
  public void onWindowFocusChanged(boolean  hasFocus){  
    super.onWindowFocusChanged(hasFocus);  
    // The flag animates only while the window has focus.
    if(hasFocus){  
      anim.start();  
    }else{  
      anim.stop();  
    }  
  }
  
  /*
   * 动画结束监听
   */
  private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationEnd(Animation animation) {
      // Chains the current house's pulse scale → scale1 → scale2; scale2 has no listener, so the
      // chain stops there.
      if(animation.equals(scale))
        findViewById(imgIDs[iCurTheme]).startAnimation(scale1);
      else if (animation.equals(scale1)) 
        findViewById(imgIDs[iCurTheme]).startAnimation(scale2);
      else if (animation.equals(set1)) 
        findViewById(R.id.imgLight).startAnimation(set2);
      else if (animation.equals(set2)) 
        findViewById(R.id.imgLight).startAnimation(set1);
      
      // A separate if, since houseOut is not part of the chain above. E.g. iMaxTheme 2 gives the
      // little car destination 9. The new house then becomes current, and MSG_REFRESH_UI shows its
      // button and root.
      if(animation.equals(houseOut)){
        sceneView.littleCar.setDesDoc((iMaxTheme+1)*3); // 设置小车的目标位置
        iCurTheme = iMaxTheme;
        mHandler.sendEmptyMessage(MSG_REFRESH_UI);
      }
    }
    public void onAnimationRepeat(Animation animation) {}
    public void onAnimationStart(Animation animation) {}
  };
    
  /*
   * 点击事件处理
   */
  private View.OnClickListener mClick = new View.OnClickListener() {
    public void onClick(View v) {
      // Click sound, played only when music is on and the shared player exists.
      if(app.gMusicOn && ChuCheKuActivity.media != null && ChuCheKuActivity.media[3] != null)
        ChuCheKuActivity.media[3].start(); // 声音
      
      int iTag = (Integer) v.getTag();
      // House buttons carry tags 0..4, and the dialog buttons use BTN_TAG_OK and BTN_TAG_CANCEL,
      // which must stay above them so this check can tell them apart.
      if(iTag < BTN_TAG_OK){
        // A house tap sends the car to its destination and stops the button bobbing. bShowGo is
        // set only in initUI, so after a house-out sequence the new button still opens the dialog.
        if(bCanClick){
          sceneView.littleCar.arriveDestination(); // 小车到达终点
          if(curBtn != null) curBtn.clearAnimation();
          if(bShowGo) mHandler.sendEmptyMessageDelayed(MSG_GOTO_LEVLE, MSG_INTENT_DELAYED); // 进入LevelActivity
          else mHandler.sendEmptyMessage(MSG_SHOW_DIALOG); // 显示对话框
          bCanClick = false;
        }
      }else if(iTag == BTN_TAG_OK){
        // The dialog's OK button goes to GarageActivity with the "garage" flag set and closes this
        // activity.
        Intent intent = new Intent(SceneActivity.this, GarageActivity.class);
        intent.putExtra("garage", true);
        dialog.cancel(); // 取消对话框
        startActivity(intent); // 进入GarageActivity
        finish();
      }else if(iTag == BTN_TAG_CANCEL){
        // The dialog's cancel button returns to LevelActivity for the current theme.
        Intent intentScene = new Intent(SceneActivity.this, LevelActivity.class);
        intentScene.putExtra("theme", iCurTheme); // 当前主题
        startActivity(intentScene); // 进入LevelActivity
        dialog.cancel(); // 取消对话框
        finish();
      }
    }
  };
   
  /*
   * 消息处理,功能:
   * 1.执行动画
   * 2.房子出来
   * 3.去下个关卡
   */
  private Handler mHandler = new Handler(){
    // Runs on the main thread, so view changes here are allowed.
    public void handleMessage(Message msg) {
      // 播放小房子动画
      if(msg.what == MSG_HOUSE_ANIM){
        // Starts the pulse chain on the current house and moves the go button to iCurTheme.
        findViewById(imgIDs[iCurTheme]).startAnimation(scale); 
        refreshBtn();
      }else if(msg.what == MSG_INIT_UI){
        // Moves the button between -10% and +10% of its own height.
        translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,-0.1f,Animation.RELATIVE_TO_SELF,0.1f);
         translate.setDuration(1000);
         translate.setInterpolator(new LinearInterpolator());
         // An INFINITE repeat count with REVERSE makes the button bob up and down continuously, one
         // second per direction.
         translate.setRepeatCount(Animation.INFINITE);
         translate.setRepeatMode(Animation.REVERSE);
         
         // 加载资源动画
         scale = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.scale);
         scale1 = AnimationUtils.loadAnimation(SceneActivity.this,R.anim.scale1);
         // scale, scale1 and houseOut get the listener because their ends trigger the next step;
         // scale2 ends the chain.
         scale.setAnimationListener(mAnimListener);
         scale1.setAnimationListener(mAnimListener);
         scale2 = AnimationUtils.loadAnimation(SceneActivity.this,R.anim.scale2);
         houseOut = AnimationUtils.loadAnimation(SceneActivity.this,R.anim.house_out);
         houseOut.setAnimationListener(mAnimListener);
         
         // 加载房子根的图片
         bmpHouseRoot = new Bitmap[2];
         // Fills both slots, from houserootchr00 and houserootchr01.
         decodeArrBmp(bmpHouseRoot, "houserootchr");
         
         // 加载小汽车和背景图片
         int iRes = getResources().getIdentifier(String.format("carinscene%02d", app.gCurCar), "drawable", getPackageName());
         bmpCarInScene = BitmapFactory.decodeResource(getResources(), iRes);  // 小汽车
         bmpSceneBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_scene);               
       
         // Called last, so translate and the bitmaps are ready before initUI creates SceneCanvas
         // and attaches translate to a button.
         initUI();       
      }else if(msg.what == MSG_HOUSE_OUT){
        // 小房子出来动画
        ImageView img = (ImageView) findViewById(imgIDs[iMaxTheme]);
        img.setVisibility(View.VISIBLE);
        // setAnimation starts houseOut on the next draw; its end is handled in mAnimListener.
        img.setAnimation(houseOut); 
      } else if(msg.what == MSG_REFRESH_UI){
        // 刷新按钮
        refreshBtn();
        // 为新解出的房子添加房子根，并切换当前房子根
        HouseRootSprite root = new HouseRootSprite(sceneView.arrHouseRootX[iMaxTheme],
                                                   sceneView.arrHouseRootY[iMaxTheme],
                                                   1,SceneActivity.this);
        sceneView.arrHouseRoot.add(root);
        sceneView.arrHouseRoot.get(sceneView.mThread.iCurRoot)._iType = 0;
        sceneView.mThread.iCurRoot = iCurTheme;
        iMaxRoot++;
      }else if(msg.what == MSG_GOTO_LEVLE){      
        // 跳转到关卡界面
        Intent intent = new Intent(SceneActivity.this, LevelActivity.class);
        intent.putExtra("theme", iCurTheme);
        startActivity(intent);
        finish();
      }else if(msg.what == MSG_SHOW_DIALOG){
        // 显示对话框
        dialog = new Dialog(SceneActivity.this, R.style.dialog);
        dialog.setContentView(R.layout.dialog);     
        String sRes = String.format("bg_dialog%02d", app.gCurCar);
        int iRes = getResources().getIdentifier(sRes, "drawable", getPackageName());
        dialog.findViewById(R.id.bgDialog).setBackgroundResource(iRes);
        
        // 去车库button
        Button btnYes = ((Button)dialog.findViewById(R.id.btnYse));
        btnYes.setTag(BTN_TAG_OK);
        btnYes.setOnClickListener(mClick);
        
        // 返回关卡button
        Button btnNo = ((Button)dialog.findViewById(R.id.btnNo));
        btnNo.setTag(BTN_TAG_CANCEL);
        btnNo.setOnClickListener(mClick);
        
        dialog.show();
      }
    }
  };
  /**
   * Does the same as initUI's button loop, and also clears the animation on each hidden button, so
   * only the current theme's button shows and bobs.
   */
  private void refreshBtn(){
    int i = 0;
    for(int id:btnIDs){
      Button btn = ((Button)findViewById(id)) ;
      btn.setTag(i);
      if(i == iCurTheme){
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(mClick);
        btn.setAnimation(translate);
        curBtn = btn;
      }else{
        btn.clearAnimation();
        btn.setVisibility(View.GONE);
      }
      i++;
    }
  }
  
  /*
   * 获取ID,加载Bitmap
   */
  private void decodeArrBmp(Bitmap[] arrBmp,String sPrefix){
    // 将图片转为Bitmap
    int iCount = arrBmp.length;
    Resources res = getResources();
    for (int i = 0; i < iCount; i++) {
      String sID = String.format("%s%02d", sPrefix,i);
      int iRes = res.getIdentifier(sID, "drawable", getPackageName());
      arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
    }
  }
  
  /*
   * 暂停音乐
   */
  @Override
  protected void onPause() {
    super.onPause();  
    // Pauses the shared background music only if it is playing.
    if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[8] !=null && ChuCheKuActivity.media[8].isPlaying()) {
      ChuCheKuActivity.media[8].pause(); // 背景音乐
    }
  }
  
  /*
   * 开始音乐
   */
  @Override
  protected void onResume(){
    super.onResume();
    // Restarts the looping background music only when music is enabled and it is not already
    // playing.
    if (app.gMusicOn && ChuCheKuActivity.media != null && ChuCheKuActivity.media[8] !=null && !ChuCheKuActivity.media[8].isPlaying()) {
      ChuCheKuActivity.media[8].start(); // 背景音乐
      ChuCheKuActivity.media[8].setLooping(true);
    }
  }
  
  /*
   * 释放资源
   */
  @Override
  protected void onDestroy() {
    // 回收资源
    if(bmpHouseRoot != null){
      for(Bitmap bmp:bmpHouseRoot){
        if(bmp != null)
          bmp.recycle();
      }
      bmpHouseRoot = null;
    }
    if(bmpSceneBg != null) {
      
      bmpSceneBg.recycle();
      bmpSceneBg = null;
    }
    if(bmpCarInScene != null) {
      
      bmpCarInScene.recycle();
      bmpCarInScene = null;
    }

    System.gc();
    super.onDestroy();
  }
}
