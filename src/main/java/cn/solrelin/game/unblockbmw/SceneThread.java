/*
 * Runs the scene's drawing loop and handles taps on its houses. run() keeps locking the
 * SurfaceHolder's canvas, has sceneCanvas draw into it and posts it, sleeping so a frame takes at
 * least about 30 ms, until setFlag(false) clears bThreadFlag. doOnTouch hit-tests a touch-down
 * against each house from index 0 through iMaxRoot. For the first match it sends littleCar toward
 * that house, marks that house as selected and stores its index in both iCurRoot and the
 * activity's iCurTheme. It then asks the scene's handler to play the house animation.
 */
package cn.solrelin.game.unblockbmw;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;
import cn.solrelin.game.unblockbmw.activity.SceneActivity;
import cn.solrelin.game.unblockbmw.sprite.HouseRootSprite;

/**
 * 场景绘制线程,可以改变场景
 */
public class SceneThread extends Thread {
	private SurfaceHolder mHolder;
	private SceneCanvas sceneCanvas;
	/**
	 * Volatile, so a setFlag call from another thread is seen by the running loop on its next
	 * check.
	 */
	private volatile boolean bThreadFlag;

	private float SPACE;
	private float WIDTH;
	private float HEIGHT;
	/**
	 * Starts from the activity's current theme, so the house that is already selected matches the
	 * theme in use.
	 */
	public int iCurRoot;
	
	private float fTouchX;
	private float fTouchY;
	
	public SceneThread(SurfaceHolder surfaceHolder, SceneCanvas sceneCanvas,float fDensity) {
		this.mHolder = surfaceHolder;
		this.sceneCanvas = sceneCanvas;
		bThreadFlag = true;
		iCurRoot = sceneCanvas.act.iCurTheme;
		// Hit-box sizes are given in dp and scaled by density; at density 2 this gives SPACE 10,
		// WIDTH 118 and HEIGHT 70 pixels.
		this.SPACE = 5 * fDensity;
		this.WIDTH = 59 * fDensity;
		this.HEIGHT = 35 * fDensity;
	}

	public void run() {
		Canvas c = null;
		while (bThreadFlag) {
			try {
				c = mHolder.lockCanvas(null);
				//开始时间
				long lStartTime = System.currentTimeMillis();
				
				this.sceneCanvas.onDraw(c);
				
				//结束时间
				long lEndTime = System.currentTimeMillis();
				//所花时间
				int iLastTime = (int)(lEndTime - lStartTime);
				
                // Caps the frame rate: a draw that takes 12 ms is followed by an 18 ms sleep, and
                // a draw of 30 ms or more gets no sleep.
                if(iLastTime < 30){
                	Thread.sleep(30 - iLastTime);
                }
                
			} catch (Exception e) {
				// Any failure, such as a null canvas or an interrupted sleep, is printed and the
				// loop goes on to the next frame.
				e.printStackTrace();
			} finally {
				// Posting in finally releases the locked canvas even when drawing throws.
				if (c != null)
					mHolder.unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * 设置线程状态
	 */
	public void setFlag(boolean bFlag) {
		// Passing false ends run() after the frame in progress.
		this.bThreadFlag = bFlag;
	}
	
	/**
	 * 点击房屋时,小汽车开向该处并切换主题
	 * */
	public boolean doOnTouch(MotionEvent event) {
		synchronized (mHolder) {
			fTouchX = event.getX();
			fTouchY = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				// The bound is inclusive, so houses 0 through iMaxRoot are tested, and the break
				// below means the first matching house wins.
				for (int i = 0; i < sceneCanvas.act.iMaxRoot + 1; i++) {
					// The box reaches SPACE left of and above the house origin, WIDTH to the right
					// and HEIGHT down; for a house at x=100 with SPACE 10 and WIDTH 118, a touch
					// at x from 90 to 218 (exclusive) passes.
					if (fTouchX > sceneCanvas.arrHouseRootX[i] - SPACE
							&& fTouchX < sceneCanvas.arrHouseRootX[i] + WIDTH
							&& fTouchY > sceneCanvas.arrHouseRootY[i] - SPACE
							&& fTouchY < sceneCanvas.arrHouseRootY[i] + HEIGHT){
						Log.v("qq", "i=" + i);
						//按键音乐
						if(sceneCanvas.act.app.gMusicOn &&
	            				ChuCheKuActivity.media != null && ChuCheKuActivity.media[3] != null){
	            	    	ChuCheKuActivity.media[3].start(); 
	            	    }
						
						// For another house the car heads to point (i+1)*3, so house 2 gives 9;
						// tapping the current house makes the car arrive at once.
						if (i != iCurRoot){
							sceneCanvas.littleCar.setDesDoc((i + 1) * 3);
						}else{
							sceneCanvas.littleCar.arriveDestination();
						}
						int j = 0;
						// j tracks the index, so only the tapped house gets type 1 and the others
						// are reset to 0.
						for(HouseRootSprite houseRoot : sceneCanvas.arrHouseRoot){
							if(j == i){
								houseRoot._iType = 1;
							}else{
								houseRoot._iType = 0;
							}
							j++;
						}
						iCurRoot = i;
						//更改theme
						sceneCanvas.act.iCurTheme = i;
						sceneCanvas.mHandler.sendEmptyMessage(SceneActivity.MSG_HOUSE_ANIM);
						break;
					}
				}
				// Every event is reported as consumed, whether or not a house was hit.
				return true;
			}
		}
		return true;
	}
}
