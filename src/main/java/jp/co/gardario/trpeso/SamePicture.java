/*
 * Runs a pick-the-same-picture round: a target image drops in and the player taps which of three
 * buttons shows the same picture. onCreate sets up the screen, the ad icons, the sound setting and
 * three sound players, then showQuestion picks three distinct picture numbers and one of them as
 * the target. onClick hands a choice tap to checkAnswer with that button's picture number. A match
 * plays the success sounds and deals a new round at once; a miss plays the error sound and leaves
 * the round unchanged.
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
import android.view.View;
import android.view.View.OnClickListener;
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

public class SamePicture extends Activity implements OnClickListener{
	
	private final static int NUM_SE = 3;
	private MediaPlayer[] mPlayer;
    private int resId;
	/**
	 * Picture number of the target, always one of choice_id.
	 */
	private int question_id;
	private int[] choice_id;
	private ImageButton[] choiceButton;
	private ImageButton returnButton;
	private ImageView questionImage;
	private Random mRandom;
	private boolean sound_flag;
	private NendAdIconLoader nendIconLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPlayer = new MediaPlayer[NUM_SE];
        // Picture numbers on the three buttons, each in 1..MyConst.PICTURE_PATTERN and distinct
        // within a round.
        choice_id = new int[3];
        choiceButton = new ImageButton[3];
        mRandom = new Random();

        //ボリュームキーでメディアボリューム変更
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        //ステータスバー
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.same_picture);
        
        //問題データの読み込み
        questionImage = (ImageView)this.findViewById(R.id.question_image);
        returnButton = (ImageButton)this.findViewById(R.id.return_button);
        returnButton.setOnClickListener(this);
        
        //Nend
        getNendIconAd();

    	loadPref();

    	//SE
        for(int i=0;i<NUM_SE;i++){
        	// Players 0, 1 and 2 come from raw resources s0 to s2: the wrong tap, the correct tap
        	// and the second success sound.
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
				// Rewinding first lets a quick repeat tap restart the clip from its beginning.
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
    
    private void showQuestion(){
        boolean data_exist = false;
        int choice_data=0;
        
        //選択肢ボタンにリスナーを仕込む
        for(int i=0;i<3;i++){
	        resId = getResources().getIdentifier("choice_button" + String.valueOf(i), "id", getPackageName());
	        choiceButton[i] = (ImageButton)this.findViewById(resId);
	        choiceButton[i].setOnClickListener(this);
        }
        
        //選択肢をランダムでセット
        for(int i=0;i<3;i++){
	         choice_id[i] = 0;
			//選択肢同士が重ならない
			while(!data_exist){
				data_exist = true;
				choice_data = calcRandom(MyConst.PICTURE_PATTERN)+1;
				for(int n=0;n<i;n++){
					if(choice_id[n]==choice_data){
						data_exist = false;
					}
				}
			}
			choice_id[i] = choice_data;
	        // Reset so the next slot's loop runs again.
	        data_exist = false;
        }
        // The target is drawn from the three dealt numbers, so exactly one button matches it.
        question_id = choice_id[calcRandom(3)];
        
        //問題画像表示
        resId = getResources().getIdentifier("peso" + String.valueOf(question_id), "drawable", getPackageName());
		questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        
        //選択肢画像表示
        for(int i=0;i<3;i++){
			resId = getResources().getIdentifier("peso" + String.valueOf(choice_id[i]), "drawable", getPackageName());
			choiceButton[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        }
        
        doAnimation(questionImage);
    }
    
    @Override
    public void onClick(View v) {
		if(v==choiceButton[0]){
    		// Passes the button's picture number so checkAnswer compares it directly with
    		// question_id.
    		checkAnswer(choice_id[0], 0);
    	}else if(v==choiceButton[1]){
    		checkAnswer(choice_id[1], 1);
    	}else if(v==choiceButton[2]){
    		checkAnswer(choice_id[2], 2);
    	}else if(v==returnButton){
    		setResult(RESULT_OK);
			finish();
    	}
    }
    
    private void checkAnswer(int ans,int btn){
    	if(question_id==ans){
    		playSound(1);
    		// Both success sounds start together with no wait between them, and the next round is
    		// dealt immediately, restarting the drop-in animation.
    		playSound(2);
			
			showQuestion();
    	}else{
    		playSound(0);
    	}

    }
    
    //アニメーション
    private void doAnimation(View animation_view){
    	AnimationSet animation = new AnimationSet(true);
    	
        // The target fades in while shrinking from five times its size and sliding down 800
        // pixels, over 1.5 s, with an anticipate-overshoot curve that moves back first, then
        // overshoots and settles.
        animation.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        animation.addAnimation(new ScaleAnimation(5, 1, 5, 1));
        animation.addAnimation(new TranslateAnimation(0, 0, -800, 0));
        animation.setDuration(1500);
        animation.setInterpolator(this, android.R.anim.anticipate_overshoot_interpolator);
        
        animation_view.startAnimation(animation);
    }
    
    //ランダム
    private int calcRandom(int r){
        // Clearing the sign bit keeps the result in 0..r-1; e.g. calcRandom(3) picks a button
        // index 0..2.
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
   
}
