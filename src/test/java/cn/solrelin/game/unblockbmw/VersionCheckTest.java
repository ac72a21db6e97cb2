/*
 * Tests the main menu's update check against StubServer, which the app reaches through the proxy
 * port set in the JVM property http.proxyPort. A newer version on the server brings up a dialog
 * whose confirm button opens the download link; the installed version, or no server at all, shows
 * nothing. The menu must still work in the last case.
 */
package cn.solrelin.game.unblockbmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	@Before
	public void setUp() {
		Device.reset();
	}

	/** The main menu, given the time to hear from the update server. */
	private static ActivityController<ChuCheKuActivity> menuAfterCheck() throws InterruptedException {
		ActivityController<ChuCheKuActivity> menu = Device.menu();
		// A fixed sleep is used because the check for no dialog has no event to wait for; it gives
		// the check time to answer first.
		Thread.sleep(1000);
		Device.idle();
		return menu;
	}

	@Test
	public void newerVersionIsOfferedAndConfirmOpensItsLink() throws Exception {
		// Serves the files in stubs/stubserver, whose version.xml holds the link expected below.
		StubServer server = new StubServer(Integer.getInteger("http.proxyPort"), new File("stubs/stubserver"));
		try {
			ActivityController<ChuCheKuActivity> menu = Device.menu();
			Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Device.idle();
			Intent open = shadowOf(menu.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("http://update.sample.example/unblockbmw-2.apk", open.getDataString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void installedVersionOnTheServerShowsNothing() throws Exception {
		// A fresh folder under target with a version.xml whose code 1 the test takes as the
		// installed one.
		File data = Files.createTempDirectory(new File("target").toPath(), "update").toFile();
		Files.writeString(new File(data, "version.xml").toPath(), "<version><code>1</code><link>http://x.example/1</link></version>");
		StubServer server = new StubServer(Integer.getInteger("http.proxyPort"), data);
		try {
			menuAfterCheck();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerShowsNothingAndTheMenuWorks() throws Exception {
		// No StubServer runs here, so the request to the proxy port gets no answer.
		ActivityController<ChuCheKuActivity> menu = menuAfterCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The menu's help button still starts HelpActivity after the failed check.
		menu.get().findViewById(R.id.btnHelp).performClick();
		assertEquals("cn.solrelin.game.unblockbmw.activity.HelpActivity",
				shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
