/*
 * Checks the game screen's ad banner against a local server that answers from files each test
 * writes into a fresh folder. A test builds GameActivity and waits until the banner's WebView has
 * been given HTML. It then taps the ad and reads the intent the activity started, which shows how
 * the click document's code picks the action.
 */
package cn.solrelin.adsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import cn.solrelin.game.unblockbmw.Device;
import cn.solrelin.game.unblockbmw.activity.GameActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SolrelinAdTest {
	/**
	 * Filled by serve: the status takes the %d. The CDATA body is what the banner must show, and
	 * 300 by 60 is the size it takes only when the status allows it.
	 */
	private static final String AD = "<rss><channel><description><![CDATA[<b>ad</b>]]></description><guid>ad-7</guid>"
			+ "<status>%d</status><width>300</width><height>60</height></channel></rss>";

	private StubServer server;
	private File data;

	@Before
	public void setUp() throws IOException {
		Device.reset();
		// A new folder under target for each test, so one test's documents never reach another.
		data = Files.createTempDirectory(new File("target").toPath(), "ads").toFile();
		server = new StubServer(Integer.getInteger("http.proxyPort"), data);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes the ad document with the given status and the click document exactly as passed.
	 */
	private void serve(int status, String click) throws IOException {
		Files.writeString(new File(data, "ad.xml").toPath(), String.format(AD, status));
		Files.writeString(new File(data, "click.xml").toPath(), click);
	}

	/** The game screen's banner, after it has loaded its first ad. */
	private SolrelinAd banner(ActivityController<GameActivity> c) {
		Device.idle();
		SolrelinAd ad = (SolrelinAd) c.get().findViewById(SolrelinAd.SOLRELIN_AD_ID);
		WebView web = (WebView) ad.getChildAt(0);
		Device.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return ad;
	}

	/**
	 * The shadow WebView loads no page, so the page-finished callback is fired by hand before the
	 * WebView's first child is clicked. The start is polled for because it may come from another
	 * thread, and peek leaves the intent for the final get.
	 */
	private static Intent tapAd(ActivityController<GameActivity> c, SolrelinAd ad) {
		WebView web = (WebView) ad.getChildAt(0);
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		web.getChildAt(0).performClick();
		Device.waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void gameScreenBannerShowsTheAdAndATapOpensItsLinkUntilTheScreenCloses() throws Exception {
		// Click code 1 with a web link: the tap opens it with ACTION_VIEW.
		serve(0, "<click><code>1</code><link>http://shop.sample.example/item</link></click>");
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		SolrelinAd ad = banner(c);
		assertEquals("<b>ad</b>", shadowOf((WebView) ad.getChildAt(0)).getLastLoadDataWithBaseURL().data);
		assertEquals(300, ad.getLayoutParams().width);
		assertEquals(60, ad.getLayoutParams().height);
		Intent open = tapAd(c, ad);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://shop.sample.example/item", open.getDataString());

		c.pause().stop().destroy();
		// Destroying the screen clears the banner's timer field.
		assertNull(ReflectionHelpers.getField(ad, "timer"));
	}

	@Test
	public void callAdDialsItsNumberAndKeepsItsSizeWhenTheStatusAsksNot() throws Exception {
		// Status 1 keeps the layout's own 320 width instead of 300, and code 3 turns the link into
		// a dial of tel: plus the number.
		serve(1, "<click><code>3</code><link>10086</link></click>");
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		SolrelinAd ad = banner(c);
		assertEquals(320, ad.getLayoutParams().width);
		Intent call = tapAd(c, ad);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		c.pause().stop().destroy();
	}

	@Test
	public void aTapAfterALoadWithNoAdOpensTheAdStillShown() throws Exception {
		serve(0, "<click><code>1</code><link>http://shop.sample.example/item</link></click>");
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		SolrelinAd ad = banner(c);
		// An empty feed, loaded through the private loadData by reflection.
		Files.writeString(new File(data, "ad.xml").toPath(), "<rss></rss>");
		ReflectionHelpers.callInstanceMethod(ad, "loadData", ClassParameter.from(String.class, "http://ads.sample.example/adver/next"),
				ClassParameter.from(int.class, SolrelinAd.FLAG_LOAD_AD));
		Device.idle();
		// The empty load left the earlier click info in place.
		assertEquals("http://shop.sample.example/item", tapAd(c, ad).getDataString());
		c.pause().stop().destroy();
	}

	@Test
	public void withNoNetworkNothingLoads() throws Exception {
		serve(0, "<click><code>1</code><link>http://shop.sample.example/item</link></click>");
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// No active network: after a second of looper time and half a second for threads, the
		// WebView has still been given nothing.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		SolrelinAd ad = (SolrelinAd) c.get().findViewById(SolrelinAd.SOLRELIN_AD_ID);
		assertNull(shadowOf((WebView) ad.getChildAt(0)).getLastLoadDataWithBaseURL());
		c.pause().stop().destroy();
	}
}
