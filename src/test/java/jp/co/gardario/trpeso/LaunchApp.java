package jp.co.gardario.trpeso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, with Robolectric as Android's host, and prints what its first
 * screen shows. Not part of the test suite: run it with {@code mvn test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Gives the intent of the activity the launcher would start; null if the app has none,
		// which then fails below.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("Launched " + screen.getSimpleName() + ":");
		// android.R.id.content is the parent of the views set by setContentView.
		print((ViewGroup) activity.findViewById(android.R.id.content));
	}

	private void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			// Views without an id print "-"; getResourceEntryName throws for an id that names no
			// resource.
			String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println("  " + id + " " + view.getClass().getSimpleName() + text);
			// Depth first, each child printed before its own children, all with the same indent.
			if (view instanceof ViewGroup) print((ViewGroup) view);
		}
	}
}
