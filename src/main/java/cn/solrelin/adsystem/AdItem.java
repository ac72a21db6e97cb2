package cn.solrelin.adsystem;

/**
 * One ad as RssKeywordParser reads it: its HTML, its click code, and the status, width and height
 * that tell SolrelinAd which size to take.
 */
public class AdItem {
	/**
	 * Starts empty rather than null, so getData and getCode return a string until a setter is
	 * called.
	 */
	private String sData = "";
	private String sCode = "";
	private int iStatus;
	/**
	 * Width and height are used only as a pair with the status that allows them.
	 */
	private int iWidth;
	private int iHeight;

	public String getData() {
		return sData;
	}

	public void setData(String sData) {
		this.sData = sData;
	}

	public String getCode() {
		return sCode;
	}

	public void setCode(String sCode) {
		this.sCode = sCode;
	}

	public int getStatus() {
		return iStatus;
	}

	public void setStatus(int iStatus) {
		this.iStatus = iStatus;
	}

	public int getWidth() {
		return iWidth;
	}

	public void setWidth(int iWidth) {
		this.iWidth = iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	public void setHeight(int iHeight) {
		this.iHeight = iHeight;
	}
}
