/*
 * Runs a memory game of six picture pairs hidden under twelve buttons. doInit picks six different
 * pictures, places each one twice and shuffles them face down. onClick passes taps to checkAnswer,
 * which keeps one unmatched card face up, tracked by choice_index, and mirrors it in the large
 * preview image. Matches are counted in get_num, and the sixth match sets finish_flag to block
 * taps while TickHandler deals a new board after one second. check_open marks cards that are face
 * up, so tapping them again does nothing.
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
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;

public class SixPairs extends Activity implements View.OnClickListener {
    
	/**
	 * Picture name under each button by index; slots i and i+6 get the same picture before the
	 * shuffle.
	 */
	private String[] item_name;
	/**
	 * True for a card that is face up, either matched or waiting for its partner; such cards
	 * ignore taps.
	 */
	private boolean[] check_open;
    
	private MediaPlayer[] mPlayer;
	private Random mRandom;
	private TickHandler tickHandler;
	private ImageView questionImage;
	private ImageButton[] choiceButton;
	private ImageButton returnButton;
	private boolean finish_flag;
	/**
	 * Pairs found this board; six ends it.
	 */
	private int get_num;
	/**
	 * Index of the face-up card waiting for its partner, or MyConst.NON_CHOICE when none is waiting.
	 */
	private int choice_index;
	private int resId;
	private boolean sound_flag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPlayer=new MediaPlayer[3];
		
		item_name = new String[12];
		check_open = new boolean[12];

		choiceButton=new ImageButton[12];
		
		mRandom=new Random();
		tickHandler=new TickHandler();
    	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.six_pairs);
		
		questionImage=(ImageView)findViewById(R.id.question_image);
		
		returnButton=(ImageButton)findViewById(R.id.return_button);
		returnButton.setOnClickListener(this);

		getNendIconAd();

        loadPref();
        
        // Loads raw sounds s0 to s2; checkAnswer plays 0 on a mismatch, 1 on a match and 2 when
        // all pairs are found.
        for(int i=0;i<3;i++){
        	resId=getResources().getIdentifier("s"+String.valueOf(i),"raw",getPackageName());
        	mPlayer[i]=MediaPlayer.create(this,resId);
        }
        
        doInit();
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
    	// seekTo(0) restarts a sound still playing from an earlier tap, and exceptions, such as
    	// from a player that could not be created, are ignored.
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
    	// A stopped player must be prepared again before it can restart, hence prepare after stop.
    	try{
    		mPlayer[id].stop();
    		mPlayer[id].prepare();
    	}catch(Exception e){
    	}
    }
    
	private void doInit() {
		
		String candidate="";
		boolean flag=false;
		
		// Buttons are looked up by the names choice_button0 to choice_button11, so all twelve ids
		// must exist in six_pairs.
		for(int i=0;i<12;i++){
			resId=getResources().getIdentifier("choice_button"+String.valueOf(i),"id",getPackageName());
			choiceButton[i]=(ImageButton)findViewById(resId);
			choiceButton[i].setOnClickListener(this);
		}

    	finish_flag=false;
    	get_num=0;
    	// Each new board starts with no card waiting and no pairs found.
    	choice_index=MyConst.NON_CHOICE;
    	
    	for(int i=0;i<6;i++){
    		
    		item_name[i]="";
    		
			// 画像のダブりチェック
	        
    		while(!flag){
    			// A candidate is rejected if any earlier pair already uses it, so the loop ends
    			// only when an unused picture is drawn; MyConst.PICTURE_PATTERN must therefore be
    			// at least six.
    			flag=true;
    			
    			candidate="peso"+String.valueOf(calcRandom(MyConst.PICTURE_PATTERN)+1);
    			
                for(int j=0;j<i;j++){
                	if(candidate.equals(item_name[j]))flag=false;
                }

    		}
			// For example, the third pair fills slots 2 and 8 with the same name, giving exactly
			// two of each picture.
			item_name[i]=candidate;
			item_name[i+6]=candidate;
			
			flag=false;
    	}
    	
        // 順番をランダムに入れ替え
        
        for(int i=0;i<100;i++){
	        // Each of 100 passes swaps every slot with a random slot, so the two cards of a pair
	        // end up at unpredictable places.
	        for(int j=0;j<12;j++){
	        	int w=calcRandom(12);     // 入れ替えるカードを決定
		      	String swap_data;
		      	swap_data=item_name[j];
		      	item_name[j]=item_name[w];
		      	item_name[w]=swap_data;
	      	}
		}
        
	  	// 画像の貼り付け
        
	  	for(int i=0;i<12;i++){
	  		// Every card starts face down and closed, and the preview is reset to the hidden
	  		// image.
	  		check_open[i]=false;
	  		choiceButton[i].setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.hide));
    		questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.hide));
	  	}
	  	
	}

	@Override
	public void onClick(View view) {
		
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
		
		// Tapping a face-up card, whether it is matched or the one waiting, has no effect.
		if(check_open[ans]==false){
		
			// First card of a try: it is shown on its button and in the preview, animated, and
			// remembered as the waiting card.
			if(choice_index==MyConst.NON_CHOICE){
		        resId=getResources().getIdentifier(item_name[ans],"drawable",getPackageName());
	            choiceButton[ans].setImageBitmap(BitmapFactory.decodeResource(getResources(),resId));
	            questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),resId));
				doAnimation(choiceButton[ans]);
				check_open[ans]=true;
				choice_index=ans;
			}
			else{
				// The waiting card stays open either way until a mismatch; a match keeps both
				// cards open for the rest of the board.
				if(item_name[choice_index].equals(item_name[ans])){
					playSound(1);
			        resId=getResources().getIdentifier(item_name[ans],"drawable",getPackageName());
		            choiceButton[ans].setImageBitmap(BitmapFactory.decodeResource(getResources(),resId));
		            questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.hide));
					get_num++;
					// On the last pair, the new card is not marked open, but finish_flag blocks
					// all further taps until doInit resets everything.
					if(get_num==6){
						playSound(2);
						finish_flag=true;
						tickHandler.sleep(1000);
					}
					else{
			            doAnimation(choiceButton[ans]);
						check_open[ans]=true;
						choice_index=MyConst.NON_CHOICE;
					}
				}
				else{
					// Mismatch example: with card 3 waiting, tapping card 7 with a different
					// picture turns card 3 face down and closes it, and card 7 becomes the waiting
					// card, so a player is never left with two unmatched open cards.
					playSound(0);
			        resId=getResources().getIdentifier(item_name[ans],"drawable",getPackageName());
		            choiceButton[ans].setImageBitmap(BitmapFactory.decodeResource(getResources(),resId));
		            questionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),resId));
					doAnimation(choiceButton[ans]);
					choiceButton[choice_index].setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.hide));
					check_open[choice_index]=false;
					check_open[ans]=true;
					choice_index=ans;
				}
			}
		}
	}
	
	private void doAnimation(View animation_view){
		
	    AnimationSet anim_set=new AnimationSet(true);
		
	    // The card fades out while spinning once around the point 40,40 pixels and doubling in
	    // size over half a second; because the set does not keep its end state, the card shows
	    // normally again afterward.
	    AlphaAnimation fade_anim=new AlphaAnimation(1f,0f);
	    RotateAnimation rotate_anim=new RotateAnimation(0,360.0f,40,40);
	    ScaleAnimation scale_anim=new ScaleAnimation(1f,2f,1f,2f);
        
        anim_set.addAnimation(fade_anim);
        anim_set.addAnimation(rotate_anim);
        anim_set.addAnimation(scale_anim);
        
        anim_set.setDuration(500);        // アニメーション時間
        
        animation_view.startAnimation(anim_set);        // アニメーション開始
		
	}
	
    private int calcRandom(int r){
    	// The unsigned shift makes the value non-negative before the remainder; for example,
    	// nextInt -1 becomes 2147483647, and % 12 gives 7. r must be positive.
    	int w=mRandom.nextInt();
    	w = w >>> 1;
    	w = w % r;
    	
    	return w;
    }
    
	private void showToast(String mg){
		Toast.makeText(SixPairs.this,mg,Toast.LENGTH_SHORT).show();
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
            // onDestroy nulls tickHandler, so a deal still queued after destruction does not
            // rebuild the board.
            if (tickHandler!=null) {
				doInit();
            }
        }

		public void sleep(long delayMills) {
            // Removing pending messages first keeps at most one new deal queued.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMills);
        }

    };

	@Override
    public void onDestroy(){
        super.onDestroy();
        
		// Stops and releases each sound player; an exception on one player does not stop the
		// others from being released.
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

		// nendIconLoader is created by getNendIconAd in onCreate, which runs before onResume.
		nendIconLoader.loadAd();
		
	}

	@Override
	public void onPause() {

		super.onPause();

		nendIconLoader.pause();
		
	}

	private NendAdIconLoader nendIconLoader = null;
	/**
	 * Creates the ad loader only once, attaching six icon views from the layout with black titles.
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
