/*
 * Shows the about or ending screen. onCreate reads the display density, decodes the end background
 * into the public bmpBgEnd and sets an AboutCanvas built with this activity as the content. Track
 * 2 of the shared ChuCheKuActivity.media array is paused in onPause and, if music is on, restarted
 * in a loop in onResume. The end background is recycled in onDestroy.
 */
package cn.solrelin.game.unblockbmw.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.solrelin.game.unblockbmw.AboutCanvas;
import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.R;

public class AboutActivity extends Activity{
	private float fDensity;
	private ChuCheKuApp app;
	
	public Bitmap bmpBg;
	public Bitmap bmpBgEnd;   //结尾的背景图
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics dm = new DisplayMetrics();
        // The density is passed to AboutCanvas so it can scale its drawing to the screen.
        getWindowManager().getDefaultDisplay().getMetrics(dm);   //得到密度 

        fDensity = dm.density;
        
        app = (ChuCheKuApp) this.getApplicationContext();
        
        // Decoded before the view is built, so bmpBgEnd is already set when AboutCanvas receives
        // this activity.
        bmpBgEnd = BitmapFactory.decodeResource(getResources(), R.drawable.bg_end);
        
        setContentView(new AboutCanvas(this, fDensity));
        
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The shared track is paused when this screen leaves the foreground, so it does not keep
		// playing behind other screens.
		if(ChuCheKuActivity.media != null && ChuCheKuActivity.media[2].isPlaying()){
			ChuCheKuActivity.media[2].pause();
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The track starts only if music is enabled and it is not already playing, and it is set
		// to loop.
		if(app.gMusicOn &&
        		ChuCheKuActivity.media != null && !ChuCheKuActivity.media[2].isPlaying()){
    		ChuCheKuActivity.media[2].start();
    		ChuCheKuActivity.media[2].setLooping(true);
    	}
	}
	
	@Override
    protected void onDestroy() {
    	            
        super.onDestroy(); 
        // Recycling frees the pixel memory, and the bitmap can't be drawn after this.
        if(bmpBgEnd != null){
        	bmpBgEnd.recycle();
        }
        
    }      
	
	
}
