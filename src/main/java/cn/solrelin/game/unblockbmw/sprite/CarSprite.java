/*
 * Models one vehicle on the puzzle grid. The constructor maps a type code to length, axis and
 * pixel size. getSprite, called per frame, advances whichever animation the caller set through
 * _iAnimation and _fDestination, then rebuilds _matrix for drawing. The rotate animation is a
 * three-stage exit tracked in iState that ends by posting MSG_FINISH_GAME to the handler.
 */
package cn.solrelin.game.unblockbmw.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.GameCanvas;
import cn.solrelin.game.unblockbmw.activity.GameActivity;

/**
 * 代表车辆
 * 每个索引是36*36的
 *
 */
public class CarSprite {
	public int _iID=0;
	public int _iY;
	public int _iX;
	public float _fY;
	public float _fX;
	public float _fWidth;
	public float _fHight;
	//方向（0代表横向，1代表纵向）
	public int _iDirection;
	public int _iLength;
	private int _iType;
	private final int DURATION = 50;
	private int _iDuration = 0;
	
	/**
	 * The caller sets this to start a slide or the exit; getSprite resets it to CAR_ANIM_STOP when
	 * the movement ends.
	 */
	public int _iAnimation = GameCanvas.CAR_ANIM_STOP;
	/**
	 * Target pixel coordinate on one axis: x for horizontal slides and exit stage 0, y for
	 * vertical slides.
	 */
	public float _fDestination;

	private int iState = 0;
	
	//旋转角度
	private float _fDegrees;
	private GameActivity _act;
	private Handler _mHandler;

	//矩阵
	public Matrix _matrix;
	/**
	 * 构造方法
	 * @param iType车辆的类型
	 * @param iID车辆的id
	 * @param handler用于与UI线程进行通信
	 */
	public CarSprite(int iX, int iY, int iType, int iID, Handler handler, GameActivity act){
		this._iID = iID;
		this._iY = iY;
		
		this._iType = iType;
		this._mHandler = handler;
		this._act = act;
		// Horizontal types shift _iX left by length minus one, so the given iX is the car's
		// rightmost cell; e.g. type 2 with iX 5 covers cells 3 to 5. Any type outside 0 to 4
		// leaves size, axis, length and _iX at their defaults.
		switch(iType){
		case 0:
			this._iX = iX - 1;
			this._fWidth = 72 * act.fDensity;
			this._fHight = 36 * act.fDensity;
			this._iDirection = ChuCheKuApp.CAR_DIRECTION_X;
			this._iLength = 2;
			break;
		case 1:
			this._iX = iX - 1;
			this._fWidth = 72 * act.fDensity ;
			this._fHight = 36 * act.fDensity;
			this._iDirection = ChuCheKuApp.CAR_DIRECTION_X;
			this._iLength = 2;
			break;
		case 2:
			this._iX = iX - 2;
			this._fWidth = 108 * act.fDensity;
			this._fHight = 36 * act.fDensity;
			this._iDirection = ChuCheKuApp.CAR_DIRECTION_X;
			this._iLength = 3;
			break;
		case 3:
			this._iX = iX;
			this._fWidth = 36 * act.fDensity;
			this._fHight = 72 * act.fDensity;
			this._iDirection = ChuCheKuApp.CAR_DIRECTION_Y;
			this._iLength = 2;
			break;
		case 4:
			this._iX = iX;
			this._fWidth = 36 * act.fDensity;
			this._fHight = 108 * act.fDensity;
			this._iDirection = ChuCheKuApp.CAR_DIRECTION_Y;
			this._iLength = 3;
			break;
		}
	
		this._fX = ChuCheKuApp.LAYOUT_MARGIN_LEFT * act.fDensity + ChuCheKuApp.WIDTH_GRID * act.fDensity * _iX;
		this._fY = ChuCheKuApp.LAYOUT_MARGIN_TOP * act.fDensity + ChuCheKuApp.WIDTH_GRID * act.fDensity * _iY;
		_matrix = new Matrix();
		_matrix.setTranslate(_fX, _fY);
	}
	
	/**
	 * 得到绘制的图片
	 * 
	 */
	public Bitmap getSprite(){
		// Called once per frame; CAR_ANIM_TRANSLATE slides 5 dp per frame toward _fDestination along
		// the car's axis, snapping onto it to avoid overshoot.
		if(_iAnimation == GameCanvas.CAR_ANIM_TRANSLATE){
			if(_iDirection==ChuCheKuApp.CAR_DIRECTION_X){
				if(_fX > _fDestination){
					_fX -= 5 * _act.fDensity;
					if(_fX <= _fDestination){
						_fX = _fDestination;
						_iAnimation = GameCanvas.CAR_ANIM_STOP;
					}
				}else if(_fX < _fDestination){
					_fX += 5 * _act.fDensity;
					if(_fX >= _fDestination){
						_fX = _fDestination;
						_iAnimation = GameCanvas.CAR_ANIM_STOP;
					}
				}
			}else{
				if(_fY > _fDestination){
					_fY -= 5 * _act.fDensity;
					if(_fY <= _fDestination){
						_fY = _fDestination;
						_iAnimation = GameCanvas.CAR_ANIM_STOP;
					}
				}else if(_fY < _fDestination){
					_fY += 5 * _act.fDensity;
					if(_fY >= _fDestination){
						_fY = _fDestination;
						_iAnimation = GameCanvas.CAR_ANIM_STOP;
					}
				}
			}
			_matrix.setTranslate(_fX, _fY);
		}else if(_iAnimation==GameCanvas.CAR_ANIM_ROTATE){
			// Stage 0 counts up to DURATION (50) frames, then _iDuration stays at 50, so the slide
			// branch runs on every later frame, moving right 5 dp per frame until x reaches
			// _fDestination.
			if(iState == 0){
				if(_iDuration < DURATION){
					_iDuration += 1;
				}else if(_iDuration == DURATION){
					_fX += 5 * _act.fDensity;
					if(_fX >= _fDestination){
						_fX = _fDestination;
						iState = 1;
					}
				}
				_matrix.setTranslate(_fX, _fY);
			}else if(iState == 1){
				// Stage 1 turns 5 degrees per frame about the car's top-left corner while drifting
				// right; from the initial 0 degrees, reaching -90 takes 18 frames.
				_fDegrees -= 5;
				_fX += 3 * _act.fDensity;
				if(_fDegrees <= -90f){
					_fDegrees = -90f;
					iState = 2;
				}
				_matrix.setTranslate(_fX, _fY);
				_matrix.postRotate(_fDegrees, _fX, _fY);
			}else{
				// Stage 2 drives upward at a fixed -90 degrees until y reaches 0, then stops and
				// notifies the UI thread once.
				_fY -= 5 * _act.fDensity;
				if(_fY <= 0f){
					_fY = 0f;
					_iAnimation = GameCanvas.CAR_ANIM_STOP;
					_mHandler.sendEmptyMessage(GameActivity.MSG_FINISH_GAME);
				}
				_matrix.setTranslate(_fX, _fY);
				_matrix.postRotate(-90, _fX, _fY);
			}
		}
        // Type 0 draws arrBmp[2]; types 1 to 4 index bmpCar from 0.
        return _iType==0?_act.arrBmp[2]:_act.bmpCar[_iType-1];
	}
}
