package cn.solrelin.game.unblockbmw.sprite;

import android.graphics.Bitmap;

import cn.solrelin.game.unblockbmw.activity.GameActivity;

public class BarrierSprite {
	public float _fX = 0;
	public float _fY = 0;
	
	private GameActivity _act;
	
	public BarrierSprite(int iX, int iY, GameActivity act){
		// Grid origin is 75 by 50 dp, cells are 36 dp; for example iX 2 at density 1.5 gives 112.5
		// + 108 = 220.5 px.
		this._fX = 75 * act.fDensity + 36 * act.fDensity * iX;
		this._fY = 50 * act.fDensity + 36 * act.fDensity  * iY;
		this._act = act;
	}
	public Bitmap getSprite(){
		return _act.arrBmp[1];
	}
}
