/*
 * Runs a background render loop that redraws the game canvas at most about every 20 ms, and
 * handles touch input that slides cars along a grid. On touch down, doOnTouch picks the car under
 * the finger and scans the occupied-cell collection arrStop along that car's row or column to find
 * the pixel limits it may slide between. Move events keep the car inside those limits. On up, the
 * car snaps to the nearest cell, and arrStop, the step count and the undo list are updated. It
 * then checks whether the target car's row is clear to its right, and if so records a best score,
 * advances progress and saves. curCar and the border fields carry state from down to up; grid
 * cells are indexed as row * NUM_X + column.
 */
package cn.solrelin.game.unblockbmw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;
import cn.solrelin.game.unblockbmw.activity.GameActivity;
import cn.solrelin.game.unblockbmw.dataitem.UndoItem;
import cn.solrelin.game.unblockbmw.sprite.CarSprite;

import java.util.Iterator;

public class GameThread extends Thread
{
    GameCanvas gameCanvas;
    SurfaceHolder mHolder;
    /**
     * Car being dragged, set on down and cleared on up; while it is null, move and up events do
     * nothing.
     */
    private CarSprite curCar;
	/**
	 * fLength is the offset from the car's leading edge to the finger along the car's axis; the
	 * four borders are pixel limits computed on down and read on move.
	 */
	private float fTouchX,fTouchY,fLength,fBorderLeft,fBorderRight,fBorderTop,fBorderBottom;
	/**
	 * Volatile so the loop in run sees a value written by setFlag from another thread.
	 */
	private volatile boolean bThreadFlag;
	private float fDensity;
	
    public GameThread(SurfaceHolder surfaceHolder, GameCanvas gameCanvas, float density)
    {
        mHolder = surfaceHolder;
        this.gameCanvas = gameCanvas;
        bThreadFlag = true; 
        // Density converts the layout constants into pixels in every position calculation below.
        fDensity = density;
    }

    @SuppressLint("WrongCall") 
	@Override
    public void run() 
    {
    	Canvas c  = null; 
    	while(bThreadFlag)
        {
        	try 
        	{ 
        		c = mHolder.lockCanvas(null);   
        		long drawingTime_begin=System.currentTimeMillis();
	        	gameCanvas.onDraw(c);
        		long drawingTime_end=System.currentTimeMillis();
        		// Frame pacing: a draw taking 8 ms is followed by a 12 ms sleep, so frames start
        		// at least 20 ms apart; draws of 20 ms or more get no sleep.
        		if((drawingTime_end-drawingTime_begin)<20){
        			Thread.sleep(20-(int)(drawingTime_end-drawingTime_begin));
        		}
        	} 
        	catch(Exception e)
        	{ 
        		e.printStackTrace();
        	}
        	finally
        	{ 
        		// Unlocks only when a canvas was actually obtained this pass.
        		if(c!=null)
        		{
        			mHolder.unlockCanvasAndPost(c);  
        		}
        	}
        }
    }
    
	/**
	 * Passing false lets run finish its current frame and then exit.
	 */
	public void setFlag(boolean bFlag)
    {	
		bThreadFlag = bFlag;
	}
	
	public boolean doOnTouch(MotionEvent event)
	{
		synchronized(mHolder)
		{
			fTouchX = event.getX();
			fTouchY = event.getY();
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Once the level is passed, a down event selects no car.
				if(!gameCanvas.bPass)
				{
					for(CarSprite car:gameCanvas.arrCar)
					{
						// Strict hit test against the car's pixel rectangle; the first matching
						// car in arrCar order is taken.
						if(fTouchX > car._fX && fTouchX < car._fX + car._fWidth && fTouchY > car._fY && fTouchY < car._fY + car._fHight)
						{
							curCar = car;
							if(car._iDirection == ChuCheKuApp.CAR_DIRECTION_X)
							{
								fLength = fTouchX - car._fX;
								// Default limits are the board's left and right edges, NUM_X cells
								// apart.
								fBorderLeft = ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity;
								fBorderRight = ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity*ChuCheKuApp.NUM_X;
								// Scans left from the cell just before the car; the first occupied
								// column i makes the limit that cell's right edge. Example: car at
								// _iX 3 with column 1 occupied gives a limit of margin plus 2
								// cells.
								for(int i = curCar._iX - 1;i >= 0;i--)
								{
									if(gameCanvas.arrStop.contains(curCar._iY * ChuCheKuApp.NUM_X + i))
									{
										fBorderLeft = ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity + (i + 1) * ChuCheKuApp.WIDTH_GRID * fDensity;
										break;
									}
								}
								// Scan right for the first occupied cell past the car's end; its
								// left edge becomes the right limit. The early return leaves the
								// result unchanged, since the hit branch ends in return true as well.
								for(int i = curCar._iX + curCar._iLength;i < ChuCheKuApp.NUM_X;i++)
								{
									if(gameCanvas.arrStop.contains(curCar._iY * ChuCheKuApp.NUM_X + i))
									{
										fBorderRight = ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity + i * ChuCheKuApp.WIDTH_GRID * fDensity;
										return true;
									}
								}
							}
							else
							{
								fLength = fTouchY - car._fY;
								// Default limits are the board's top and bottom edges, NUM_Y cells
								// apart.
								fBorderTop = ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity;
								fBorderBottom = ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity*ChuCheKuApp.NUM_Y;
								// Vertical counterpart of the scan above, using the column fixed
								// at _iX and board top at LAYOUT_MARGIN_TOP.
								for (int i = curCar._iY - 1; i >= 0; i--) 
								{
									if (gameCanvas.arrStop.contains(i * ChuCheKuApp.NUM_X + curCar._iX)) 
									{
										fBorderTop = ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity + (i + 1) * ChuCheKuApp.WIDTH_GRID * fDensity;
										break;
									}
								}
								for (int i = curCar._iY + curCar._iLength; i < ChuCheKuApp.NUM_Y; i++) 
								{
									if (gameCanvas.arrStop.contains(i * ChuCheKuApp.NUM_X + curCar._iX)) 
									{
										fBorderBottom = ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity + i * ChuCheKuApp.WIDTH_GRID * fDensity;
										return true;
									}
								}
							}
							
							return true;
						}
					}
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
		    {
				if(curCar != null)
				{
					if(curCar._iDirection == ChuCheKuApp.CAR_DIRECTION_X)
					{
						// Keeps the finger at the same offset inside the car, then clamps.
						// Example: with fBorderLeft 40 and a drag to _fX 30, the car stops at 40.
						curCar._fX = fTouchX - fLength;
						if(curCar._fX <= fBorderLeft)
						{
							curCar._fX = fBorderLeft;
						}
						else if(curCar._fX + curCar._fWidth >= fBorderRight)
						{
							curCar._fX = fBorderRight - curCar._fWidth;
						}
					}
					else
					{
						curCar._fY = fTouchY - fLength;
						if(curCar._fY <= fBorderTop)
						{
							curCar._fY = fBorderTop;
						}
						else if(curCar._fY + curCar._fHight >= fBorderBottom)
						{
							curCar._fY = fBorderBottom - curCar._fHight;
						}
					}
					
					// Updates the matrix the render thread draws from.
					curCar._matrix.setTranslate(curCar._fX,curCar._fY);
		    	}
		    }
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(curCar != null)
				{
					if(curCar._iDirection == ChuCheKuApp.CAR_DIRECTION_X)
					{
						int iTempX = curCar._iX;
						float fTempDestination = ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity*iTempX;
						
						// Adding half a cell before truncating rounds to the nearest cell.
						// Example: cell 60 px, margin 0, _fX 95 gives (95 + 30) / 60 = 2.08, so
						// cell 2.
						curCar._iX = (int)((curCar._fX - ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity/2)/(ChuCheKuApp.WIDTH_GRID*fDensity));
						if(iTempX != curCar._iX)
						{
							if(gameCanvas.act.app.gMusicOn && ChuCheKuActivity.media != null && ChuCheKuActivity.media[4] != null)
							{
								ChuCheKuActivity.media[4].start();
							}
							// Old cells are removed before new ones are added; old and new spans
							// can overlap, and the reverse order would drop the shared cells.
							for(int i = 0;i < curCar._iLength;i++)
							{
								gameCanvas.arrStop.remove(Integer.valueOf(curCar._iY * ChuCheKuApp.NUM_X + iTempX + i));
							}
							curCar._fX = ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity*curCar._iX;
							for(int i = 0;i < curCar._iLength;i++)
							{
								gameCanvas.arrStop.add(Integer.valueOf(curCar._iY * ChuCheKuApp.NUM_X + curCar._iX + i));
							}
							
							gameCanvas.iStep++;
							gameCanvas.mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
							
							// Records the car's previous cell and pixel position so the move can
							// be undone.
							UndoItem undo = new UndoItem();
								undo.setId(curCar._iID);
								undo.setDestination(fTempDestination);
								undo.setPosition(iTempX);
							gameCanvas.arrUndo.add(undo);
						}
						else
						{
							// Same cell: the car snaps back to its old spot, and no step or undo
							// entry is recorded.
							curCar._fX = fTempDestination;
						}
					}
					else
					{
						int iTempY = curCar._iY;
						float fTempDestination = ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity*iTempY;
						
						curCar._iY = (int)((curCar._fY - ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity/2)/(ChuCheKuApp.WIDTH_GRID*fDensity));
						if(iTempY != curCar._iY)
						{
							if(gameCanvas.act.app.gMusicOn && ChuCheKuActivity.media != null && ChuCheKuActivity.media[4] != null)
							{
								ChuCheKuActivity.media[4].start();
							}
							for (int i = 0; i < curCar._iLength; i++) 
							{
								gameCanvas.arrStop.remove(Integer.valueOf((iTempY + i) * ChuCheKuApp.NUM_X + curCar._iX));
							}
							curCar._fY = ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity*curCar._iY;
							for (int i = 0; i < curCar._iLength; i++) 
							{
								gameCanvas.arrStop.add(Integer.valueOf((curCar._iY + i) * ChuCheKuApp.NUM_X + curCar._iX));
							}

							gameCanvas.iStep++;
							gameCanvas.mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);

							UndoItem undo = new UndoItem();
							undo.setId(curCar._iID);
							undo.setDestination(fTempDestination);
							undo.setPosition(iTempY);
							gameCanvas.arrUndo.add(undo);
						}
						else
						{
							curCar._fY = fTempDestination;
						}
					}

					curCar._matrix.setTranslate(curCar._fX, curCar._fY);

					// The level is passed when no occupied cell lies to the right of the target
					// car in its row.
					boolean bTempPass = true;
					CarSprite targetCar = gameCanvas.arrCar.get(gameCanvas.iTargetCar);
					int i = targetCar._iX + targetCar._iLength;
					while (i < ChuCheKuApp.NUM_X)
					{
						if (gameCanvas.arrStop.contains(targetCar._iY * ChuCheKuApp.NUM_X + i)) 
						{
							bTempPass = false;
							break;
						}
						i++;
					}

					if (bTempPass)
					{
						gameCanvas.bPass = bTempPass;

						if (gameCanvas.act.app.gMusicOn && ChuCheKuActivity.media != null && ChuCheKuActivity.media[5] != null) {
							ChuCheKuActivity.media[5].seekTo(0);
							ChuCheKuActivity.media[5].start();
						}

						// Starts the target car's rotate animation toward the board's right edge.
						targetCar._iAnimation = GameCanvas.CAR_ANIM_ROTATE;
						targetCar._fDestination = ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity + ChuCheKuApp.WIDTH_GRID*fDensity*ChuCheKuApp.NUM_X;

                        // A best of zero means no record yet. The step count is stored at index
                        // theme * TOTAL_LEVEL + level, and gBest is rebuilt as a comma-joined
                        // string.
                        if(gameCanvas.iBestStep == 0){
                            gameCanvas.arrBest[gameCanvas.act.app.gCurTheme * ChuCheKuApp.TOTAL_LEVEL + gameCanvas.act.app.gCurLevel] = String.valueOf(gameCanvas.iStep);
                            StringBuffer sbBest = new StringBuffer();
                            for(String s : gameCanvas.arrBest){
                                sbBest.append(s).append(",");
                            }
                            sbBest.append("0,");
                            gameCanvas.act.app.gBest = sbBest.toString();
                        }else{
                            // An existing record is replaced only by a smaller step count.
                            if(gameCanvas.iStep < gameCanvas.iBestStep){
                                gameCanvas.arrBest[gameCanvas.act.app.gCurTheme * ChuCheKuApp.TOTAL_LEVEL + gameCanvas.act.app.gCurLevel] = String.valueOf(gameCanvas.iStep);
                                StringBuffer sbBest = new StringBuffer();
                                for(String s : gameCanvas.arrBest){
                                    sbBest.append(s).append(",");
                                }
                                gameCanvas.act.app.gBest = sbBest.toString();
                            }
                        }

						// Progress advances only when the solved level is the furthest one
						// unlocked. Level 19 wraps to 0 and moves on to the next theme; finishing
						// theme 4 raises gTheme to 5 with ANIM_THEME.
						if (gameCanvas.act.app.gCurTheme == gameCanvas.act.app.gTheme
								&& gameCanvas.act.app.gLevel == gameCanvas.act.app.gCurLevel
								) {
							if (gameCanvas.act.app.gLevel < 19) {
								gameCanvas.act.app.gLevel++;
							} else if (gameCanvas.act.app.gLevel == 19) {
								gameCanvas.act.app.gLevel = 0;
								gameCanvas.act.app.gAnimation = ChuCheKuApp.ANIM_LEVEL;
								if (gameCanvas.act.app.gTheme < 4) {
									gameCanvas.act.app.gTheme++;
								} else if (gameCanvas.act.app.gTheme == 4) {
									gameCanvas.act.app.gAnimation = ChuCheKuApp.ANIM_THEME;
									gameCanvas.act.app.gTheme++;
									gameCanvas.act.app.gLevel = 0;
								}
							}
						}
						else if(gameCanvas.act.app.gTheme==5&&gameCanvas.act.app.gCurTheme==4&&gameCanvas.act.app.gCurLevel==19){
							gameCanvas.act.app.gAnimation=ChuCheKuApp.ANIM_THEME;
						}
						gameCanvas.act.app.save();
					}
					// Cleared so that later moves are ignored until the next down selects a car.
					curCar = null;
				}
			}
		}
		return true;
	}

}
