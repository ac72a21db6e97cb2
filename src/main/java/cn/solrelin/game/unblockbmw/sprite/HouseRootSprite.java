/*
 * Places one scene tile at a given pixel position; getSprite picks its bitmap from the activity's
 * bmpHouseRoot array by _iType, which must be a valid index.
 */
package cn.solrelin.game.unblockbmw.sprite;

import android.graphics.Bitmap;

import cn.solrelin.game.unblockbmw.activity.SceneActivity;

public class HouseRootSprite{

	public int _iType = 0;
	public float _fX = 0;
	public float _fY = 0;
	
	private SceneActivity _act;
	
	public HouseRootSprite(float fX, float fY, int iType, SceneActivity act){
		this._fX = fX;
		this._fY = fY;
		this._iType = iType;
		this._act = act;
	}
	
	public Bitmap getSprite(){
		return _act.bmpHouseRoot[_iType];
	}
}
