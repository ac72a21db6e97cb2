package cn.solrelin.game.unblockbmw.dataitem;

/**
 * One undo record: which car moved, its pixel position and its cell before the move.
 */
public class UndoItem {
	private int iId;
	/**
	 * Pixel place and cell are kept together, so undo can restore both the drawing and the
	 * occupied cell.
	 */
	private float fDestination;
	private int iPosition;

	public int getId() {
		return iId;
	}

	public void setId(int iId) {
		this.iId = iId;
	}

	public float getDestination() {
		return fDestination;
	}

	public void setDestination(float fDestination) {
		this.fDestination = fDestination;
	}

	public int getPosition() {
		return iPosition;
	}

	public void setPosition(int iPosition) {
		this.iPosition = iPosition;
	}
}
