/*
 * Starts a Weibo sign-in from a menu button. A tap shows a progress dialog, and a worker thread
 * asks the shared OAuthConstant client for a request token, stores it and sends its sign-in
 * address to the handler. On the main thread the handler closes the progress dialog and shows
 * either the sign-in page in a web dialog or a network-error toast. When the page is sent to the
 * callback address, WeiboActivity is started with that address.
 */
package cn.solrelin.game.unblockbmw.weibo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.solrelin.game.unblockbmw.R;

import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

/**
 * The main menu's Weibo button: gets a request token, shows the sign-in page, and hands the
 * callback address to WeiboActivity.
 */
public class CommenWeibo {
	/**
	 * Given to the token request and matched in the web client, so both places must use the same
	 * value.
	 */
	private static final String CALLBACK_URL = "chucheku://weibo";
	private static final int MSG_SIGN_IN = 1000;
	private static final int MSG_NET_ERROR = 1001;

	private Activity mActivity;
	private ProgressDialog dialog;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
			if (msg.what == MSG_SIGN_IN) {
				final Dialog webDialog = new Dialog(mActivity, R.style.dialog);
				webDialog.setContentView(R.layout.web);
				WebView web = (WebView) webDialog.findViewById(R.id.web);
				web.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// The sign-in page ends by sending the browser to the callback address.
						if (!url.startsWith(CALLBACK_URL))
							return false;
						// Any other address returns false above and the WebView loads it itself;
						// this one closes the dialog and returns true, so it is never loaded.
						webDialog.cancel();
						Intent intent = new Intent(mActivity, WeiboActivity.class);
						intent.putExtra(WeiboActivity.INTENT_WEIBO_URL, url);
						mActivity.startActivity(intent);
						return true;
					}
				});
				web.loadUrl((String) msg.obj);
				webDialog.show();
			} else if (msg.what == MSG_NET_ERROR) {
				Toast.makeText(mActivity, mActivity.getString(R.string.net), Toast.LENGTH_SHORT).show();
			}
		}
	};

	public CommenWeibo(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Call after the activity has set a content view that holds btnSinaWeibo, or findViewById
	 * returns null.
	 */
	public void share() {
		mActivity.findViewById(R.id.btnSinaWeibo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.loading));
				new Thread() {
					public void run() {
						try {
							RequestToken requestToken = OAuthConstant.getInstance().getWeibo().getOAuthRequestToken(CALLBACK_URL);
							// Kept so the callback screen can find it later.
							OAuthConstant.getInstance().setRequestToken(requestToken);
							mHandler.obtainMessage(MSG_SIGN_IN, requestToken.getAuthenticationURL()).sendToTarget();
						} catch (WeiboException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_NET_ERROR);
						}
					}
				}.start();
			}
		});
	}
}
