/*
 * Stand-in for the weibo4android SDK's Weibo client (the outside Weibo SDK and its sign-in and
 * posting service are not rebuilt). It hands out request tokens whose sign-in address is on a
 * placeholder host, refuses to post without an access token or with a missing picture, and writes
 * each accepted post to the log under the tag "weibo4android". See README.md, "Stand-ins".
 */
package weibo4android;

import android.util.Log;

import java.io.File;
import java.util.UUID;

import weibo4android.http.RequestToken;

public class Weibo {
	private static final String TAG = "weibo4android";
	private static final String SIGN_IN_URL = "http://weibo.sample.example/oauth/authorize?oauth_token=%s&oauth_callback=%s";

	private String sToken;
	private String sTokenSecret;

	public RequestToken getOAuthRequestToken(String sCallbackUrl) throws WeiboException {
		String sRequestToken = UUID.randomUUID().toString();
		return new RequestToken(sRequestToken, String.format(SIGN_IN_URL, sRequestToken, sCallbackUrl));
	}

	public void setToken(String sToken, String sTokenSecret) {
		this.sToken = sToken;
		this.sTokenSecret = sTokenSecret;
	}

	public void updateStatus(String sStatus) throws WeiboException {
		if (sToken == null || sTokenSecret == null)
			throw new WeiboException("no access token");
		Log.i(TAG, "status: " + sStatus);
	}

	public void uploadStatus(String sStatus, File file) throws WeiboException {
		if (!file.isFile())
			throw new WeiboException("no picture at " + file);
		updateStatus(sStatus);
		Log.i(TAG, "picture: " + file.getName());
	}
}
