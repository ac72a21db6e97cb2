/*
 * Renders a scene on a SurfaceView: a background, up to five numbered house-root sprites and a
 * little car sprite drawn through its transform matrix. The constructor sets up the label paint,
 * then initGame builds the root sprites and the car's path from fixed, density-scaled tables. Each
 * surface creation starts a SceneThread bound to this view, and surface destruction clears that
 * thread's run flag. Touch events go to the current thread.
 */
package cn.solrelin.game.unblockbmw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.game.unblockbmw.activity.SceneActivity;
import cn.solrelin.game.unblockbmw.sprite.HouseRootSprite;
import cn.solrelin.game.unblockbmw.sprite.LittleCarSprite;

import java.util.concurrent.CopyOnWriteArrayList;

public class SceneCanvas extends SurfaceView implements
		SurfaceHolder.Callback
{
	//VARIABLES
	public SceneThread mThread = null;
	private SurfaceHolder holder;
	public SceneActivity act;	
	private Paint paint;
	private float fNumber = 0f;
	
	//SPRITES
	public float[] arrHouseRootX;
	public float[] arrHouseRootY;
	public CopyOnWriteArrayList<HouseRootSprite> arrHouseRoot;
	public LittleCarSprite littleCar;
	
	//CONSTRUCTOR
	public SceneCanvas(Context context, Handler handler)
	{
		super(context);
		
		holder = getHolder();
		holder.addCallback(this);		
		// The handler must be stored before initGame runs, because initGame may send MSG_HOUSE_OUT
		// through it.
		mHandler = handler;
		
		act = (SceneActivity) context;		
		paint = new Paint();
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "ClockworkOrange.ttf");
		paint.setTypeface(tf);   			
		paint.setTextSize(20f*act.fDensity);
		// Matches the text size and offsets each label one text size inside its root's top-left
		// corner.
		fNumber = 20f*act.fDensity;
		paint.setColor(context.getResources().getColor(R.color.blue));
		
		initGame();
	}

	//METHODS
	public void initGame()
	{
		// Positions are scaled by act.fDensity, and each index pairs an X here with the Y at the
		// same index below.
		arrHouseRootX = new float[] {
				134*act.fDensity,
				15*act.fDensity,
				145*act.fDensity,
				
				417*act.fDensity,
				287*act.fDensity
		};
		arrHouseRootY = new float[] {
				215*act.fDensity,
				130*act.fDensity,
				55*act.fDensity,

				210*act.fDensity,
				290*act.fDensity
		};
		
		// arrDocX, arrDocY and arrDocDeg are read together by index, giving a point and an angle
		// in degrees.
		float[] arrDocX = {
				0,0,0,//0
				165*act.fDensity,114*act.fDensity,90*act.fDensity,//1
				40*act.fDensity,60*act.fDensity,110*act.fDensity,155*act.fDensity,//2
				
				200*act.fDensity,//3
				384*act.fDensity,420*act.fDensity,410*act.fDensity,364*act.fDensity,322*act.fDensity//4	
		};
		float[] arrDocY = {
				0,0,0,//0	
				222*act.fDensity,190*act.fDensity,175*act.fDensity,//1
				145*act.fDensity,120*act.fDensity,90*act.fDensity,60*act.fDensity,//2
				
				76*act.fDensity,//3
				182*act.fDensity,205*act.fDensity,232*act.fDensity,257*act.fDensity,285*act.fDensity//4
		};
		float[] arrDocDeg = {
				0,0,0,//0
				-148,-148,-148,//1
				-70,-30,-30,-5,//2
				
				30,//3
				30,70,150,150,150//4
		};		
		int[] arrStep = {
				0,0,0,//0
				3,2,4,//1
				4,3,4,4,//2
				
				10,//3
				4,3,4,3//4
		};
		
		arrHouseRoot = new CopyOnWriteArrayList<HouseRootSprite>();
		int i=0;
		// Root i is flagged 1 only when it equals act.iCurTheme, otherwise 0.
		for (float fHouseRootX : arrHouseRootX)
		{
			HouseRootSprite root = new HouseRootSprite(
					fHouseRootX, arrHouseRootY[i],
					i==act.iCurTheme?1:0, act);		
					
			arrHouseRoot.add(root);
			i++;
			// Only the first iMaxRoot+1 roots are built; with iMaxRoot 2 the loop stops once i
			// reaches 3.
			if (i==act.iMaxRoot+1)
				break;
		}	
		// MSG_HOUSE_OUT is sent only while gAnimation is ANIM_LEVEL. The flag is then cleared and
		// saved, so the animation plays once across launches.
		if (act.app.gAnimation==ChuCheKuApp.ANIM_LEVEL)
		{			
			//PLAY THE ANIMATION ONCE
			mHandler.sendEmptyMessage(SceneActivity.MSG_HOUSE_OUT);		
			act.app.gAnimation = ChuCheKuApp.ANIM_NO;
			act.app.save();
		}
		
		// With iCurTheme 1 the car gets (1+1)*3 = 6.
		littleCar = new LittleCarSprite(arrDocX, arrDocY, arrDocDeg, arrStep,
				(act.iCurTheme+1)*3, act);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A fresh thread is created on every surface creation.
		mThread = new SceneThread(holder, this, act.fDensity);
		mThread.start();		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mThread != null)
		{
			mThread.setFlag(false);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		//BG
		canvas.drawBitmap(act.bmpSceneBg, 0, 0, null);
		
		//ROOT
		int i=1;
		// Labels start at 1, so the root at index 0 shows "1".
		for (HouseRootSprite root : arrHouseRoot)
		{
			canvas.drawBitmap(root.getSprite(), root._fX, root._fY, null);	
			canvas.drawText(""+i, root._fX+fNumber, root._fY+fNumber, paint);
			i++;
		}
		
		//LITTLE CAR
		canvas.drawBitmap(littleCar.getSprite(), littleCar.matrix, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{	
		// Touches before the surface exists are consumed without action.
		if (mThread==null) return true;
		else return mThread.doOnTouch(event);
	}
	
	
	//MESSAGE
	public Handler mHandler;
}
