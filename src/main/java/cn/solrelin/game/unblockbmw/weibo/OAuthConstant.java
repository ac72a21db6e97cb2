package cn.solrelin.game.unblockbmw.weibo;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * The one holder of the Weibo client and of the tokens of the sign-in, shared by the main menu's
 * CommenWeibo and the callback screen WeiboActivity.
 */
public class OAuthConstant {
	private static OAuthConstant instance = null;
	private Weibo weibo;
	private RequestToken requestToken;
	private AccessToken accessToken;

	private OAuthConstant() {
	}

	/**
	 * Synchronized because CommenWeibo first calls it from its token thread, while the main thread
	 * may call it too.
	 */
	public static synchronized OAuthConstant getInstance() {
		if (instance == null)
			instance = new OAuthConstant();
		return instance;
	}

	public Weibo getWeibo() {
		// Made on first use and then reused, so the request and access tokens go through one
		// client.
		if (weibo == null)
			weibo = new Weibo();
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	// No sign-in yet: no token, and the post is refused.
	public String getToken() {
		return accessToken == null ? null : accessToken.getToken();
	}

	/**
	 * Like getToken, this is null until setAccessToken has been given a token.
	 */
	public String getTokenSecret() {
		return accessToken == null ? null : accessToken.getTokenSecret();
	}
}
