/*
 * Stand-in for the nend ad SDK's icon view: ads are not rebuilt here. Each slot is a plain grey
 * box with the word "AD", so the screens lay out and run as they would with the real SDK.
 */
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdIconView extends TextView {

	public NendAdIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("AD");
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
	}

	public void setTitleColor(int color) {
		setTextColor(color);
	}
}
