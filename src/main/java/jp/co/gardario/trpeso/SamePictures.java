/*
 * Runs a find-the-same-picture round. One target picture is shown above a grid of twelve buttons.
 * Between two and six of the buttons carry that same picture and the rest carry other pictures.
 * showQuestion builds and shuffles the board, onClick sends each button tap to checkAnswer, and
 * checkAnswer counts down the copies still to find in question_num. When that count reaches zero,
 * finish_flag locks the grid and TickHandler calls showQuestion again after one second, so rounds
 * repeat until the return button ends the activity with RESULT_OK.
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
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;

public class SamePictures extends Activity implements View.OnClickListener {
	
	/**
	 * Picture name shown on each of the twelve buttons, by button index; a found copy is
	 * overwritten with "finish" so tapping it again can never match the target, whose name always
	 * begins with "peso".
	 */
	private String[] choice;
    
	private MediaPlayer[] mPlayer;
	private Random mRandom;
	private TickHandler tickHandler;
	private ImageView questionImage;
	private ImageButton[] choiceButton;
	private ImageButton returnButton;
	private boolean finish_flag;
	/**
	 * Copies of the target still hidden in the grid; set to 2..6 per round and decremented on each
	 * hit.
	 */
	private int question_num;
	/**
	 * Scratch resource id reused by every name-to-id lookup in this class.
	 */
	private int resId;
	private boolean sound_flag;
	private String question;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPlayer=new MediaPlayer[3];
		
		choice = new String[12];

		choiceButton=new ImageButton[12];
		
		mRandom=new Random();
		tickHandler=new TickHandler();
    	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.same_pictures);
		
		questionImage=(ImageView)findViewById(R.id.question_image);
		
		returnButton=(ImageButton)findViewById(R.id.return_button);
		returnButton.setOnClickListener(this);

		getNendIconAd();

        loadPref();
        
        // Loads raw sounds s0, s1 and s2 into slots 0..2; checkAnswer plays 0 on a miss, 1 on a
        // hit and 2 when the round is complete.
        for(int i=0;i<3;i++){
        	resId=getResources().getIdentifier("s"+String.valueOf(i),"raw",getPackageName());
        	mPlayer[i]=MediaPlayer.create(this,resId);
        }
        
        showQuestion();
	}
	
    /**
     * Reads the sound switch once per activity creation; if the key is absent, sound defaults to
     * on.
     */
    private void loadPref(){

    	SharedPreferences settings = getSharedPreferences("Pesoguin", MODE_PRIVATE);
        sound_flag = settings.getBoolean("sound_flag", true);
        

    }
    
    /**************************
     * サウンドを鳴らす
     * *************************/
    private void playSound(int id){
    	// seekTo(0) restarts a sound that is still playing from the previous tap, and any
    	// exception, such as from a player that MediaPlayer.create could not build, is ignored.
    	try{
    		if(sound_flag){
	    		mPlayer[id].seekTo(0);
	    		mPlayer[id].start();
    		}
    	}catch(Exception e){
    	}
    }
    
    /**************************
     * サウンドを停止する
     * *************************/
    private void stopSound(int id){
    	// After stop the player must be prepared again before it can be started, so prepare
    	// follows stop.
    	try{
    		mPlayer[id].stop();
    		mPlayer[id].prepare();
    	}catch(Exception e){
    	}
    }
    
	private void showQuestion() {
		
		String candidate="";
		boolean flag=false;
		
		// Button ids are looked up by name, choice_button0 to choice_button11, so the layout must
		// define all twelve ids.
		for(int i=0;i<12;i++){
			resId=getResources().getIdentifier("choice_button"+String.valueOf(i),"id",getPackageName());
			choiceButton[i]=(ImageButton)findViewById(resId);
			choiceButton[i].setOnClickListener(this);
		}

    	finish_flag=false;
    	// calcRandom(5) gives 0..4, so each round has between 2 and 6 copies of the target and
    	// between 10 and 6 other pictures.
    	question_num=calcRandom(5)+2;
    	question="peso"+String.valueOf(calcRandom(MyConst.PICTURE_PATTERN)+1);
    	
    	for(int i=0;i<12-question_num;i++){
    		
    		choice[i]="";
    		
			// 画像のダブりチェック
	        
    		while(!flag){
    			// Redraws until the candidate differs from the target; other pictures may repeat
    			// among themselves, only the target is excluded.
    			flag=true;
    			candidate="peso"+String.valueOf(calcRandom(MyConst.PICTURE_PATTERN)+1);
    			if(candidate.equals(question))flag=false;
    		}
			choice[i]=candidate;
			
			flag=false;
    	}
    	
    	// The last question_num slots get the target, so before shuffling the board is the other
    	// pictures followed by the copies.
    	for(int i=12-question_num;i<12;i++){
    		choice[i]=question;
    	}
    	
        // 順番をランダムに入れ替え
        
        for(int i=0;i<100;i++){
	        // Each of 100 passes swaps every slot with a random slot, scattering the target copies
	        // across the grid.
	        for(int j=0;j<12;j++){
	        	int w=calcRandom(12);     // 入れ替えるカードを決定
		      	String swap_data;
		      	swap_data=choice[j];
		      	choice[j]=choice[w];
		      	choice[w]=swap_data;
	      	}
		}
        
	  	// 画像の貼り付け
        resId=getResources().getIdentifier(question,"drawable",getPackageName());	        
	  	// The drawable name must equal the picture name, so "peso" plus each number up to
	  	// MyConst.PICTURE_PATTERN needs a matching drawable.
	  	questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),resId));

	  	for(int i=0;i<12;i++){
	  		resId=getResources().getIdentifier(choice[i],"drawable",getPackageName());
            choiceButton[i].setImageBitmap(BitmapFactory.decodeResource(getResources(),resId));
	  	}

	  	// Only the target image is animated; the grid appears at once.
	  	doAnimation(questionImage);

	}

	@Override
	public void onClick(View view) {
		
		// While finish_flag is set, taps on the grid are ignored until the next round, but the
		// return button still works.
		if(finish_flag==false){
	        
	    	if(view==choiceButton[0])checkAnswer(0);
	    	else if(view==choiceButton[1])checkAnswer(1);
	    	else if(view==choiceButton[2])checkAnswer(2);
	    	else if(view==choiceButton[3])checkAnswer(3);
	    	else if(view==choiceButton[4])checkAnswer(4);
	    	else if(view==choiceButton[5])checkAnswer(5);
	    	else if(view==choiceButton[6])checkAnswer(6);
	    	else if(view==choiceButton[7])checkAnswer(7);
	    	else if(view==choiceButton[8])checkAnswer(8);
	    	else if(view==choiceButton[9])checkAnswer(9);
	    	else if(view==choiceButton[10])checkAnswer(10);
	    	else if(view==choiceButton[11])checkAnswer(11);
	    	
		}
		
		if(view==returnButton){
			setResult(RESULT_OK);
			finish();
		}
		
	}
	
	/*************************
	 * 当否チェック
	 *************************/
	private void checkAnswer(int ans){
		
		// For example, with three copies left, a hit hides that button, plays sound 1 and leaves
		// two; the third hit plays sound 2 and schedules the next round.
		if(question.equals(choice[ans])){
			choiceButton[ans].setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.hide));
			choice[ans]="finish";
			playSound(1);
			question_num--;
			if(question_num==0){
				playSound(2);
				finish_flag=true;
				// Rebuilds the board after one second, leaving time for the completion sound.
				tickHandler.sleep(1000);
			}
		}
		else playSound(0);
	}
	
	private void doAnimation(View animation_view){
		
	    // Passing true makes all three animations share the interpolator set below.
	    AnimationSet anim_set=new AnimationSet(true);
		
		AlphaAnimation fade_anim=new AlphaAnimation(0f,1f);
		// The target drops from 800 pixels above while shrinking from five times its size and
		// fading in over 1.5 seconds.
		ScaleAnimation scale_anim=new ScaleAnimation(5f,1f,5f,1f);
		TranslateAnimation trans_anim=new TranslateAnimation(0f,0f,-800f,0f);
        
        anim_set.addAnimation(fade_anim);
        anim_set.addAnimation(scale_anim);
        anim_set.addAnimation(trans_anim);
        
        anim_set.setDuration(1500);        // アニメーション時間
        anim_set.setInterpolator(this, android.R.anim.anticipate_overshoot_interpolator);   // 補間機（アニメーションの動き方を指定）
        
        animation_view.startAnimation(anim_set);        // アニメーション開始
		
	}
	
    private int calcRandom(int r){
    	// The unsigned shift clears the sign bit so the remainder is never negative; for example,
    	// nextInt -1 becomes 2147483647, and % 12 gives 7. r must be above zero.
    	int w=mRandom.nextInt();
    	w = w >>> 1;
    	w = w % r;
    	
    	return w;
    }
    
	private void showToast(String mg){
		Toast.makeText(SamePictures.this,mg,Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(int RequestCode,int ResultCode,Intent data){
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration cfg){
		
		super.onConfigurationChanged(cfg);
	}

    private class TickHandler extends Handler {
		@Override
		public void handleMessage(Message m) {
            // onDestroy nulls tickHandler, so a restart still queued when the activity is
            // destroyed does not rebuild the board.
            if (tickHandler!=null) {
				showQuestion();
            }
        }

		public void sleep(long delayMills) {
            // Clearing any pending message first keeps at most one restart queued.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMills);
        }

    };

	@Override
    public void onDestroy(){
        super.onDestroy();
        
		// Each player is stopped, released and dropped; failures are ignored so the remaining
		// players are still released.
		for(int i=0;i<3;i++){
			if(mPlayer[i]!=null){
	            try {
	            	mPlayer[i].stop();
	            	mPlayer[i].release();
	                mPlayer[i]=null;
	            } catch (Exception e) {
	            }
			}
		}
        
        tickHandler=null;
    }
	
	@Override
	public void onResume() {
		
		super.onResume();

		// nendIconLoader is created in onCreate through getNendIconAd, which runs before onResume,
		// so it is set by this point.
		nendIconLoader.loadAd();
		
	}

	@Override
	public void onPause() {

		super.onPause();

		nendIconLoader.pause();
		
	}

	private NendAdIconLoader nendIconLoader = null;
	/**
	 * Builds the ad loader once, binding six icon views from the layout with black titles; later
	 * calls do nothing while the loader exists.
	 */
	private void getNendIconAd() {
		
		if (nendIconLoader == null) {
			
			NendAdIconView mNendAdIconView1 = (NendAdIconView) findViewById(R.id.nend_icon1);
			NendAdIconView mNendAdIconView2 = (NendAdIconView) findViewById(R.id.nend_icon2);
			NendAdIconView mNendAdIconView3 = (NendAdIconView) findViewById(R.id.nend_icon3);
			NendAdIconView mNendAdIconView4 = (NendAdIconView) findViewById(R.id.nend_icon4);
			NendAdIconView mNendAdIconView5 = (NendAdIconView) findViewById(R.id.nend_icon5);
			NendAdIconView mNendAdIconView6 = (NendAdIconView) findViewById(R.id.nend_icon6);
			
			mNendAdIconView1.setTitleColor(Color.BLACK);
			mNendAdIconView2.setTitleColor(Color.BLACK);
			mNendAdIconView3.setTitleColor(Color.BLACK);
			mNendAdIconView4.setTitleColor(Color.BLACK);
			mNendAdIconView5.setTitleColor(Color.BLACK);
			mNendAdIconView6.setTitleColor(Color.BLACK);
            
			nendIconLoader = new NendAdIconLoader(getApplicationContext(),
					0, "YOUR_NEND_API_KEY");
			nendIconLoader.addIconView(mNendAdIconView1);
			nendIconLoader.addIconView(mNendAdIconView2);
			nendIconLoader.addIconView(mNendAdIconView3);
			nendIconLoader.addIconView(mNendAdIconView4);
			nendIconLoader.addIconView(mNendAdIconView5);
			nendIconLoader.addIconView(mNendAdIconView6);

		}
	}
    
}
