/*
 * Plays the board screen with finger drags worked out from cells. The board is 7 by 7 cells of 36
 * pixels with its corner at (75, 50), and arrStop holds each filled cell as y * 7 + x. The tests
 * check moves and steps, undo and reset, the best-steps record, the unlocking and wrapping of
 * themes and levels, the button panel, and that every shipped level fits the board with the
 * player's way out blocked.
 */
package cn.solrelin.game.unblockbmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.solrelin.game.unblockbmw.activity.AboutActivity;
import cn.solrelin.game.unblockbmw.activity.GameActivity;
import cn.solrelin.game.unblockbmw.activity.LevelActivity;
import cn.solrelin.game.unblockbmw.activity.SceneActivity;
import cn.solrelin.game.unblockbmw.sprite.CarSprite;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Level 1-1 solved: each move is a car's top or left cell (x, y) and the cell it goes to. */
	private static final int[][] LEVEL_1_1 = { { 6, 3, 6, 4 }, { 5, 2, 5, 4 } };
	private static final int[][] LEVEL_1_20 = { { 6, 2, 6, 4 }, { 4, 1, 5, 1 }, { 3, 0, 0, 0 }, { 4, 2, 4, 0 }, { 3, 2, 3, 0 } };

	private ChuCheKuApp app;

	@Before
	public void setUp() {
		Device.reset();
		app = Device.app();
	}

	/**
	 * Pixel centre of a cell along one axis: cell 3 from origin 75 gives 75 + 108 + 18 = 201.
	 */
	private static float centre(int cell, int origin) {
		return origin + 36 * cell + 18;
	}

	/**
	 * Drags from the centre of the start cell to the centre of the target cell; x uses origin 75
	 * and y uses origin 50.
	 */
	private static void move(GameCanvas board, int[] m) {
		Device.drag(board, centre(m[0], 75), centre(m[1], 50), centre(m[2], 75), centre(m[3], 50));
	}

	private static GameCanvas board(GameActivity game) {
		return (GameCanvas) Device.content(game);
	}

	/** The game screen with its touch thread, its frames left to the test. */
	private static GameCanvas open() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Device.idle();
		GameCanvas board = board(game);
		board.surfaceCreated(board.getHolder());
		board.surfaceDestroyed(board.getHolder());
		return board;
	}

	@Test
	public void levelOneOneIsClearedDrivesOutAndTheNextLevelFollows() {
		LevelActivity list = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("theme", 0)).setup().get();
		Device.idle();
		Device.level(list, 0).performClick();
		GameActivity game = Device.next(list, GameActivity.class).get();
		Device.idle();
		GameCanvas board = board(game);
		Device.BitmapHolder surface = new Device.BitmapHolder();
		// A bitmap to draw on, so the render thread can run the drive-out.
		board.surfaceCreated(surface);

		move(board, LEVEL_1_1[0]);
		assertEquals(1, board.iStep);
		move(board, LEVEL_1_1[1]);
		assertTrue(board.bPass);
		// the render thread drives the car out, then the next level is laid out in place
		Device.waitFor(() -> app.gCurLevel == 1);
		board.surfaceDestroyed(surface);
		assertEquals(1, app.gLevel);
		// One entry per level: 2 steps for 1-1 and 0 for the unplayed 1-2; the same string is
		// saved under best.
		assertEquals("2,0,", app.gBest);
		assertEquals("2,0,", app.getSharedPreferences("chucheku.scr", 0).getString("best", null));
		assertFalse(board.bPass);
		assertEquals("1-2", ((TextView) game.findViewById(R.id.tbLevel)).getText().toString());
		assertTrue(((TextView) game.findViewById(R.id.tbStep)).getText().toString().endsWith("0"));

		// Back returns to the level list of the same theme, 0.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, Device.next(game, LevelActivity.class).get().getIntent().getIntExtra("theme", -1));
	}

	@Test
	public void carsStopAtOtherCarsAndTheEdgeAndSameCellDropsCountNoStep() {
		GameCanvas board = open();
		CarSprite player = board.arrCar.get(board.iTargetCar);
		// right: stopped by the upright car in column 5, one cell on
		Device.drag(board, centre(2, 75), centre(3, 50), centre(6, 75), centre(3, 50));
		// _iX is the left cell: at 3 the two-cell car fills cells 3 and 4, next to column 5.
		assertEquals(3, player._iX);
		// left: stopped by the board's edge
		Device.drag(board, centre(3, 75), centre(3, 50), -200, centre(3, 50));
		assertEquals(0, player._iX);
		assertEquals(2, board.iStep);
		// the long upright car slides down to the bottom edge, not past it
		Device.drag(board, centre(6, 75), centre(3, 50), centre(6, 75), 600);
		// Car 3 is three cells long, so a top at row 4 fills rows 4 to 6, the last row.
		assertEquals(4, board.arrCar.get(3)._iY);
		// a small drag drops the car on its own cell: no step, nothing to undo
		Device.drag(board, centre(0, 75), centre(3, 50), centre(0, 75) + 10, centre(3, 50));
		assertEquals(0, player._iX);
		assertEquals(3, board.iStep);
		// The two earlier moves plus the long car's move: the dropped move added neither a step
		// nor an undo entry.
		assertEquals(3, board.arrUndo.size());
	}

	@Test
	public void undoPutsTheLastCarBackAndResetRestarts() {
		GameCanvas board = open();
		View panel = board.act.findViewById(R.id.btnUndo);
		move(board, LEVEL_1_1[0]);
		// 6 * 7 + 6 = 48, row 6 column 6, is filled once car 3 covers rows 4 to 6.
		assertTrue(board.arrStop.contains(6 * 7 + 6));
		panel.performClick();
		assertEquals(0, board.iStep);
		assertEquals(3, board.arrCar.get(3)._iY);
		assertFalse(board.arrStop.contains(6 * 7 + 6));
		// 27 is row 3 column 6, filled again by the car back at rows 3 to 5.
		assertTrue(board.arrStop.contains(3 * 7 + 6));
		move(board, LEVEL_1_1[0]);
		board.act.findViewById(R.id.btnReset).performClick();
		assertEquals(0, board.iStep);
		assertEquals(3, board.arrCar.get(3)._iY);
	}

	@Test
	public void bestStepsAreKeptOnlyWhenBetter() {
		// 5 steps are recorded for 1-1; solving in 2 replaces them, but solving in 2 against a
		// record of 1 does not.
		app.gBest = "5,0,";
		GameCanvas board = open();
		for (int[] m : LEVEL_1_1)
			move(board, m);
		assertEquals("2,0,", app.gBest);

		app.gBest = "1,0,";
		board.initGame();
		for (int[] m : LEVEL_1_1)
			move(board, m);
		assertEquals("1,0,", app.gBest);
	}

	@Test
	public void lastLevelOfAThemeUnlocksTheNextAndAsksTheMapForItsAnimation() {
		// Level index 19 of the twenty in the best string: the last level of theme 0.
		app.gCurLevel = app.gLevel = 19;
		app.gBest = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,";
		GameCanvas board = open();
		for (int[] m : LEVEL_1_20)
			move(board, m);
		assertTrue(board.bPass);
		// Solving it unlocks theme 1 from its first level and asks for the level animation.
		assertEquals(1, app.gTheme);
		assertEquals(0, app.gLevel);
		assertEquals(ChuCheKuApp.ANIM_LEVEL, app.gAnimation);
		// The finish message is sent by hand; with that animation set, it opens the map screen.
		board.mHandler.sendEmptyMessage(GameActivity.MSG_FINISH_GAME);
		Device.idle();
		Device.next(board.act, SceneActivity.class);
	}

	@Test
	public void finishedLevelsWrapToTheNextThemeAndAfterTheLastToTheStart() {
		GameCanvas board = open();
		app.gCurTheme = 0;
		app.gCurLevel = 19;
		// Finishing the last level moves to the next theme's first level; after theme 4 it wraps
		// to theme 0.
		board.mHandler.sendEmptyMessage(GameActivity.MSG_FINISH_GAME);
		Device.idle();
		assertEquals(1, app.gCurTheme);
		assertEquals(0, app.gCurLevel);
		app.gCurTheme = 4;
		app.gCurLevel = 19;
		board.mHandler.sendEmptyMessage(GameActivity.MSG_FINISH_GAME);
		Device.idle();
		assertEquals(0, app.gCurTheme);
		assertEquals(0, app.gCurLevel);
		// after the last level of all, the credits
		app.gAnimation = ChuCheKuApp.ANIM_THEME;
		// With the theme animation set, the finish clears it and starts the about screen.
		board.mHandler.sendEmptyMessage(GameActivity.MSG_FINISH_GAME);
		Device.idle();
		assertEquals(ChuCheKuApp.ANIM_NO, app.gAnimation);
		assertEquals(AboutActivity.class.getName(), shadowOf(board.act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void panelSlidesInAndOutAndMusicToggleIsSaved() {
		GameCanvas board = open();
		GameActivity game = board.act;
		View panel = game.findViewById(R.id.layoutBtn);
		game.findViewById(R.id.btnAll).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		android.view.animation.Animation in = panel.getAnimation();
		// Each tap gives the panel a new animation, and the test waits for each one to end.
		Device.waitFor(() -> in.hasEnded());
		game.findViewById(R.id.btnAll).performClick();
		android.view.animation.Animation out = panel.getAnimation();
		assertTrue(out != in);
		Device.waitFor(() -> out.hasEnded());

		game.findViewById(R.id.btnMusic).performClick();
		assertFalse(app.gMusicOn);
		assertFalse(app.getSharedPreferences("chucheku.scr", 0).getBoolean("music", true));
		game.findViewById(R.id.btnMusic).performClick();
		assertTrue(app.gMusicOn);
	}

	@Test
	public void everyShippedLevelIsABoardWithNoSharedCellsAndABlockedWayOut() {
		GameCanvas board = open();
		for (int t = 0; t < ChuCheKuApp.TOTAL_THEME; t++) {
			for (int l = 0; l < ChuCheKuApp.TOTAL_LEVEL; l++) {
				app.gCurTheme = t;
				app.gCurLevel = l;
				board.initGame();
				String level = (t + 1) + "-" + (l + 1);
				// The same size as a set means no cell is filled by two cars.
				assertEquals(level, board.arrStop.size(), new HashSet<>(board.arrStop).size());
				for (int cell : board.arrStop)
					assertTrue(level, cell >= 0 && cell < 49);
				int players = 0;
				for (CarSprite car : board.arrCar) {
					if (car._iDirection == ChuCheKuApp.CAR_DIRECTION_X)
						assertTrue(level, car._iX >= 0 && car._iX + car._iLength <= 7);
					if (car == board.arrCar.get(board.iTargetCar))
						players++;
				}
				assertEquals(level, 1, players);
				CarSprite player = board.arrCar.get(board.iTargetCar);
				boolean blocked = false;
				// From _iX + 2, the first cell past a two-cell player car, to the right edge: some
				// cell in its row must be filled.
				for (int x = player._iX + 2; x < 7; x++)
					blocked |= board.arrStop.contains(player._iY * 7 + x);
				assertTrue(level, blocked);
			}
		}
	}
}
