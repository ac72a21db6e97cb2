package cn.solrelin.adsystem;

import android.content.Context;
import android.widget.Button;

/**
 * See-through button laid over the loaded ad, so that a tap on the ad reaches SolrelinAd's click
 * listener instead of the page.
 */
public class FrontButton extends Button {

	public FrontButton(Context context) {
		super(context);
		// Colour 0 is fully transparent, so the ad under the button stays visible.
		setBackgroundColor(0);
	}
}
