/*
 * Stand-in for the nend ad SDK's icon loader: ads are not rebuilt here. It fetches nothing, so the
 * icon views handed to it stay the plain boxes that NendAdIconView draws.
 */
package net.nend.android;

import android.content.Context;

public class NendAdIconLoader {

	public NendAdIconLoader(Context context, int spotId, String apiKey) {
	}

	public void addIconView(NendAdIconView view) {
	}

	/** No ad server is reached: the registered slots keep showing their placeholder boxes. */
	public void loadAd() {
	}
}
