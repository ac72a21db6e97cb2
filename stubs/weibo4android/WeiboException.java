/*
 * Stand-in for the weibo4android SDK's WeiboException (the outside Weibo SDK, served by no
 * registry). See README.md, "Stand-ins".
 */
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
