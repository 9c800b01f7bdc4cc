/*
 * Runs a game where the player taps the numbers 1 to 10, in order, on ten shuffled buttons. doInit
 * shuffles the numbers onto the buttons and shows the first target. onClick sends each button tap
 * to checkAnswer, which plays a sound and advances the target. After 10 is hit, finish_flag blocks
 * taps and TickHandler calls doInit again one second later to start a new round. Sounds come from
 * three MediaPlayers gated by a saved sound flag, and ad icons load in onResume and pause in
 * onPause.
 */
package jp.co.gardario.trpeso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;

public class NextNumber extends Activity implements View.OnClickListener{
	private ImageView   questionImage;
	private ImageButton returnButton;
	private ImageButton[] choiceButton;
	/**
	 * Clips s0, s1, s2: index 0 plays on a wrong tap, 1 on a correct tap and 2 when 10 is reached.
	 */
	private MediaPlayer[] mPlayer;
	/**
	 * choice_number[i] is the number drawn on button i; after doInit it is always a permutation of
	 * 1 to 10.
	 */
	private int[] choice_number;
	/**
	 * The next number the player must tap, from 1 to 10.
	 */
	private int current_number;
	private boolean finish_flag;
	private Random mRandom;
	private TickHandler tickHandler;
	private int resId;
    private boolean sound_flag;
	private NendAdIconLoader nendIconLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlayer         = new MediaPlayer[3];
		choice_number   = new int[10];
		choiceButton	= new ImageButton[10];
	    mRandom   	    = new Random();
		tickHandler 	= new TickHandler();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.next_number);
		questionImage = (ImageView)findViewById(R.id.question_image);
		returnButton  = (ImageButton)findViewById(R.id.return_button);
	    returnButton.setOnClickListener(this);
		getNendIconAd();
		// The sound setting is read once here, so a change made elsewhere takes effect the next
		// time this activity is created.
		loadPref();
		for(int i=0; i<3; i++){
	    	resId = getResources().getIdentifier("s"+String.valueOf(i), "raw", getPackageName());
			mPlayer[i] = MediaPlayer.create(this,resId);
		}
		doInit();
	}
    private void loadPref(){
        SharedPreferences pref = getSharedPreferences("Pesoguin", MODE_PRIVATE);
        sound_flag = pref.getBoolean("sound_flag", true);
    }
    private void playSound(int s_number){
    	try{
	            if(sound_flag){
	            mPlayer[s_number].seekTo(0);
	            mPlayer[s_number].start();
	        }
	    }catch(Exception e){}
	}
    private void stopSound(int s_number){
    	try{
    		mPlayer[s_number].stop();
			mPlayer[s_number].prepare();
		}catch(Exception e){}
	}
	/**
	 * Called from onCreate and again by TickHandler after each win, so it resets all round state
	 * and redraws every image.
	 */
	private void doInit(){
	   	for(int i=0; i<10; i++){
			resId = getResources().getIdentifier("choice_button"+String.valueOf(i), "id", getPackageName());
			choiceButton[i] = (ImageButton)findViewById(resId);
		    choiceButton[i].setOnClickListener(this);
		}
		finish_flag    = false;
		current_number = 1;
		for(int i=0; i<10; i++){
			choice_number[i] = i + 1;
		}
		// 100 passes, each swapping every slot j with a random slot; only swaps are made, so the
		// array stays a permutation of 1 to 10.
		for(int i=0; i<100; i++){
			for(int j=0; j<10; j++){
				int w1 = calcRandom(10);
				int w2 = choice_number[j];
				choice_number[j]  = choice_number[w1];
				choice_number[w1] = w2;
			}
		}
	    resId = getResources().getIdentifier("number"+String.valueOf(current_number), "drawable", getPackageName());
	    questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
		for(int i=0; i<10; i++){
	    	resId = getResources().getIdentifier("number"+String.valueOf(choice_number[i]), "drawable", getPackageName());
			choiceButton[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
		}
		doAnimation(questionImage);
	}
	public void onClick(View v) {
		// finish_flag blocks answer taps during the one-second pause after a win, while the return
		// button below still works.
		if(!finish_flag){
			if      (v == choiceButton[0]){checkAnswer(0);}
			else if (v == choiceButton[1]){checkAnswer(1);}
			else if (v == choiceButton[2]){checkAnswer(2);}
			else if (v == choiceButton[3]){checkAnswer(3);}
			else if (v == choiceButton[4]){checkAnswer(4);}
			else if (v == choiceButton[5]){checkAnswer(5);}
			else if (v == choiceButton[6]){checkAnswer(6);}
			else if (v == choiceButton[7]){checkAnswer(7);}
			else if (v == choiceButton[8]){checkAnswer(8);}
			else if (v == choiceButton[9]){checkAnswer(9);}
		}
		if(v == returnButton){
			setResult(RESULT_OK);
			finish();
		}
	}
	private void checkAnswer(int ans){
		// Example: with current_number 3, tapping the button whose choice_number is 3 marks it
		// with peso11 and shows number4; any other button plays clip 0 and changes nothing.
		if(current_number==choice_number[ans]){
			playSound(1);
			choiceButton[ans].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.peso11));
			// When 10 is matched, current_number stays 10 and the restart is scheduled 1000 ms
			// later.
			if(current_number==10){
				playSound(2);
				finish_flag = true;
				tickHandler.sleep(1000);
			}else{
				current_number++;
				resId = getResources().getIdentifier("number"+String.valueOf(current_number), "drawable", getPackageName());
			    questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
			}
		}else{
			playSound(0);
		}
	}
	private void doAnimation(View animation_view){
		AnimationSet animation = new AnimationSet(true);
		Animation alpha  = new AlphaAnimation(1f, 0f);
		// Rotation pivots at the absolute point (40, 40) pixels of the view; all three effects
		// share the 500 ms duration and the view returns to normal afterwards.
		Animation rotate = new RotateAnimation(0f, 360f,40,40);
		Animation scale  = new ScaleAnimation(1f,2f,1f,2f);
		animation.addAnimation(alpha);
		animation.addAnimation(rotate);
		animation.addAnimation(scale);
		animation.setDuration(500);
		animation_view.startAnimation(animation);
	}
	private class TickHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls tickHandler, so a restart message still pending after destroy does
			// nothing.
			if(tickHandler!=null){
				doInit();
			}
		}
		public void sleep(long delayMills) {
			// Removing any queued message first leaves at most one pending restart.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}
	}
	private int calcRandom(int range_factor){
	    // The unsigned shift clears the sign bit so the modulo is never negative, giving 0 to
	    // range_factor-1. Example: nextInt -7 becomes 2147483644, and that % 10 gives 4.
	    return (mRandom.nextInt()>>>1) % range_factor;
	}
	private void showToast(String text){
		Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		for(int i=0; i<3; i++){
		    // A player can be null if MediaPlayer.create failed; errors from stop on a player in
		    // an odd state are swallowed so the other players are still released.
		    if(mPlayer[i] != null) {
		        try {
		            mPlayer[i].stop();
		            mPlayer[i].release();
		            mPlayer[i] = null;
		        } catch(Exception e) {}
		    }
		}
		tickHandler = null;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The loader was built by getNendIconAd during onCreate, so it is non-null here.
		nendIconLoader.loadAd();
	}
	@Override
	public void onPause() {
		super.onPause();
		nendIconLoader.pause();
	}

	private void getNendIconAd(){
		// The null check builds the loader only once per activity instance and attaches all six
		// icon views with black titles.
		if(nendIconLoader==null){
			NendAdIconView mNendAdIconView1 = (NendAdIconView)findViewById(R.id.nend_icon1);
			NendAdIconView mNendAdIconView2 = (NendAdIconView)findViewById(R.id.nend_icon2);
			NendAdIconView mNendAdIconView3 = (NendAdIconView)findViewById(R.id.nend_icon3);
			NendAdIconView mNendAdIconView4 = (NendAdIconView)findViewById(R.id.nend_icon4);
			NendAdIconView mNendAdIconView5 = (NendAdIconView)findViewById(R.id.nend_icon5);
			NendAdIconView mNendAdIconView6 = (NendAdIconView)findViewById(R.id.nend_icon6);
			mNendAdIconView1.setTitleColor (Color.BLACK);
			mNendAdIconView2.setTitleColor (Color.BLACK);
			mNendAdIconView3.setTitleColor (Color.BLACK);
			mNendAdIconView4.setTitleColor (Color.BLACK);
			mNendAdIconView5.setTitleColor (Color.BLACK);
			mNendAdIconView6.setTitleColor (Color.BLACK);
			nendIconLoader = new NendAdIconLoader(getApplicationContext(),0,"YOUR_NEND_API_KEY");
			nendIconLoader.addIconView(mNendAdIconView1);
			nendIconLoader.addIconView(mNendAdIconView2);
			nendIconLoader.addIconView(mNendAdIconView3);
			nendIconLoader.addIconView(mNendAdIconView4);
			nendIconLoader.addIconView(mNendAdIconView5);
			nendIconLoader.addIconView(mNendAdIconView6);
		}
	}
}
