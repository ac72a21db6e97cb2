/*
 * Moves a small car along a path of waypoints (docs) whose positions, angles and step counts come
 * from parallel arrays. setDesDoc picks a direction and per-step deltas toward the neighbouring
 * doc. getSprite, called each frame, applies steps at a fixed frame interval and chains segments
 * until the target doc is reached. arriveDestination instead snaps straight to the current target
 * with no animation.
 */
package cn.solrelin.game.unblockbmw.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.solrelin.game.unblockbmw.activity.SceneActivity;

public class LittleCarSprite {
	//旋转中心相对于图片左上角的偏移
	private final float X;
	private final float Y;
	private float _fX;
	private float _fY;
	private float _fDegrees;
	public Matrix matrix;
	
	private int _iCurDoc;
	private int _iDesDoc;

	private float[] _arrDocX;
	private float[] _arrDocY;
	/**
	 * _arrStep[i] is the step count of the segment between doc i and doc i+1, used in either
	 * travel direction.
	 */
	private int[] _arrStep;
	private float[] _arrDocDeg;
	private boolean _bAnimation = false;
	
	//步长
	private int STEP;
	private final int DURATION = 4;
	private int iDuration = 0;
	private int iStep = 0;
	
	private boolean _bFront;
	public float _fSpeedX;
	public float _fSpeedY;
	public float _fSpeedDeg;
	private SceneActivity _act;
	
	public LittleCarSprite(float[] _arrDocX, float[] _arrDocY,float []_arrDocDeg,int []_arrStep,int _iCurDoc,SceneActivity act){
		X = 7 * act.fDensity;
		Y = 11 * act.fDensity;
		this._iCurDoc=this._iDesDoc = _iCurDoc;
		this._arrDocX = _arrDocX;
		this._arrDocY = _arrDocY;
		this._arrStep = _arrStep;
		this._arrDocDeg = _arrDocDeg;
		
		_fX = _arrDocX[this._iCurDoc];
		_fY = _arrDocY[this._iCurDoc];
		_fDegrees = _arrDocDeg[this._iCurDoc];
		matrix = new Matrix();
		//在绘制的时候移动坐标系
		matrix.setTranslate(_fX,_fY);
		matrix.postRotate(_fDegrees, X + _fX,Y + _fY);
		_bAnimation = false;
		_act = act;
	}

	/**
	 * 到指定的doc
	 * @param iDes
	 */
	public void setDesDoc(int iDes){
		// When the target is the current doc, there is no animation; the car simply re-snaps to
		// the stored pose.
		if(iDes == this._iCurDoc){
			this._iCurDoc = this._iDesDoc = iDes;
			arriveDestination();
		}else{
			if(iDes > this._iCurDoc){
				_bFront = true;
				STEP = _arrStep[this._iCurDoc];
				// Deltas are measured from the current drawn position, so a call mid-animation
				// continues from where the car is; e.g. 20 px to go over STEP 10 gives 2 px per
				// step.
				_fSpeedX = (_arrDocX[this._iCurDoc+1] - _fX) / STEP;
				_fSpeedY = (_arrDocY[this._iCurDoc+1] - _fY) / STEP;
				_fSpeedDeg = (_arrDocDeg[this._iCurDoc+1] - _fDegrees) / STEP;
			}else if(iDes < this._iCurDoc){
				_bFront = false;
				STEP = _arrStep[this._iCurDoc - 1];
				_fSpeedX = (_arrDocX[this._iCurDoc - 1] - _fX) / STEP;
				_fSpeedY = (_arrDocY[this._iCurDoc - 1] - _fY) / STEP;
				_fSpeedDeg = (_arrDocDeg[this._iCurDoc - 1] - _fDegrees) / STEP;
			}
			iDuration = 0;
			iStep = 0;
			this._iDesDoc = iDes;
			_bAnimation = true;
		}
	}
	
	public void arriveDestination(){
	
		_bAnimation = false;
		_iCurDoc = _iDesDoc;
		_fX = _arrDocX[_iCurDoc];
		_fY = _arrDocY[_iCurDoc];
		_fDegrees = _arrDocDeg[_iCurDoc];
		matrix.setTranslate(_fX,_fY);
		matrix.postRotate(_fDegrees, X + _fX,Y + _fY);
	}
	
	public Bitmap getSprite(){
		if(_bAnimation){
			// iDuration is reset to 0 and then incremented, so the first step lands on the fifth
			// frame and later steps every fourth frame.
			if(iDuration == DURATION){
				_fX += _fSpeedX;
				_fY += _fSpeedY;
				_fDegrees +=_fSpeedDeg;
				
				matrix.setTranslate(_fX,_fY);
				matrix.postRotate(_fDegrees, X + _fX,Y + _fY);
				
				iDuration = 0;
				iStep++;
				if(iStep == STEP){
					iStep = 0;
					if(_bFront){
						_iCurDoc++;
					}else{
						_iCurDoc--;
					}
					// Snapping to the stored doc values discards drift built up by the float
					// increments.
					_fX = _arrDocX[_iCurDoc];
					_fY = _arrDocY[_iCurDoc];
					_fDegrees = _arrDocDeg[_iCurDoc];
					
					// If the target is not yet reached, STEP and the deltas are recomputed for the
					// next segment in the same direction.
					if(_iCurDoc == _iDesDoc){
						_bAnimation = false;
					}else{
						if(_bFront){
							STEP = _arrStep[_iCurDoc];
							_fSpeedX = (_arrDocX[_iCurDoc+1] - _fX) / STEP;
							_fSpeedY = (_arrDocY[_iCurDoc+1] - _fY) / STEP;
							_fSpeedDeg = (_arrDocDeg[_iCurDoc+1] - _fDegrees) / STEP;
						}else{
							STEP = _arrStep[_iCurDoc - 1];
							_fSpeedX = (_arrDocX[_iCurDoc - 1] - _fX) / STEP;
							_fSpeedY = (_arrDocY[_iCurDoc - 1] - _fY) / STEP;
							_fSpeedDeg = (_arrDocDeg[_iCurDoc - 1] - _fDegrees) / STEP;
						}
					}
				}
			}
			iDuration++;
		}
		return _act.bmpCarInScene;
	}
}
