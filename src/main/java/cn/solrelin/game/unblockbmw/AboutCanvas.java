/*
 * Draws a scrolling about screen on a SurfaceView: two centred text blocks over a background
 * sprite, all shifted vertically by fY. Creating the surface starts an AboutThread that moves fY
 * and calls onDraw each frame, and destroying the surface clears that thread's flag so its loop
 * ends. Touch events go to the same thread, which lets the user drag the text. fY is the shared
 * state that both the frame loop and touch handling write.
 */
package cn.solrelin.game.unblockbmw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.game.unblockbmw.activity.AboutActivity;
import cn.solrelin.game.unblockbmw.sprite.AboutBgSprite;

public class AboutCanvas extends SurfaceView implements SurfaceHolder.Callback {
	
	private Context context;
	private SurfaceHolder holder;
    private AboutThread mThread;  
    
	/**
	 * Vertical offset of the whole scene. It is public because AboutThread decrements and wraps it
	 * every frame and rewrites it while dragging. It starts at the screen height, so the text
	 * begins just below the visible area.
	 */
	public float fY;
	
    private float fDensity;
    
    private StaticLayout layout1;
    private StaticLayout layout2;
    
    private TextPaint textPaint1;
    private TextPaint textPaint2;
    
    private AboutBgSprite bg;
    
    public AboutCanvas(Context context, float d) {
    	super(context);
        this.context = context;
        fDensity = d;
        
        holder = getHolder();
        holder.addCallback(this);
        initGame();
    }
    
    public void initGame() {
    	textPaint1 = new TextPaint();
    	textPaint2 = new TextPaint();
    	int iScreenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    	fY = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    	textPaint1.setColor(0xFF9FD9F6);
    	textPaint1.setTextSize(20 * fDensity);

    	textPaint2.setColor(0xFFFFFFFF);
    	textPaint2.setTextSize(20 * fDensity);
    	
    	// Each layout wraps its string to the full screen width with centred lines and 1.5x line
    	// spacing. Both are drawn from the same origin in onDraw.
    	layout1 = new StaticLayout(context.getString(R.string.about1), textPaint1, iScreenWidth, Layout.Alignment.ALIGN_CENTER, 1.5f,0.0f, false);
    	layout2 = new StaticLayout(context.getString(R.string.about2), textPaint2, iScreenWidth, Layout.Alignment.ALIGN_CENTER, 1.5f,0.0f, false);
    	bg = new AboutBgSprite((AboutActivity)context);
    }
    
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made for each surface creation, because a Java Thread cannot be started
		// again once its loop has ended.
		mThread = new AboutThread(holder, this, fDensity); 
        mThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
        // Only signals the loop to stop and does not wait for the thread to finish.
        if (mThread != null)
        	mThread.setFlag(false);
	}

	protected void onDraw(Canvas canvas){
		// Translating first moves both layouts down by fY. The background sprite is asked for the
		// opposite offset, -fY.
		canvas.translate(0, fY);
		canvas.drawBitmap(bg.getSprite(- fY), bg.matrix, null);
		layout1.draw(canvas);
		layout2.draw(canvas);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Before the surface exists there is no thread, but the event is still reported as
		// consumed.
		if (mThread == null)
			return true;
		else
			return mThread.doOnTouch(event);
    }
}
