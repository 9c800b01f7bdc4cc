/*
 * Runs a find-every-match round: one target number image is shown, and twelve image buttons hold
 * between two and six copies of it among other numbers, and the player taps every copy. onCreate
 * builds the screen, the ad icons, the sound setting and three sound players, then showQuestion
 * deals a round. onClick routes taps to checkAnswer, which counts down the copies left. When that
 * count reaches zero, finish_flag blocks further choice taps and TickHandler calls showQuestion
 * again one second later. The choice, choiceButton and question fields are shared by these methods
 * and rebuilt each round.
 */
package jp.co.gardario.trpeso;

import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;

public class SameNumbers extends Activity implements OnClickListener{
	
	/**
	 * Sound players are indexed 0 for a wrong tap, 1 for a correct tap and 2 for a completed
	 * round, loaded from raw resources named s0 to s2.
	 */
	private final static int NUM_SE = 3;
	private MediaPlayer[] mPlayer;
    private int resId;
	/**
	 * Drawable name shown on each of the twelve buttons, in button order; a found copy is
	 * overwritten with "finish" so it can no longer equal question.
	 */
	private String[] choice;
	private ImageButton[] choiceButton;
	private String question;
	/**
	 * Copies of the answer still to be found; set to 2..6 per round and decremented by
	 * checkAnswer.
	 */
	private int question_num;
	private ImageButton returnButton;
	/**
	 * True from the last correct tap until the next round is dealt; onClick ignores choice buttons
	 * while it is set.
	 */
	private boolean finish_flag;
	private ImageView questionImage;
	private Random mRandom;
	/**
	 * Posts the delayed start of the next round; nulled in onDestroy so a message delivered
	 * afterwards does nothing.
	 */
	private TickHandler tickHandler;
	private boolean sound_flag;
	private NendAdIconLoader nendIconLoader = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPlayer = new MediaPlayer[NUM_SE];
        choice = new String[12];
        choiceButton = new ImageButton[12];
        mRandom = new Random();
        tickHandler = new TickHandler();

        //ボリュームキーでメディアボリューム変更
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        //ステータスバー
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Window feature and flags are set before the layout is attached, because
        // requestWindowFeature fails once content has been added.
        setContentView(R.layout.same_numbers);
        
        //問題データの読み込み
        questionImage = (ImageView)this.findViewById(R.id.question_image);
        returnButton = (ImageButton)this.findViewById(R.id.return_button);
        returnButton.setOnClickListener(this);
        
        //Nend
        getNendIconAd();

    	// The sound setting is read once here, so a change made elsewhere takes effect the next
    	// time this screen is created.
    	loadPref();

    	//SE
        for(int i=0;i<NUM_SE;i++){
        	// getIdentifier returns 0 for a missing name, and MediaPlayer.create returns null when
        	// it cannot build a player; playSound's catch absorbs the resulting failure.
        	resId = getResources().getIdentifier("s" + String.valueOf(i), "raw", getPackageName());
        	mPlayer[i] = MediaPlayer.create(this, resId);
        }
        
        //問題表示
        showQuestion();
    }
	
    
    private void loadPref(){

    	//設定の読み込み
    	SharedPreferences settings = getSharedPreferences("Pesoguin", Context.MODE_PRIVATE);
    	// Sound defaults to on when the preference has never been saved.
    	sound_flag = settings.getBoolean("sound_flag", true);

    }    
    
    // SE再生
    private void playSound(int id){
    	try{
			if(sound_flag){
				// Rewinding first makes a repeated tap restart the clip from its beginning, even
				// if it is still playing or has finished.
				mPlayer[id].seekTo(0);
				mPlayer[id].start();
			}
		}catch(Exception e){
		}
    	
    }
    // SE停止
    private void stopSound(int id){
    	try{
	    	mPlayer[id].stop();
			mPlayer[id].prepare();
		}catch(Exception e){
		}
    }
    
    /**
     * Deals a new round: draws the copy count and the answer, fills the decoy slots, appends the
     * answer copies, shuffles, then loads the images. Called from onCreate and from TickHandler.
     */
    private void showQuestion(){
        boolean data_exist = false;
        String choice_data = "";

        //選択肢ボタンにリスナーを仕込む
        for(int i=0;i<12;i++){
	        // Buttons are found by the ids choice_button0 to choice_button11, so the layout must
	        // define all twelve; listeners are set again each round.
	        resId = getResources().getIdentifier("choice_button" + String.valueOf(i), "id", getPackageName());
	        choiceButton[i] = (ImageButton)this.findViewById(resId);
	        choiceButton[i].setOnClickListener(this);
        }
        
        finish_flag = false;
        
        //問題数(2-6問)
        question_num = calcRandom(5)+2;
        //正解をランダムでセット
        question = "number" + String.valueOf(calcRandom(10)+1);
        
        //選択肢をランダムでセット
        for(int i=0;i<12-question_num;i++){
        	choice[i] = "";
    		//問題と選択肢が重ならない
    		while(!data_exist){
    			data_exist = true;
    			choice_data = "number" + String.valueOf(calcRandom(10)+1);
        		if(choice_data.equals(question)){
            		data_exist = false;
        		}
			}
    		choice[i] = choice_data;
            // Reset so the next slot's loop runs again.
            data_exist = false;
        }
        
        // The last question_num slots hold the answer before shuffling; with 4 copies these are
        // slots 8 to 11.
        for(int i=12-question_num;i<12;i++){
			choice[i] = question;
        }

        //選択肢をシャッフル
        for(int n=0;n<100;n++){
	        // Each pass swaps every slot with a random slot; 100 passes spread the answer copies
	        // across the grid.
	        for(int i=0;i<12;i++){
	        	int w = calcRandom(12);
	            String swap_data = choice[i];
	            choice[i] = choice[w];
	            choice[w] = swap_data;
	        }
        }
        
        //問題画像表示
        resId = getResources().getIdentifier(question, "drawable", getPackageName());
		questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        
        //選択肢画像表示
        for(int i=0;i<12;i++){
			resId = getResources().getIdentifier(choice[i], "drawable", getPackageName());
			choiceButton[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        }
        
        doAnimation(questionImage);
    }
    
    @Override
    public void onClick(View v) {
    	if(!finish_flag){
			if(v==choiceButton[0]){
	    		checkAnswer(0);
	    	}else if(v==choiceButton[1]){
	    		checkAnswer(1);
	    	}else if(v==choiceButton[2]){
	    		checkAnswer(2);
	    	}else if(v==choiceButton[3]){
	    		checkAnswer(3);
	    	}else if(v==choiceButton[4]){
	    		checkAnswer(4);
	    	}else if(v==choiceButton[5]){
	    		checkAnswer(5);
	    	}else if(v==choiceButton[6]){
	    		checkAnswer(6);
	    	}else if(v==choiceButton[7]){
	    		checkAnswer(7);
	    	}else if(v==choiceButton[8]){
	    		checkAnswer(8);
	    	}else if(v==choiceButton[9]){
	    		checkAnswer(9);
	    	}else if(v==choiceButton[10]){
	    		checkAnswer(10);
	    	}else if(v==choiceButton[11]){
	    		checkAnswer(11);
	    	}
    	}
    	if(v==returnButton){
    		setResult(RESULT_OK);
			finish();
    	}
    }
    
    private void checkAnswer(int ans){
		// Because a found slot becomes "finish", tapping it again falls to the wrong-answer branch
		// and does not count twice.
		if(question.equals(choice[ans])){
			choiceButton[ans].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.peso12));
			choice[ans] = "finish";
			playSound(1);
			question_num--;
			if(question_num==0){
				//正解音
				playSound(2);
				//移動
	    		finish_flag = true;
	    		// After one second TickHandler deals the next round; finish_flag stays true until
	    		// showQuestion clears it.
	    		tickHandler.sleep(1000);
			}
		}else{
			playSound(0);
		}

    }
    
    //アニメーション
    private void doAnimation(View animation_view){
    	// The target image fades out while turning a full circle about the pixel point (40,40) and
    	// doubling in size from its top-left corner, over 500 ms.
    	AnimationSet animation = new AnimationSet(true);
    	
        //回転
        RotateAnimation ra = new RotateAnimation(0, 360, 40, 40);
        animation.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        animation.addAnimation(ra);
        animation.addAnimation(new ScaleAnimation(1, 2, 1, 2));
        animation.setDuration(500);
        
        animation_view.startAnimation(animation);
    }
    
    //ランダム
    private int calcRandom(int r){
        // The unsigned shift clears the sign bit so the remainder is never negative; the result
        // lies in 0..r-1, e.g. calcRandom(12) gives a button index.
        return (mRandom.nextInt() >>> 1) % r;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    //Toast
    private void showToast(String mg){
		Toast toast = Toast.makeText(this, mg, Toast.LENGTH_SHORT);
		toast.show();    	
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();

		// Each player is stopped, released and nulled so it is not used again.
		for(int i=0;i<NUM_SE;i++){
			if(mPlayer[i] != null){
				try{
					mPlayer[i].stop();
					mPlayer[i].release();
					mPlayer[i] = null;
				}catch(Exception e){
				}
			}
		}
		
    	// Clearing the field makes a pending delayed message skip showQuestion after the screen is
    	// gone.
    	tickHandler = null;
	}
	
    @Override
	public void onResume() {
		super.onResume();
        // Relies on getNendIconAd having created the loader in onCreate, which runs before
        // onResume.
        nendIconLoader.loadAd();
        }
        
        /**
         * onPause（）をオーバーライドします。<br>
         */
    @Override
	public void onPause() {
		super.onPause();
		nendIconLoader.pause();
	}
	
	//Nend
	private void getNendIconAd(){
		
		// Six icon views from the layout get black titles and are attached to one loader; the null
		// check keeps this to a single loader per screen.
		if(nendIconLoader==null){
        //NendAdIconView インスタンスを取得します。
			NendAdIconView mNendAdIconView1 =(NendAdIconView) findViewById(R.id.nend_icon1);
			NendAdIconView mNendAdIconView2 =(NendAdIconView) findViewById(R.id.nend_icon2);
			NendAdIconView mNendAdIconView3 =(NendAdIconView) findViewById(R.id.nend_icon3);
			NendAdIconView mNendAdIconView4 =(NendAdIconView) findViewById(R.id.nend_icon4);
			NendAdIconView mNendAdIconView5 =(NendAdIconView) findViewById(R.id.nend_icon5);
			NendAdIconView mNendAdIconView6 =(NendAdIconView) findViewById(R.id.nend_icon6);
					
			//文字色の変更
			mNendAdIconView1.setTitleColor(Color.BLACK);
			mNendAdIconView2.setTitleColor(Color.BLACK);
			mNendAdIconView3.setTitleColor(Color.BLACK);
			mNendAdIconView4.setTitleColor(Color.BLACK);
			mNendAdIconView5.setTitleColor(Color.BLACK);
			mNendAdIconView6.setTitleColor(Color.BLACK);
			
			nendIconLoader = new NendAdIconLoader(this.getApplicationContext(), 0, "YOUR_NEND_API_KEY");    

        	// NendAdIconLoaderを指定す
        	nendIconLoader.addIconView(mNendAdIconView1);
        	nendIconLoader.addIconView(mNendAdIconView2);
        	nendIconLoader.addIconView(mNendAdIconView3);
        	nendIconLoader.addIconView(mNendAdIconView4);
        	nendIconLoader.addIconView(mNendAdIconView5);
        	nendIconLoader.addIconView(mNendAdIconView6);

		}
		
	}

    private class TickHandler extends Handler{
        @Override
        public void handleMessage(Message m){
        	if(tickHandler!=null){
        		showQuestion();
        	}
        }

        /**
         * Drops any pending round start before posting a new one, so only one next round is ever
         * scheduled.
         */
        public void sleep(long delayMills){
	             removeMessages(0);
	             sendMessageDelayed(obtainMessage(0), delayMills);
        }

    }
   
}
