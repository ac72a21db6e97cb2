/*
 * Looks for a newer release in the background. A worker thread reads the update address from the
 * manifest meta-data and the installed versionCode, then parses the document at that address with
 * the ad system's click parser and compares the number it reads with the version. Only when that
 * number is higher does it post to the handler, which shows a dialog whose OK opens the parsed
 * link.
 */
package cn.solrelin.checkversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cn.solrelin.adsystem.RssKeywordParser;
import cn.solrelin.adsystem.SolrelinAd;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the newest version's document (code and link) from the update address that the manifest
 * names, and offers the download when its code is higher than the installed version.
 */
public class CheckVersion {
	private static final String TAG = "CHECK_VERSION";
	private static final String META_UPDATE_URL = "updateUrl";

	private Context mContext;
	/**
	 * Bound to the looper of the thread that builds this object, so the dialog is posted there;
	 * build it on the main thread.
	 */
	private Handler mHandler = new Handler();

	public CheckVersion(Context context) {
		mContext = context;
	}

	public void Check() {
		new Thread() {
			@Override
			public void run() {
				try {
					PackageManager pm = mContext.getPackageManager();
					String sUrl = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA)
							.metaData.getString(META_UPDATE_URL);
					int iVersion = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					final RssKeywordParser parser = new RssKeywordParser(SolrelinAd.FLAG_GET_CLICKINFO);
					InputStream is = new URL(sUrl).openStream();
					try {
						factory.newSAXParser().parse(is, parser);
					} finally {
						is.close();
					}
					// Strictly higher: installed 3 and document 4 offers the update, while 3 and 3
					// does nothing.
					if (parser.getClick() > iVersion) {
						mHandler.post(new Runnable() {
							public void run() {
								showDialog(parser.getLink());
							}
						});
					}
				} catch (Exception e) {
					// A missing meta-data entry, a network failure and a parse failure all end
					// here, logged only, with no dialog.
					Log.v(TAG, "no version info: " + e);
				}
			}
		}.start();
	}

	private void showDialog(final String sLink) {
		new AlertDialog.Builder(mContext)
				.setMessage("A newer version of the game is out. Download it now?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sLink)));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
