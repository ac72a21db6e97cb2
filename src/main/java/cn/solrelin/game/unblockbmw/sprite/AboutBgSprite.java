/*
 * Stretches the about screen's end background to fill the display and shifts it vertically. The
 * matrix stays identity until getSprite writes the scale and offset, so call getSprite before
 * drawing with matrix.
 */
package cn.solrelin.game.unblockbmw.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.solrelin.game.unblockbmw.activity.AboutActivity;

//关于的精灵
public class AboutBgSprite {
	private float scaleWidth;
	private float scaleHeight;
	public Matrix matrix;
	private Bitmap bmp;
	
	/**
	 * 构造方法
	 * @param act AboutActivity的引用
	 */
	public AboutBgSprite(AboutActivity act){
		this.bmp = act.bmpBgEnd;
		matrix = new Matrix();
		//得到背景图片的宽和高
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		int phoneWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		int phoneHeigth = act.getWindowManager().getDefaultDisplay().getHeight();
		//根据背景图片的尺寸和手机的尺寸计算出适合手机的缩放比例
		scaleWidth = (float) phoneWidth / w;
		scaleHeight = (float) phoneHeigth / h;
	}

	/**
	 * setScale replaces the earlier matrix, so each call rebuilds scale then shift. The shift is
	 * in screen pixels, not scaled ones. E.g. a 480x800 display over a 240x400 image gives scale
	 * 2,2, then fY moves it down.
	 */
	public Bitmap getSprite(float fY){
		//按照指定的比例缩放矩阵
		matrix.setScale(scaleWidth,scaleHeight);
		//在绘制的时候移动坐标系
		matrix.postTranslate(0,fY);
		return bmp;
	}
}
