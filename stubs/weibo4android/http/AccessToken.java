/*
 * Stand-in for the weibo4android SDK's AccessToken: the token and secret that a sign-in gives.
 * See README.md, "Stand-ins".
 */
package weibo4android.http;

public class AccessToken {
	private String sToken;
	private String sTokenSecret;

	public AccessToken(String sToken, String sTokenSecret) {
		this.sToken = sToken;
		this.sTokenSecret = sTokenSecret;
	}

	public String getToken() {
		return sToken;
	}

	public String getTokenSecret() {
		return sTokenSecret;
	}
}
