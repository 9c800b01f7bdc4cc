/*
 * Robolectric tests of the AboutWidget screen. They check that the five toggles start from saved
 * widget_flagN preferences (only the first is on when nothing is saved), and that a toggle both
 * enables or disables its PesoWidget component and saves its state. Leaving the screen finishes it
 * at once unless something changed; after a change, leaving shows a notice that must be confirmed
 * first. A final test reads the manifest entries and the widget layout. Within one test, a second
 * AboutWidget instance reads what the first one saved.
 */
package jp.co.gardario.trpeso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AnalogClock;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutWidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final PackageManager pm = context.getPackageManager();
	/**
	 * This is the same preferences file the app writes, so the tests read it back to see what was
	 * saved.
	 */
	private final SharedPreferences pref = context.getSharedPreferences("Pesoguin", Context.MODE_PRIVATE);

	private ToggleButton toggle(Activity screen, int n) {
		// Each toggle is looked up by the name "toggle" + n, so the tests can loop over n from 1
		// to 5.
		return screen.findViewById(screen.getResources().getIdentifier("toggle" + n, "id", context.getPackageName()));
	}

	@Test
	public void firstLaunchShowsOnlyTheFirstWidgetOn() {
		Activity screen = Robolectric.buildActivity(AboutWidget.class).setup().get();
		for (int n = 1; n <= 5; n++) assertEquals(n == 1, toggle(screen, n).isChecked());
		// The defaults are the opposite of the expected values, so these checks pass only if the
		// screen actually wrote true for flag1 and false for flag2.
		assertTrue(pref.getBoolean("widget_flag1", false));
		assertFalse(pref.getBoolean("widget_flag2", true));
	}

	@Test
	public void aSwitchSetsItsWidgetAndIsKeptForTheNextLaunch() {
		Activity screen = Robolectric.buildActivity(AboutWidget.class).setup().get();
		// Turning 3 on and then 1 off leaves widget 3 as the only one switched on.
		toggle(screen, 3).performClick();
		toggle(screen, 1).performClick();
		// The component's enabled state is what the screen changes through PackageManager, so the
		// test checks it directly.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(context, PesoWidget3.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(context, PesoWidget.class)));
		assertTrue(pref.getBoolean("widget_flag3", false));
		assertFalse(pref.getBoolean("widget_flag1", true));

		// A new instance must rebuild the toggles from the saved flags: only toggle3 is on.
		Activity again = Robolectric.buildActivity(AboutWidget.class).setup().get();
		for (int n = 1; n <= 5; n++) assertEquals(n == 3, toggle(again, n).isChecked());
		// Restoring the saved states is no change: leaving ends the screen at once.
		again.findViewById(R.id.return_button).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void leavingAfterAChangeWaitsForTheRestartNotice() {
		Activity unchanged = Robolectric.buildActivity(AboutWidget.class).setup().get();
		// With nothing toggled, Back finishes the screen and no dialog was ever created.
		unchanged.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(unchanged.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		Activity screen = Robolectric.buildActivity(AboutWidget.class).setup().get();
		toggle(screen, 2).performClick();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After one change, Back does not finish the screen; it shows a notice instead.
		assertFalse(screen.isFinishing());
		AlertDialog backNotice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(backNotice.isShowing());
		backNotice.dismiss();

		screen.findViewById(R.id.return_button).performClick();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The return button opens a new dialog rather than showing the dismissed one again.
		assertNotSame(backNotice, notice);
		assertFalse(screen.isFinishing());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This runs any work still queued on the main looper by the button's handler before
		// finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void theManifestRegistersFiveClockWidgets() throws Exception {
		Class<?>[] widgets = {PesoWidget.class, PesoWidget2.class, PesoWidget3.class, PesoWidget4.class, PesoWidget5.class};
		int[] settings = {R.xml.widget_setting, R.xml.widget_setting2, R.xml.widget_setting3, R.xml.widget_setting4, R.xml.widget_setting5};
		for (int i = 0; i < 5; i++) {
			// MATCH_DISABLED_COMPONENTS is needed because widgets 2 to 5 start disabled and would
			// otherwise not be found. GET_META_DATA fills metaData.
			ActivityInfo receiver = pm.getReceiverInfo(new ComponentName(context, widgets[i]), PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
			// Only the first widget is enabled in the manifest, which matches the first-launch
			// toggle states.
			assertEquals(i == 0, receiver.enabled);
			assertEquals(settings[i], receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		}

		XmlResourceParser setting = context.getResources().getXml(R.xml.widget_setting);
		while (setting.getEventType() != XmlResourceParser.START_TAG) setting.next();
		// If the attribute is missing this returns 0, so the next assertion fails.
		int layout = setting.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		assertEquals(R.layout.widget_layout, layout);
		// createWidget inflates the layout for a new widget id, so the test can look for the clock
		// view inside it.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(PesoWidget.class, layout);
		assertTrue(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.clock) instanceof AnalogClock);
	}
}
