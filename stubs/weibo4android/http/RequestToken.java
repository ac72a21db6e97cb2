/*
 * Stand-in for the weibo4android SDK's RequestToken (the outside Weibo SDK and its sign-in service
 * are not rebuilt): the sign-in address, and an access token for any verifier the sign-in page
 * hands back. See README.md, "Stand-ins".
 */
package weibo4android.http;

import weibo4android.WeiboException;

public class RequestToken {
	private String sToken;
	private String sAuthenticationUrl;

	public RequestToken(String sToken, String sAuthenticationUrl) {
		this.sToken = sToken;
		this.sAuthenticationUrl = sAuthenticationUrl;
	}

	public String getAuthenticationURL() {
		return sAuthenticationUrl;
	}

	public AccessToken getAccessToken(String sVerifier) throws WeiboException {
		if (sVerifier == null || sVerifier.length() == 0)
			throw new WeiboException("no oauth_verifier");
		return new AccessToken(sToken + "." + sVerifier, Integer.toHexString((sToken + sVerifier).hashCode()));
	}
}
