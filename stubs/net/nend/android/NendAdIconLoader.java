/*
 * Stand-in for the nend ad SDK's icon loader: ads are not rebuilt here. It fetches nothing; like
 * the SDK it turns its icons over once a minute until it is paused, and each turn only redraws the
 * plain boxes that NendAdIconView draws.
 */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NendAdIconLoader {

	private static final long ROTATION_MILLIS = 60000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<NendAdIconView> views = new ArrayList<>();
	private final Runnable rotation = new Runnable() {
		@Override
		public void run() {
			for (NendAdIconView view : views) {
				view.invalidate();
			}
			handler.postDelayed(this, ROTATION_MILLIS);
		}
	};

	/**
	 * spotId and apiKey are ignored here; the nend SDK uses them to request ads.
	 */
	public NendAdIconLoader(Context context, int spotId, String apiKey) {
	}

	public void addIconView(NendAdIconView view) {
		views.add(view);
	}

	/** Starts, or after pause starts again, the turn of the registered slots. */
	public void loadAd() {
		handler.removeCallbacks(rotation);
		handler.post(rotation);
	}

	/** Stops the turn, so the loader no longer touches the slots' views. */
	public void pause() {
		handler.removeCallbacks(rotation);
	}
}
