/*
 * Holds package-wide constants: a picture count, the widget count, integer codes, layout size
 * aliases and a no-choice marker.
 */
package jp.co.gardario.trpeso;

import android.view.ViewGroup;

public class MyConst {
		//一般定数
		static final int PICTURE_PATTERN = 30;
		/**
		 * Bounds the toggle loops in AboutWidget, which use indices 1 to this value.
		 */
		static final int WIDGET_NUM		 = 5;
		static final int INTENT_ABOUT_WIDGET		= 0;
		static final int INTENT_TOP			        = 1;
		static final int INTENT_SAME_PICTURE        = 2;
		static final int INTENT_SAME_PICTURES       = 3;
		static final int INTENT_SAME_NUMBERS        = 4;
		static final int INTENT_NEXT_NUMBER         = 5;
		static final int INTENT_THREE_PAIRS 		= 6;
		static final int INTENT_SIX_PAIRS   		= 7;
		static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
		static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
		static final int NON_CHOICE                 = -1;
}
