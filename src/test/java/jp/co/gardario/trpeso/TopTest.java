/*
 * Robolectric tests of the Top screen. Each menu button and the widget button must start its
 * screen with the expected request code. The sound button must switch its icon and the saved
 * sound_flag, and that switch must reach a game opened from the menu. The tests use the GamesTest
 * helpers through a static import, and recordPlayers runs before each test.
 */
package jp.co.gardario.trpeso;

import static org.junit.Assert.*;
import static jp.co.gardario.trpeso.GamesTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TopTest {

	@Before
	public void setUp() {
		recordPlayers();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		Activity top = Robolectric.buildActivity(Top.class).setup().get();
		int[] buttons = {R.id.menu_button0, R.id.menu_button1, R.id.menu_button2, R.id.menu_button3, R.id.menu_button5, R.id.about_widget_button};
		Class<?>[] screens = {SamePicture.class, SamePictures.class, SameNumbers.class, NextNumber.class, SixPairs.class, AboutWidget.class};
		// These codes are the INTENT_ values: 7 for menu_button5, and 0 for the widget screen.
		int[] codes = {2, 3, 4, 5, 7, 0};
		for (int i = 0; i < buttons.length; i++) {
			top.findViewById(buttons[i]).performClick();
			// Each call removes the started entry from the queue, so after the loop, null at the
			// end proves no extra screen was started.
			ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(codes[i], started.requestCode);
		}
		assertNull(shadowOf(top).getNextStartedActivityForResult());
	}

	@Test
	public void theSoundButtonSwitchesTheGamesSounds() {
		Activity top = Robolectric.buildActivity(Top.class).setup().get();
		ImageButton sound = top.findViewById(R.id.sound_button);
		// getCreatedFromResId shows which drawable resource the button is displaying.
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

		sound.performClick();
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// The default of true means this passes only if false was actually saved.
		assertFalse(top.getSharedPreferences("Pesoguin", Context.MODE_PRIVATE).getBoolean("sound_flag", true));
		assertFalse(hitSoundPlays(top));

		sound.performClick();
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(hitSoundPlays(top));
	}

	/** Opens SamePicture from the Top menu and taps all three choices, one of which is right. */
	private boolean hitSoundPlays(Activity top) {
		// Clearing players makes index 1 the hit player of the game opened next, since the
		// creation hook is still in place.
		players.clear();
		top.findViewById(R.id.menu_button0).performClick();
		Intent intent = shadowOf(top).getNextStartedActivityForResult().intent;
		// The game is built from the intent that Top started, as a real launch would be.
		Activity game = Robolectric.buildActivity(SamePicture.class, intent).setup().get();
		// Tapping all three choices guarantees one right pick, which starts the hit player unless
		// sound is off.
		for (ImageButton choice : choices(game, 3)) choice.performClick();
		return players.get(1).isPlaying();
	}
}
