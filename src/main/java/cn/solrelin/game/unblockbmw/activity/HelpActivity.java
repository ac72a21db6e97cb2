/*
 * Shows the help layout and, like the other screens, pauses the shared music track 1 on leaving
 * and restarts it looping on return when music is enabled.
 */
package cn.solrelin.game.unblockbmw.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.solrelin.game.unblockbmw.ChuCheKuApp;
import cn.solrelin.game.unblockbmw.R;

public class HelpActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ChuCheKuActivity.media != null
				&& ChuCheKuActivity.media[1] != null
				&& ChuCheKuActivity.media[1]
						.isPlaying()) {
			ChuCheKuActivity.media[1].pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The music setting is read from the application object on each resume.
		ChuCheKuApp app = (ChuCheKuApp) getApplicationContext();
		if (app.gMusicOn
				&& ChuCheKuActivity.media != null
				&& ChuCheKuActivity.media[1] != null
				&& !ChuCheKuActivity.media[1]
						.isPlaying()) {
			ChuCheKuActivity.media[1].start();
			ChuCheKuActivity.media[1]
					.setLooping(true);
		}
	}
}
