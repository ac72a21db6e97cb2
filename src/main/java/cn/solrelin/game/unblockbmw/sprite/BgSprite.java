/*
 * Wraps a background bitmap with a matrix that stretches it to the display. The scale is applied
 * once here, and getSprite leaves the matrix untouched.
 */
package cn.solrelin.game.unblockbmw.sprite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BgSprite {
	private Bitmap bmp;
	public Matrix matrix;
	public BgSprite(Bitmap bmp, Activity act){
		this.bmp = bmp;
		matrix = new Matrix();
		//得到背景图片的宽和高
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int phoneWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		int phoneHeigth = act.getWindowManager().getDefaultDisplay().getHeight();
		
		//根据背景图片的尺寸和手机的尺寸计算出适合手机的缩放比例
		float scaleWidth = (float) phoneWidth / w;
		
		float scaleHeight = (float) phoneHeigth / h;
		// postScale on a fresh identity matrix acts as setScale. Width and height scale
		// separately, so the image's aspect ratio is not kept.
		matrix.postScale(scaleWidth, scaleHeight);
	}
	public Bitmap getSprite(){
		return bmp;
	}
}
