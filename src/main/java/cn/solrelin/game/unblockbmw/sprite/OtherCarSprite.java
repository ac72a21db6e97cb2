/*
 * A car that starts at the screen's bottom edge and rises 5 dp each time getSprite is called, so
 * the caller's draw rate sets its speed.
 */
package cn.solrelin.game.unblockbmw.sprite;

import android.graphics.Bitmap;

import cn.solrelin.game.unblockbmw.activity.GameActivity;

/**
 * 其它车辆
 *
 */
public class OtherCarSprite {
	
	public float _fY = 0;
	private float _fDensity = 0;
	private GameActivity _act;
	
	private int _iType;
	
	public OtherCarSprite(GameActivity act, int iType, float fDensity, int iScreenHeight){
		this._fY = iScreenHeight;
		this._act = act;
		this._iType = iType;
		this._fDensity = fDensity;
	}
	public Bitmap getSprite(){
		_fY -= 5 * _fDensity;
		return _act.arrOtherCar[_iType];
	}
}
