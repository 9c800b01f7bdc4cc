/*
 * Launcher screen that starts each game or the widget screen for a result, and keeps a shared
 * sound on/off flag. onCreate sets up a full-screen window that keeps the screen on, registers
 * this activity as the click listener for every button, then loads the flag. onClick finds the
 * pressed button's index in MENU_ID and starts the matching class with the matching code. The
 * sound button flips the flag, saves it to the "Pesoguin" preferences and redraws its icon.
 */
package jp.co.gardario.trpeso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * Launcher screen: menu_buttonN opens the game whose INTENT_ code is N+2, about_widget_button the
 * widget screen, and sound_button turns the games' sounds on and off.
 */
public class Top extends Activity implements View.OnClickListener{
	// menu_button4 would open INTENT_THREE_PAIRS, whose screen is not part of this app.
	private static final int[] MENU_ID = {R.id.menu_button0, R.id.menu_button1, R.id.menu_button2, R.id.menu_button3, R.id.menu_button5};
	/**
	 * MENU_CLASS and MENU_CODE run parallel to MENU_ID, because onClick uses one index into all
	 * three; they must keep the same length and order.
	 */
	private static final Class<?>[] MENU_CLASS = {SamePicture.class, SamePictures.class, SameNumbers.class, NextNumber.class, SixPairs.class};
	private static final int[] MENU_CODE = {MyConst.INTENT_SAME_PICTURE, MyConst.INTENT_SAME_PICTURES, MyConst.INTENT_SAME_NUMBERS, MyConst.INTENT_NEXT_NUMBER, MyConst.INTENT_SIX_PAIRS};
	private ImageButton soundButton;
	private boolean sound_flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While this screen is in front, the volume keys adjust the music stream rather than the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature must come before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.top);
		for(int i=0; i<MENU_ID.length; i++){
			findViewById(MENU_ID[i]).setOnClickListener(this);
		}
		findViewById(R.id.about_widget_button).setOnClickListener(this);
		// soundButton must be assigned before loadPref, because loadPref calls showSound, which
		// sets the button's image.
		soundButton = (ImageButton)findViewById(R.id.sound_button);
		soundButton.setOnClickListener(this);
		loadPref();
	}
	public void onClick(View v) {
		for(int i=0; i<MENU_ID.length; i++){
			if(v.getId() == MENU_ID[i]){
				// The request code is the game's INTENT_ constant; for example, index 4
				// (menu_button5) starts SixPairs with INTENT_SIX_PAIRS, which TopTest expects to
				// be 7.
				startActivityForResult(new Intent(this, MENU_CLASS[i]), MENU_CODE[i]);
			}
		}
		// Menu ids are distinct from these two ids, so a menu tap falls through both branches.
		if(v.getId() == R.id.about_widget_button){
			startActivityForResult(new Intent(this, AboutWidget.class), MyConst.INTENT_ABOUT_WIDGET);
		}else if(v == soundButton){
			sound_flag = !sound_flag;
			// The flag is saved before the icon changes, so a game opened next reads the new
			// value.
			savePref();
			showSound();
		}
	}
	private void loadPref(){
		// The games read the same key with the same default of true.
		SharedPreferences pref = getSharedPreferences("Pesoguin", MODE_PRIVATE);
		// The default of true means sound is on until the user first switches it off.
		sound_flag = pref.getBoolean("sound_flag", true);
		showSound();
	}
	private void savePref(){
		SharedPreferences pref = getSharedPreferences("Pesoguin", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("sound_flag", sound_flag);
		// commit writes to storage before it returns.
		editor.commit();
	}
	private void showSound(){
		soundButton.setImageResource(sound_flag ? R.drawable.sound_on : R.drawable.sound_off);
	}
}
