/*
 * Runs the about screen's frame loop. Each pass locks the surface canvas, scrolls AboutCanvas.fY
 * up by one density-scaled pixel while auto-scroll is on, wraps it into range, draws and posts the
 * canvas, aiming for about 20 frames per second. doOnTouch runs on the UI thread: it pauses
 * auto-scroll on touch down, drags fY with the finger and resumes on release. The loop repeats
 * until setFlag(false) is called.
 */
package cn.solrelin.game.unblockbmw;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class AboutThread extends Thread {	
	private SurfaceHolder mHolder;
	private AboutCanvas aboutCanvas;
	/**
	 * Volatile so that a setFlag(false) from the UI thread is seen by the loop.
	 */
	private volatile boolean bThreadFlag;
	private boolean bAnimation;
	private float fDensity;
    private float fDownY;
	
	public AboutThread(SurfaceHolder holder, AboutCanvas aboutCanvas, float fDensity) {
		this.mHolder = holder;
		this.aboutCanvas = aboutCanvas;
		this.bThreadFlag = true;
		this.bAnimation = true;
		this.fDensity = fDensity;
	}
 
    @Override
	public void run() {
		Canvas c;
		while (bThreadFlag) {
            c = null;
            try {
                c = mHolder.lockCanvas(null);
                long lBeforeDraw = System.currentTimeMillis();
				if(bAnimation)
					aboutCanvas.fY -= 1 * fDensity;
				// With density 1, once fY falls below -645 it jumps to 320, and dragging past 340
				// sends it to -625. Each reset value lies inside the other bound, so a wrap never
				// triggers the opposite wrap on the next frame.
				if (aboutCanvas.fY < - 645 * fDensity)
					aboutCanvas.fY = 320 * fDensity;
				else if(aboutCanvas.fY > 340 * fDensity)
					aboutCanvas.fY = - 625 * fDensity;
                aboutCanvas.onDraw(c);
                long lAfterDraw = System.currentTimeMillis();
                int iDuration = (int) (lAfterDraw - lBeforeDraw);
                // Sleeps for the rest of a 50 ms frame; a frame that already took 50 ms or more
                // gets no sleep.
                if (iDuration < 50)
                	Thread.sleep(50 - iDuration);
                                    
            } catch (Exception e) {
            	// Any failure in a frame, including a null canvas from lockCanvas, is logged and
            	// the loop continues.
            	e.printStackTrace();
            } finally {
                // Posts only a canvas that was actually locked.
                if (c != null) {
                	mHolder.unlockCanvasAndPost(c);
                }
            }
        }
	}
    
	public void setFlag(boolean bFlag) {
		bThreadFlag = bFlag;
	}
	
	public boolean doOnTouch(MotionEvent event) {
		synchronized (mHolder) {
	    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
	    		// Keeps the finger's offset from fY so the text stays under the finger. Touching
	    		// at y=400 when fY=100 gives fDownY=300, and moving to y=450 then sets fY=150.
	    		fDownY = event.getY() - aboutCanvas.fY;
	    		bAnimation = false;
	    	} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
	    		aboutCanvas.fY =event.getY() - fDownY;
	    	} else if(event.getAction() == MotionEvent.ACTION_UP) {
	    		bAnimation = true;
	    	}
			return true; 
		}
	}
}
