/*
 * Lets the user switch each of the app's home-screen widget providers on or off, and saves each
 * choice. onCreate binds the toggles with ids toggle1 to toggleN and the return button. It then
 * seeds first-run defaults in the "Pesoguin" preferences with defaultPref and shows the saved
 * state with loadPref. A user flip in onCheckedChanged enables or disables the matching PesoWidget
 * class through PackageManager, saves the flag and sets change_flag. Both the return button and
 * the back key then finish with RESULT_OK, first showing a confirmation dialog if anything
 * changed.
 */
package jp.co.gardario.trpeso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

public class AboutWidget extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private ImageButton returnButton;
	private ToggleButton[] toggleButton;
	int resId;
	/**
	 * True only while loadPref sets toggles from saved state, so onCheckedChanged ignores those
	 * programmatic changes instead of writing them back to the package manager and preferences.
	 */
	boolean init_flag;
	/**
	 * Set by any user flip; decides whether leaving shows the restart confirmation dialog before
	 * finishing.
	 */
	boolean change_flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// One extra slot so index i lines up with view id toggle<i>; slot 0 is never filled.
		toggleButton = new ToggleButton[MyConst.WIDGET_NUM+1];
		setContentView(R.layout.about_widget);
		for(int i=1; i<=MyConst.WIDGET_NUM; i++){
			// The layout must define toggle1 through toggleN: getIdentifier yields 0 for a missing
			// name, and the listener call below would then fail on a null view.
			resId = getResources().getIdentifier("toggle"+String.valueOf(i), "id", getPackageName());
			toggleButton[i] = (ToggleButton)findViewById( resId );
			toggleButton[i].setOnCheckedChangeListener(this);
		}
		returnButton = (ImageButton)findViewById(R.id.return_button);
		returnButton.setOnClickListener(this);

		// defaultPref must run before loadPref so every widget_flag key exists; loadPref's own
		// fallback of true then never applies.
		defaultPref();
		loadPref();
	}
	public void onClick(View v) {
		if(v == returnButton){
			// With changes pending, the activity finishes only from the dialog's OK; the message
			// says a power-off and restart is needed before the widget selection screen reflects
			// the new on/off settings.
			if(change_flag){
				AlertDialog.Builder ad;
				ad = new AlertDialog.Builder(this);
				ad.setIcon(R.drawable.icon);
				ad.setTitle	("確認");
				ad.setMessage("ウィジェット選択画面にON/OFF設定を反映するためには、一旦電源を切って再起動する必要があります。");
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface di, int which_button) {
						setResult(RESULT_OK);
						finish();
					}
				});
				ad.create();
				ad.show();
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		// The back key is consumed on both press and release because ret is true, but only
		// ACTION_DOWN acts, taking the same exit path as the return button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch(event.getAction()){
				case KeyEvent.ACTION_DOWN:
					if(change_flag){
						AlertDialog.Builder ad;
						ad = new AlertDialog.Builder(this);
						ad.setIcon(R.drawable.icon);
						ad.setTitle	("確認");
						ad.setMessage("ウィジェット選択画面にON/OFF設定を反映するためには、一旦電源を切って再起動する必要があります。");
						ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface di, int which_button) {
								setResult(RESULT_OK);
								finish();
							}
						});
						ad.create();
						ad.show();
					}else{
						setResult(RESULT_OK);
						finish();
					}
					break;
				default:
					break;
			}
			ret = true;
	    } else {
	    	ret = super.dispatchKeyEvent(event);
	    }
	    return ret;
	}
	private void showToast(String text){
		Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for(int i=1; i<=MyConst.WIDGET_NUM; i++){
			// The toggle that fired is found by identity with the view, so loop index i is the
			// widget number.
			if(buttonView == toggleButton[i] && !init_flag){
				if (isChecked) {
	    	    	PackageManager pm;
	    	    	pm = getPackageManager();
	    	    	// Indices 1 to 5 map to PesoWidget and PesoWidget2 to PesoWidget5;
	    	    	// DONT_KILL_APP keeps the app process running while the component state
	    	    	// changes. Any index above 5 would only save its flag.
	    	    	if(i==1){pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget.class),  PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==2){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget2.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==3){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget3.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==4){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget4.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==5){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget5.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);}
	    	    	// Persisted so loadPref shows this toggle in the same state next time.
	    	    	savePref(i,true);
	    	    	change_flag = true;
	    	    } else {
	    	    	PackageManager pm;
	    	    	pm = getPackageManager();
	    	    	if(i==1){pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget.class),  PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==2){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget2.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==3){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget3.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==4){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget4.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);}
	    	    	else if(i==5){	pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), PesoWidget5.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);}
	    	    	savePref(i,false);
	    	    	change_flag = true;
	    	    }
			}
		}
	}
	/**
	 * default_flag<i> records that widget i was seeded, so each widget is seeded once and later
	 * user choices are never overwritten. Example: a fresh install writes widget_flag1=true and
	 * widget_flag2 to widget_flag5=false.
	 */
	private void defaultPref(){
		for(int i=1; i<=MyConst.WIDGET_NUM; i++){
			SharedPreferences pref1 = getSharedPreferences("Pesoguin", MODE_PRIVATE);
			boolean flag =pref1.getBoolean("default_flag"+String.valueOf(i), false);
			if(!flag){
				SharedPreferences pref = getSharedPreferences("Pesoguin", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("default_flag"+String.valueOf(i) ,true);
				if(i==1){	editor.putBoolean("widget_flag"+String.valueOf(i), true);}
				else{		editor.putBoolean("widget_flag"+String.valueOf(i), false);}
	    		editor.commit();
			}
		}
	}
	private void loadPref(){
		init_flag = true;
		for(int i=1; i<=MyConst.WIDGET_NUM; i++){
			SharedPreferences pref = getSharedPreferences("Pesoguin", MODE_PRIVATE);
			boolean flag = pref.getBoolean("widget_flag"+String.valueOf(i), true);
			if(flag){
				toggleButton[i].setChecked(true);
			}else{
				toggleButton[i].setChecked(false);
			}
		}
		init_flag = false;
	}
	/**
	 * commit writes synchronously, so the flag is stored before the toggle handler returns.
	 */
	private void savePref(int id,boolean flag){
		SharedPreferences pref = getSharedPreferences("Pesoguin", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("widget_flag"+String.valueOf(id), flag);
		editor.commit();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
