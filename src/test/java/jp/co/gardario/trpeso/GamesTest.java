/*
 * Robolectric tests of the five game activities, plus static helpers that TopTest also uses.
 * recordPlayers hooks ShadowMediaPlayer so each MediaPlayer a game creates is appended to players.
 * The tests then read indexes 0, 1 and 2 as the miss, hit and round-cleared sounds of the game
 * just opened. shown names the drawable on a view, choices collects the choice_buttonN views, and
 * idle moves the main looper's clock forward. Together these let a test tap cards and check sounds
 * and the timing of a new deal.
 */
package jp.co.gardario.trpeso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	/** Players in creation order: s0 (miss), s1 (hit), s2 (round cleared) of each game opened. */
	static final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// players is static and survives between tests, so it is cleared and the hooks are set
		// again before each test.
		recordPlayers();
	}

	static void recordPlayers() {
		players.clear();
		// Every data source is treated as a 10000 ms clip that is ready without delay, so the
		// games' players can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Players are added in the order they are created; that order is what gives them their
		// indexes.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The drawable name an image view shows, e.g. "peso5". */
	static String shown(ImageView view) {
		// The bitmap description ends with the resource path, so the text after the last '/' is
		// the drawable name. A view whose drawable is not a BitmapDrawable fails the cast.
		String description = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
		return description.substring(description.lastIndexOf('/') + 1);
	}

	static ImageButton[] choices(Activity activity, int count) {
		ImageButton[] buttons = new ImageButton[count];
		for (int i = 0; i < count; i++) {
			// The buttons are looked up by the names choice_button0 to choice_button(count-1).
			int id = activity.getResources().getIdentifier("choice_button" + i, "id", activity.getPackageName());
			buttons[i] = activity.findViewById(id);
		}
		return buttons;
	}

	static void idle(long millis) {
		// The main looper is paused, so this advances its clock by millis and runs only the tasks
		// due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void gamesStopTurningTheirAdIconsWhilePaused() {
		for (Class<? extends Activity> gameClass : List.of(SamePicture.class, SamePictures.class,
				SameNumbers.class, NextNumber.class, SixPairs.class)) {
			ActivityController<? extends Activity> game = Robolectric.buildActivity(gameClass).setup();
			// getNextScheduledTaskTime is Duration.ZERO when nothing is queued, so a nonzero value
			// means the resumed game has a task scheduled.
			assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
			game.pause();
			assertEquals(gameClass.getSimpleName(), Duration.ZERO,
					shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
			game.resume();
			assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
			// Each game is destroyed so the next game's checks see only that game's own tasks.
			game.pause().stop().destroy();
		}
	}

	@Test
	public void samePictureDealsAgainOnlyOnTheRightPick() {
		Activity game = Robolectric.buildActivity(SamePicture.class).setup().get();
		ImageView question = game.findViewById(R.id.question_image);
		ImageButton[] choice = choices(game, 3);
		Set<String> names = new HashSet<>();
		int right = -1;
		for (int i = 0; i < 3; i++) {
			// The pattern accepts peso1 to peso30.
			assertTrue(shown(choice[i]).matches("peso([1-9]|[12][0-9]|30)"));
			names.add(shown(choice[i]));
			if (shown(choice[i]).equals(shown(question))) right = i;
		}
		assertEquals(3, names.size());
		assertNotEquals(-1, right);

		Drawable dealt = question.getDrawable();
		// (right + 1) % 3 is always a wrong choice; for example, right = 2 gives choice 0.
		choice[(right + 1) % 3].performClick();
		// The same Drawable object means no new question was dealt.
		assertSame(dealt, question.getDrawable());
		assertTrue(players.get(0).isPlaying());
		assertFalse(players.get(1).isPlaying());

		choice[right].performClick();
		assertNotSame(dealt, question.getDrawable());
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void samePicturesHidesEachMatch() {
		playMatching(SamePictures.class, "peso", "hide");
	}

	@Test
	public void sameNumbersMarksEachMatchWithPeso12() {
		playMatching(SameNumbers.class, "number", "peso12");
	}

	private void playMatching(Class<? extends Activity> gameClass, String prefix, String found) {
		Activity game = Robolectric.buildActivity(gameClass).setup().get();
		ImageView question = game.findViewById(R.id.question_image);
		ImageButton[] choice = choices(game, 12);
		List<ImageButton> hits = new ArrayList<>();
		ImageButton miss = null;
		for (ImageButton button : choice) {
			// At most 6 of the 12 cards match, so at least 6 miss and miss is never left null.
			if (shown(button).equals(shown(question))) hits.add(button);
			else miss = button;
		}
		assertTrue(shown(question).startsWith(prefix));
		assertTrue(hits.size() >= 2 && hits.size() <= 6);

		hits.get(0).performClick();
		assertEquals(found, shown(hits.get(0)));
		assertTrue(players.get(1).isPlaying());
		assertFalse(players.get(0).isPlaying());
		// A found card tapped again is a miss and does not count a second time.
		hits.get(0).performClick();
		assertTrue(players.get(0).isPlaying());
		// This taps every match except the last; with two matches the loop does not run.
		for (int i = 1; i < hits.size() - 1; i++) hits.get(i).performClick();
		Drawable dealt = question.getDrawable();
		// Even after 2000 ms, no new deal happens while one match is still unfound.
		idle(2000);
		assertSame(dealt, question.getDrawable());

		hits.get(hits.size() - 1).performClick();
		assertTrue(players.get(2).isPlaying());
		// The miss player is paused so the next check shows whether the tap starts it again.
		players.get(0).pause();
		miss.performClick();
		assertFalse("taps after the last match are ignored", players.get(0).isPlaying());
		// The new deal comes exactly 1000 ms after the last match: not at 999 ms, but at 1000 ms.
		idle(999);
		assertSame(dealt, question.getDrawable());
		idle(1);
		assertNotSame(dealt, question.getDrawable());
		for (ImageButton button : choice) assertTrue(shown(button).startsWith(prefix));
	}

	@Test
	public void nextNumberAsksForOneToTenInOrder() {
		Activity game = Robolectric.buildActivity(NextNumber.class).setup().get();
		ImageView question = game.findViewById(R.id.question_image);
		ImageButton[] choice = choices(game, 10);
		ImageButton[] byNumber = new ImageButton[11];
		// substring(6) removes "number", so "number7" goes to index 7. Index 0 stays unused.
		for (ImageButton button : choice) byNumber[Integer.parseInt(shown(button).substring(6))] = button;
		for (int n = 1; n <= 10; n++) assertNotNull(byNumber[n]);
		assertEquals("number1", shown(question));

		// A number tapped out of turn plays the miss sound and changes neither the question nor
		// the card.
		byNumber[2].performClick();
		assertEquals("number1", shown(question));
		assertEquals("number2", shown(byNumber[2]));
		assertTrue(players.get(0).isPlaying());

		for (int n = 1; n <= 10; n++) {
			byNumber[n].performClick();
			assertEquals("peso11", shown(byNumber[n]));
			if (n < 10) assertEquals("number" + (n + 1), shown(question));
		}
		assertTrue(players.get(2).isPlaying());
		idle(999);
		assertEquals("peso11", shown(byNumber[10]));
		idle(1);
		assertEquals("number1", shown(question));
		for (ImageButton button : choice) assertTrue(shown(button).startsWith("number"));
	}

	@Test
	public void sixPairsKeepsFoundPairsOpenAndDealsAgain() {
		Activity game = Robolectric.buildActivity(SixPairs.class).setup().get();
		ImageButton[] card = choices(game, 12);
		// waiting holds the index of a face-up card that has no partner yet, or -1. If the next
		// card differs, the first card hides and the new card waits; for example, if cards 0 and 1
		// differ, card 0 hides and waiting becomes 1. If it matches, the pair stays open and
		// waiting resets.
		String[] name = new String[12];
		int waiting = -1;
		for (int i = 0; i < 12; i++) {
			assertEquals("hide", shown(card[i]));
			card[i].performClick();
			name[i] = shown(card[i]);
			if (waiting >= 0 && !name[waiting].equals(name[i])) {
				assertEquals("a second card that doesn't match hides the first", "hide", shown(card[waiting]));
				waiting = i;
			} else {
				waiting = waiting >= 0 ? -1 : i;
			}
		}
		Set<String> pictures = new HashSet<>();
		for (int i = 0; i < 12; i++) {
			pictures.add(name[i]);
			int partner = -1;
			// partner ends as the last other card with the same picture.
			for (int j = 0; j < 12; j++) if (j != i && name[j].equals(name[i])) partner = j;
			assertTrue(partner >= 0);
			// If a pair is not yet fully open, the test taps card i and then its partner if still
			// hidden, and expects both to show the picture.
			if (shown(card[i]).equals("hide") || shown(card[partner]).equals("hide")) {
				card[i].performClick();
				if (shown(card[partner]).equals("hide")) card[partner].performClick();
				assertEquals(name[i], shown(card[i]));
				assertEquals(name[i], shown(card[partner]));
			}
		}
		// Six distinct pictures across twelve cards, each with a partner, means exactly six pairs.
		assertEquals(6, pictures.size());
		// The cards stay open for 999 ms after the last pair and are all hidden again at 1000 ms.
		idle(999);
		for (int i = 0; i < 12; i++) assertEquals(name[i], shown(card[i]));
		idle(1);
		for (int i = 0; i < 12; i++) assertEquals("hide", shown(card[i]));
	}

	@Test
	public void everyGameReturnsOkAndStaysSilentWithSoundOff() {
		Context context = RuntimeEnvironment.getApplication();
		// The flag is written before any game is built, so each game starts with sound off.
		context.getSharedPreferences("Pesoguin", Context.MODE_PRIVATE).edit().putBoolean("sound_flag", false).commit();
		Class<?>[] games = {SamePicture.class, SamePictures.class, SameNumbers.class, NextNumber.class, SixPairs.class};
		for (Class<?> gameClass : games) {
			Activity game = (Activity) Robolectric.buildActivity(gameClass.asSubclass(Activity.class)).setup().get();
			// The button count is 3 for SamePicture, 10 for NextNumber and 12 for the others.
			for (ImageButton button : choices(game, gameClass == SamePicture.class ? 3 : gameClass == NextNumber.class ? 10 : 12)) {
				button.performClick();
			}
			game.findViewById(R.id.return_button).performClick();
			assertTrue(game.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		}
		// 15 is 5 games times 3 players each: the games still create their players with sound off;
		// none of them plays.
		assertEquals(15, players.size());
		for (MediaPlayer player : players) assertFalse(player.isPlaying());
	}
}
