/*
 * Places a fixed obstacle at one grid cell, converting the cell to pixels once. It always draws
 * the activity's arrBmp[1].
 */
package cn.solrelin.game.unblockbmw.sprite;

import android.graphics.Bitmap;

import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.activity.GameActivity;

public class BarrierSprite {
	public float _fX = 0;
	public float _fY = 0;
	
	private GameActivity _act;
	
	public BarrierSprite(int iX, int iY, GameActivity act){
		// Pixel x is the left margin plus iX grid widths, all scaled by density; the y line
		// mirrors this with the top margin.
		this._fX = ChuCheKuApp.LAYOUT_MARGIN_LEFT * act.fDensity + ChuCheKuApp.WIDTH_GRID * act.fDensity * iX;
		this._fY = ChuCheKuApp.LAYOUT_MARGIN_TOP * act.fDensity + ChuCheKuApp.WIDTH_GRID * act.fDensity * iY;
		this._act = act;
	}
	public Bitmap getSprite(){
		return _act.arrBmp[1];
	}
}
