/*
 * Loads one puzzle level onto a 7x7 board and renders it on a SurfaceView: player cars, fixed
 * barriers, and decorative traffic cars that pass by at random intervals. initGame parses the
 * level string for the current theme and level, builds the sprites and records every occupied cell
 * in arrStop. undo reverts the latest move by rewriting those cells and letting the car animate
 * back. A GameThread started on surface creation calls onDraw and handles touches, and UI updates
 * are posted through the activity's Handler.
 */
package cn.solrelin.game.unblockbmw;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.game.unblockbmw.activity.GameActivity;
import cn.solrelin.game.unblockbmw.dataitem.UndoItem;
import cn.solrelin.game.unblockbmw.sprite.BarrierSprite;
import cn.solrelin.game.unblockbmw.sprite.CarSprite;
import cn.solrelin.game.unblockbmw.sprite.OtherCarSprite;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCanvas extends SurfaceView implements SurfaceHolder.Callback{

	public static final int CAR_ANIM_STOP = 0;	
	public static final int CAR_ANIM_TRANSLATE = 1;	
	public static final int CAR_ANIM_ROTATE = 2;	
	
	private SurfaceHolder holder = getHolder();
    private GameThread mThread;
    
    private CopyOnWriteArrayList<OtherCarSprite> arrOtherCar;
    public CopyOnWriteArrayList<CarSprite> arrCar;
    private ArrayList<BarrierSprite> arrBarrier;
    Handler mHandler;
    public GameActivity act;
    
    private int iScreenHeight;
    
    public int[] arrMap;
    /**
     * Cell indices covered by cars and barriers, with one entry per covered cell. Removing with
     * Integer.valueOf deletes one matching value, not the element at that position.
     */
    public ArrayList<Integer> arrStop;
    
    public ArrayList<UndoItem> arrUndo;
    
    public int iStep;
    public int iTargetCar;
    
	public boolean bPass;
	public int iBestStep;
	
	private int iStreet;
	
	private Random random;
	
	private int iDistance;
	private int iDuration;
	
    public String[] arrBest;
    

	public GameCanvas(Context context, Handler handler) {
		super(context);
		holder.addCallback(this);
		mHandler = handler;
		act = (GameActivity) context;
        iScreenHeight = act.getWindowManager().getDefaultDisplay().getHeight();
		initGame();
	}
	
	public void initGame(){
        arrCar = new CopyOnWriteArrayList<CarSprite>();
        arrBarrier = new ArrayList<BarrierSprite>();

        arrUndo = new ArrayList<UndoItem>();
        arrMap = new int[ChuCheKuApp.NUM_X * ChuCheKuApp.NUM_Y];
    	arrStop = new ArrayList<Integer>();
        arrOtherCar = new CopyOnWriteArrayList<OtherCarSprite>();
        random = new Random();
		bPass = false;
		iTargetCar = -1;
		iStep = 0;
		iDuration = 0;
		// Frames until the next traffic car: one of 20, 30, ..., 110.
		iDistance = random.nextInt(10) * 10 + 20;
		// Picks a street index from 0 to 26 that differs from the previous one. A repeat is moved
		// by one, so 5 again becomes 6 and 26 again becomes 25.
		int iTempStreet = iStreet;
		Random rmd = new Random();
		iStreet = rmd.nextInt(27); 
		if (iStreet == iTempStreet) {
			if (iStreet < 26)
				iStreet++;
			else 
				iStreet--;
		}
		
    	arrBest = act.app.gBest.split(",");
    	// If the best list has no entry for this slot, one "0," entry is appended and saved, and
    	// the best step is taken as 0.
    	try {
			iBestStep = Integer.valueOf(arrBest[(act.app.gCurTheme) * ChuCheKuApp.TOTAL_LEVEL + act.app.gCurLevel]);
		} catch (Exception e) {
			act.app.gBest = act.app.gBest + "0,";
			arrBest = act.app.gBest.split(",");
			act.app.save();
			iBestStep = 0;
		}
    	
    	// The resource name uses two-digit numbers; theme 1, level 5 gives data_theme_01_05.
    	String sID = String.format("%s%s%02d%s%02d", "data_theme", "_", act.app.gCurTheme, "_", act.app.gCurLevel);
    	int iRes = act.getResources().getIdentifier(sID,"string", act.getPackageName());   
    	String sMap = act.getString(iRes);
    	
		// The level string holds two comma lists separated by '|': object types and 1-based cell
		// positions, paired by index. Position 9 becomes index 8, which is x=1, y=1.
		String[] arrString = sMap.split("\\|");
		String[] arrType = arrString[0].split(",");
		String[] arrPosition = arrString[1].split(",");
		int iTempID = 0;
		int j = 0;
		for (String sType : arrType) {
			int iType = Integer.valueOf(sType);
			int iPosition = Integer.valueOf(arrPosition[j]) - 1;
			
			int iX = iPosition % ChuCheKuApp.NUM_X;
			int iY = iPosition / ChuCheKuApp.NUM_X;
			arrStop.add(iPosition);
			// Types 0 to 4 are cars and get consecutive IDs equal to their index in arrCar, which
			// undo relies on. Any other type is a barrier that covers one cell.
			if(iType < 5){
				CarSprite car = new CarSprite(iX, iY, iType, iTempID, mHandler, act);
				arrCar.add(car);
			
				if (iType == 0) {
					iTargetCar = iTempID;
					arrStop.add(iPosition - 1);
				}
				// Types 0 and 1 also cover the cell to the left, and type 2 covers two cells to
				// the left, so a horizontal car's position is its right end.
				if(iType == 1) {
					arrStop.add(iPosition - 1);
				} else if(iType == 2) {
					arrStop.add(iPosition - 1);
					arrStop.add(iPosition - 2);
				} else if(iType == 3) {
					arrStop.add(iPosition + 7);
				} else if(iType == 4) {
					arrStop.add(iPosition + 7);
					arrStop.add(iPosition + 14);
				}
				iTempID ++;
			} else {
				BarrierSprite barrier = new BarrierSprite(iX, iY, act);
				arrBarrier.add(barrier);
			}
			j++;
		}
    	// MSG_REFRESH_UI is sent after loading and after each undo.
    	mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
	}
	
	public void undo() {
		// Does nothing once the level is passed or when the history is empty.
		if (!bPass && arrUndo != null && arrUndo.size() > 0) {
			UndoItem undo = arrUndo.get(arrUndo.size() - 1);
			CarSprite undoCar = arrCar.get(undo.getId());
			// The sprite only receives a target and translate mode and animates there itself,
			// while its grid cells change at once.
			undoCar._iAnimation = CAR_ANIM_TRANSLATE;
			undoCar._fDestination = undo.getDestination();
			// Frees the car's old cells and claims new ones along its axis. A horizontal length-2
			// car in row 3 moved back to x=2 claims cells 23 and 24.
			if(undoCar._iDirection == ChuCheKuApp.CAR_DIRECTION_X){
				for(int i = 0; i < undoCar._iLength; i++)
					arrStop.remove(Integer.valueOf(undoCar._iY * ChuCheKuApp.NUM_X + undoCar._iX + i));
				undoCar._iX = undo.getPosition();
				for(int i = 0; i < undoCar._iLength; i++)
					arrStop.add(undoCar._iY * ChuCheKuApp.NUM_X + undoCar._iX + i);
			} else {
				for(int i = 0; i < undoCar._iLength; i++)
					arrStop.remove(Integer.valueOf((undoCar._iY + i) * ChuCheKuApp.NUM_X + undoCar._iX));
				undoCar._iY = undo.getPosition();
				for(int i = 0; i < undoCar._iLength; i++)
					arrStop.add((undoCar._iY + i) * ChuCheKuApp.NUM_X + undoCar._iX);
			}
			arrUndo.remove(undo);
			iStep--;
			mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new GameThread(holder, this,act.fDensity);
        mThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
        if (mThread != null){
        	mThread.setFlag(false);
        }
	}
	
	protected void onDraw(Canvas canvas){
		if(!bPass){
			// While the level is unpassed, a traffic car spawns every iDistance frames, and then a
			// new gap is drawn.
			if(iDuration == iDistance) {
				OtherCarSprite otherCar = new OtherCarSprite(act, random.nextInt(5),act.fDensity, iScreenHeight);
				arrOtherCar.add(otherCar);
				iDuration = 0;
				iDistance = random.nextInt(10) * 10 + 20;
			}
			iDuration ++;
		}
        // Draw order is background, cars, barriers, then traffic on top.
        canvas.drawBitmap(act.arrBmp[0], 0, 0, null);
		for(CarSprite car:arrCar){
			canvas.drawBitmap(car.getSprite(), car._matrix, null);
		}
		for(BarrierSprite barrier : arrBarrier){
			canvas.drawBitmap(barrier.getSprite(), barrier._fX, barrier._fY, null);
		}
		for(OtherCarSprite otherCar : arrOtherCar){
			canvas.drawBitmap(otherCar.getSprite(), 382 * act.fDensity, otherCar._fY, null);
			// Traffic cars that have scrolled above -72 dp are dropped. Removing inside the loop
			// works because CopyOnWriteArrayList iterates over a snapshot.
			if(otherCar._fY < - 72 * act.fDensity)
				arrOtherCar.remove(otherCar);
		}
		
	}
	
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if (mThread == null)
			return true;
		else
			return mThread.doOnTouch(event);
    }


}
