package cn.solrelin.game.unblockbmw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.solrelin.game.unblockbmw.activity.ChuCheKuActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (README): the game launched from its launcher intent on Robolectric, with the stand-in
 * server up, past the loading screen and the intro to its main menu, which is written to
 * target/main-menu.png. Run by itself: mvn test -Dtest=LaunchGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {

	@Test
	public void start() throws Exception {
		// Serves the files under stubs/stubserver on the proxy port the build sets.
		StubServer server = new StubServer(Integer.getInteger("http.proxyPort"), new File("stubs/stubserver"));
		try {
			Device.reset();
			ChuCheKuActivity menu = Device.menu().get();
			// The update offer comes only after the version document has been read over the
			// network, so the test waits for it.
			Device.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
			View screen = menu.getWindow().getDecorView();
			// The decor view has its size only after the menu has been laid out.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("main menu drawn to target/main-menu.png; the update offer is showing");
		} finally {
			// In finally, so a failed step still stops the server.
			server.stop();
		}
	}
}
