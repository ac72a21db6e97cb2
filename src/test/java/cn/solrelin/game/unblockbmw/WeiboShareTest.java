package cn.solrelin.game.unblockbmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;
import cn.solrelin.game.unblockbmw.weibo.OAuthConstant;
import cn.solrelin.game.unblockbmw.weibo.WeiboActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {

	@Before
	public void setUp() {
		Device.reset();
		// Clearing OAuthConstant's static instance gives each test a new client, so a Weibo
		// swapped in by one test does not reach the next.
		ReflectionHelpers.setStaticField(OAuthConstant.class, "instance", null);
	}

	/** The menu's Weibo button, up to the sign-in page in its WebView. */
	private static WebView signIn(ActivityController<ChuCheKuActivity> menu) {
		menu.get().findViewById(R.id.btnSinaWeibo).performClick();
		// The dialog may come up before its WebView is set, so both are awaited.
		Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.web) != null);
		return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web);
	}

	/** The sign-in page sends the browser to the callback; WeiboActivity shows the share dialog. */
	private static ActivityController<WeiboActivity> callback(ActivityController<ChuCheKuActivity> menu, String query) {
		WebView web = signIn(menu);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://weibo.sample.example/oauth/authorize"));
		// True means the app takes the callback itself instead of loading it; the query carries
		// oauth_token and oauth_verifier as the sign-in page would.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "chucheku://weibo?" + query));
		return Device.next(menu.get(), WeiboActivity.class);
	}

	/**
	 * Each accepted post logs "status: text" and, with a picture, then "picture: name", which
	 * these messages keep in order.
	 */
	private static List<String> posts() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("weibo4android"))
			out.add(item.msg);
		return out;
	}

	private static String share(ActivityController<WeiboActivity> weibo, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.etShare);
		// The field is filled with R.string.content before anything is typed.
		assertEquals(weibo.get().getString(R.string.content), field.getText().toString());
		// Null leaves the default text in place.
		if (text != null)
			field.setText(text);
		dialog.findViewById(R.id.btn_yes).performClick();
		Device.waitFor(() -> ShadowToast.getLatestToast() != null);
		// Either answer closes the share screen once the toast is shown.
		assertTrue(weibo.get().isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void menuButtonSignsInAndTheTypedTextIsPosted() {
		ActivityController<WeiboActivity> weibo = callback(Device.menu(), "oauth_token=t&oauth_verifier=4711");
		assertEquals(weibo.get().getString(R.string.success), share(weibo, "Level 3 in 9 steps"));
		assertEquals("[status: Level 3 in 9 steps]", posts().toString());
	}

	@Test
	public void anEmptiedFieldPostsTheDefaultTextWithTheSavedPicture() throws Exception {
		File picture = new File("/sdcard/" + Device.app().getPackageName() + "/weibo.png");
		picture.getParentFile().mkdirs();
		picture.createNewFile();
		try {
			ActivityController<WeiboActivity> weibo = callback(Device.menu(), "oauth_verifier=1");
			assertEquals(weibo.get().getString(R.string.success), share(weibo, ""));
			assertEquals("[status: " + weibo.get().getString(R.string.content) + ", picture: weibo.png]", posts().toString());
		} finally {
			picture.delete();
		}
	}

	@Test
	public void aPostWithoutASignInFailsAndSaysSo() {
		ActivityController<WeiboActivity> weibo = callback(Device.menu(), "oauth_token=t");
		assertEquals(weibo.get().getString(R.string.failed), share(weibo, null));
		assertTrue(posts().isEmpty());
	}

	@Test
	public void noClosesTheShareScreen() {
		ActivityController<WeiboActivity> weibo = callback(Device.menu(), "oauth_verifier=2");
		// No closes the screen without posting.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		assertTrue(weibo.get().isFinishing());
		assertTrue(posts().isEmpty());
	}

	@Test
	public void noRequestTokenTellsOfTheNetwork() {
		// getInstance builds a new instance after setUp cleared it, and its client is swapped for
		// one whose request token always fails.
		ReflectionHelpers.setField(OAuthConstant.getInstance(), "weibo", new Weibo() {
			@Override
			public RequestToken getOAuthRequestToken(String callback) throws WeiboException {
				throw new WeiboException("unreachable");
			}
		});
		ActivityController<ChuCheKuActivity> menu = Device.menu();
		menu.get().findViewById(R.id.btnSinaWeibo).performClick();
		Device.waitFor(() -> ShadowToast.getLatestToast() != null);
		// A failed request token is reported with the R.string.net message.
		assertEquals(menu.get().getString(R.string.net), ShadowToast.getTextOfLatestToast());
	}
}
