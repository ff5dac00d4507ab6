/*
 * Runs a pronunciation-practice screen that shows one sentence at a time from a database-backed
 * list, plays its sample mp3 from assets, records the user reading it, streams the audio to a
 * cloud scoring engine and lets the user replay the recording. initData loads the item list and
 * the "good" ids, getIndexByRandom picks an item and showCurrentItem resets media and fades in its
 * text. Recording runs startRecord, then startRecordNext, then recorderCallback, then the engine
 * callback, then showScoreResult, which shows a score popup with feedback audio. The play, record
 * and replay buttons' selected flags act as the current mode, and isPaging and isRecording decide
 * whether a late score may be shown.
 */
package com.quavador.weiyu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavador.AIEngine;
import com.quavador.base.AIEngineHelper;
import com.quavador.base.AIRecorder;
import com.quavador.base.BaseActivity;
import com.quavador.weiyu.bean.OneItemBean;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.MenuTab;
import com.quavador.weiyu.common.MyProgressBar;
import com.quavador.weiyu.common.SettingTab;
import com.quavador.weiyu.common.ShareClass;
import com.quavador.weiyu.db.WYDB;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the engine, recorder, getAPNType, showNetDialog and clearActStack inherited from
 * BaseActivity. One MediaPlayer serves both sample and feedback audio, and a second one serves
 * replay.
 */
public class CheckActivity extends BaseActivity {
	
	/**
	 * Time of the last back press. A second press within 2000 ms of it exits the app.
	 */
	private long exitTime = 0;
	/**
	 * Set when the recorder stops, so the engine callback can log how long scoring took.
	 */
	private long stopStartTime = 0;
	/**
	 * Path of the most recent wav recording, built in startRecordNext and used as the replay
	 * fallback.
	 */
	private String recordFilePath = null;
	
	private LinearLayout parentLinear,buttonPanel; 
	private ImageButton playButton,recordButton,replayButton,shareBtn;
	private ProgressBar progressBar;   //录音时间
	private MyProgressBar myProgressBar = null;
	private TextView chineseShow,vivenShow;
	private PopupWindow popRes;
	private LinearLayout scorePopPanel;
	private MenuTab  menuTab;      //菜单
	private SettingTab settingTab; //设置选项
	private ShareClass shareClass; //分享按钮
	
	
	private WYDB wydb = null;
	private ArrayList<OneItemBean> dataList = null;
	/**
	 * Resource ids, not list positions, of items that scored above Config.scoreHigh.
	 * getIndexByRandom compares them against dataList ids.
	 */
	private List<Integer> goodDataList = null;
	/**
	 * Position in dataList, not a resource id.
	 */
	private int currentIndex = 0;
	
	/**
	 * Set by a swipe or by beforeLeave and cleared when a recording starts. Any score that arrives
	 * while it is true is dropped.
	 */
	private boolean isPaging = false;
	private boolean isRecording = false;
	
	private AlphaAnimation aniFadeOut = null;   //透明度变化动画
	private AlphaAnimation aniFadeIn = null;   //透明度变化动画
	
	final int RIGHT = 0;
	final int LEFT = 1;
	final int FlingDistance = 50;      //滑动距离控制
	private GestureDetector gestureDetector;   //手势操作切换
	
	//播放、录音和回放控制
	private MediaPlayer player;
	private MediaPlayer replayer;
	/**
	 * Id captured when recording starts, so a high score credits the sentence that was actually
	 * recorded.
	 */
	private int startRecordResId = 0;
	
	/**
	 * Millisecond offset where the sample resumes. It is 0 except after a pause.
	 */
	private int pauseSeek =0;
	private boolean playStatusIsPause = false;

	Toast toast = null;
	
	private String tag = "CheckActivity";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Clears the activity stack before the activity is set up.
		clearActStack();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //这个布局语句必须放在setContentView之前，否则会导致程序崩溃 
		setContentView(R.layout.activity_check);
		// Runs after setContentView so the findViewById calls inside init succeed.
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// Releases both players and stops any recording, through the same path as leaving from the
		// menus.
		beforeLeave();
	}
	
	
	/**
	 * Always consumes the back key. Example: a press at t=10000 with exitTime 0 differs by more
	 * than 2000, so it shows the toast and sets exitTime to 10000. A press at 11500 differs by
	 * 1500, so it exits.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean handle = false; 
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{ 
			if((System.currentTimeMillis()-exitTime) > 2000){ //如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();       //更新exitTime
			} else 
			{
				saveSynDataAndExitApp();  
			} 
			handle = true;
		} 
		else 
		{ 
			handle = super.onKeyDown(keyCode, event); 
		} 
		return handle;
	}
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 根据requestCode获取对应的SsoHandler
        UMSsoHandler ssoHandler = shareClass.getController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    
    }
	
	//初始化数据
	private void init(){
		settingTab = new SettingTab(this);  //初始化设置面板
		settingTab.setClick(new SettingTab.BeforeClickSettingPanel() {
			public void onClick() {
				beforeLeave();
			}
			public void onClickTemp() {
				beforeLeaveTemp();
			}
			public void onClickExitApp(){
				saveSynDataAndExitApp();
			}
		});
		
		shareClass = new ShareClass(this); //初始化分享工具
		menuTab = new MenuTab(this);
		menuTab.setSelected(2);
		menuTab.setClick(new MenuTab.BeforeClickMenuPanel() {
			@Override
			public void onClick() {
				beforeLeave();
			}
		});
		
		initData();
		initView(); 
		initRecordUserName();
	}
	
	/**
	 * Config.userId is sent in the engine's app.userId. It gets the prefix and login name only for
	 * a logged-in user; for guests it keeps whatever value Config already holds.
	 */
	private void initRecordUserName(){
		SharedPreferences config = getSharedPreferences("WYLoginConfig", CheckActivity.MODE_PRIVATE);
		String LoginName = config.getString("loginName", "none");
		if(!LoginName.equals("none")){
			Config.userId = "wy-android-"+LoginName;
		}
		
	}
	
	public void initView(){
		Log.d(tag, "initView===");
		parentLinear = (LinearLayout) findViewById(R.id.parentLinear);
		buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
		playButton = (ImageButton) findViewById(R.id.playButton);
		recordButton = (ImageButton) findViewById(R.id.recordButton);
		replayButton = (ImageButton)findViewById(R.id.replayButton);
		progressBar = (ProgressBar) findViewById(R.id.recordProgressBar);
		// MyProgressBar drives the record-time bar and fires the auto-stop in startRecordNext.
		myProgressBar = new MyProgressBar(progressBar);
		scorePopPanel = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_score,null);
		
		gestureDetector = new GestureDetector(this,onGestureListener);
		chineseShow = (TextView) findViewById(R.id.chineseShow);
		vivenShow = (TextView) findViewById(R.id.vivenShow);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/ALKATIP Basma.TTF");
		vivenShow.setTypeface(face);   //设置特殊的字体--
		
		
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);

		
		player = new MediaPlayer();
		// When the sample or feedback audio ends, stopPlay restores the play button and re-enables
		// the other buttons.
		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d(tag, "player media finished ----");
				stopPlay();
			}
		});
		replayer = new MediaPlayer();
		replayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopReplay();
			}
		});
		
		
		// Shows the item chosen in initData, then wires the buttons and builds the score popup.
		showCurrentItem();   //显示当前项
		addListenEvent();    //增加事件
		initResPopWindow();  //初始化评测结果弹窗
	}
	
	//获取初始数据
	private void initData(){
		Log.d(tag, "initData===");
		wydb = new WYDB(this, null, null, 1);
		
		SharedPreferences config = getSharedPreferences("WYLoginConfig", CheckActivity.MODE_PRIVATE);
		String LoginName = config.getString("loginName", "none");
		String LoginPass = config.getString("loginPass", "none");

		//获取存储的进度
		int progress = 0;
		if(LoginName.equals("none")){
			progress = config.getInt("unloginIndex",0);       //未注册用户播放到第几个
		}else{
			progress = wydb.getUserIndex(LoginName,LoginPass);
		}
		
		Log.d(tag, "init ------------ loginName:"+LoginName);
		Log.d(tag, "init data progress:"+progress);
		dataList = wydb.getCheckResources(progress); //获取当前level下所有数据
		Log.d("dataList:",""+dataList.size());
		
		goodDataList = wydb.getGoodIds(); //获取已经评测为优的资源ID
		Log.d("goodDataList len:",""+goodDataList.size());
		
		getIndexByRandom();  //第一次生成资源下标
	}
	
	
	/**
	 * Picks the next item with no bias for two items and a bias away from well-scored items for
	 * three or more. Example: with len 5, currentIndex 2 and a draw of 2, it draws again. A draw
	 * of 4 whose id is in goodDataList is kept only 3 times in 10. A draw of 4 that is not good is
	 * kept. With one item, currentIndex stays unchanged.
	 */
	private void getIndexByRandom(){
		int len = dataList.size();
		int firstIndex = (int) (Math.random() * len);      //随机生成下标
		int firstResId = dataList.get(firstIndex).id; //生成下标对应的资源ID
		
		if(len > 1){             //使用随机数切换
			if(len == 2){
				Log.d("len <=2"," currentIndex:"+currentIndex);
				// The two-item case just toggles, for example currentIndex 1 gives 2 % 2 = 0, and
				// ignores the random draw.
				currentIndex=(++currentIndex)%2;    //小于2资源切换
				Log.d("after"," currentIndex:"+currentIndex);
			}else{                                 //资源尽兴切换
				int goodIndex = goodDataList.indexOf(firstResId); //获取对应资源ID在存储表里面的位置
				if(goodIndex != -1){                      //存在,表示好的资源，30%概率切换到那里
					// (int)(Math.random()*10) yields 0 to 9, and only 7, 8 and 9 pass, which is 3
					// chances in 10.
					if(((int)(Math.random()*10)) > 6){
						if(currentIndex == firstIndex){    //如果刚刚出现过，继续产生其他随机数
							getIndexByRandom();
						}else{
							currentIndex = firstIndex;    //更新部件
						}
					}else{
						// Rejected good items cause a fresh draw through recursion, not a loop.
						getIndexByRandom();   //重新获取
					}
				}else{     //不存在，切换过去
					if(currentIndex == firstIndex){    //如果刚刚出现过，继续产生其他随机数
						getIndexByRandom();
					}else{
						currentIndex = firstIndex;    //更新部件
					}
				}
			}
		}
		Log.d("getIndexByRandom currentIndex", ""+currentIndex);
	}
	
	private void updateGoodId(){
		goodDataList = wydb.getGoodIds();
	}
	
	
	/**
	 * Inserts the id and then reloads the whole list, so the next getIndexByRandom already sees
	 * the new good item.
	 */
	private void addGoodId(int resId){
		long res = wydb.addOneGood(resId);                  //增加资源
		Log.d("addOneGood res ", ""+res);
		updateGoodId(); //更新已经获得的好的评测资源ID
		Log.d("addGoodId", "long res:"+res+"--"+goodDataList.toString());
	}
	

	
	//显示当前项内容
	private void showCurrentItem(){
		// Cancels any running fades so a fast second swipe starts the next transition from a fresh
		// state.
		if(aniFadeOut != null && aniFadeIn != null){
			aniFadeOut.cancel();
			aniFadeIn.cancel();
		}
		
		Log.d(tag, "showCurrentItem======");
		// Stops recording, sample and replay for the previous sentence before the text changes.
		resetMediaStatus();    //释放录音和播放等资源
		String vvText = dataList.get(currentIndex).VVText.trim();
		
		fadeOutEffect(dataList.get(currentIndex).CNText,vvText);
		// Pulses the record button as a cue to record the new sentence.
		startAnimation(recordButton);     //开始录音动画
	}
	
	private void fadeOutEffect(String cnStr,String vvStr){
		final String cnStrInner = cnStr;
		final String vvStrInner = vvStr;
		// The text is swapped only in onAnimationEnd, when both views are at alpha 0, so the
		// change is hidden. Each direction lasts 100 ms. The final copies let the anonymous
		// listener read the arguments.
		aniFadeOut = new AlphaAnimation(1,0);  
		aniFadeOut.setDuration(100);     //动画持续时间(毫秒)  
	    aniFadeOut.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}  
			public void onAnimationRepeat(Animation animation) {}  
			public void onAnimationEnd(Animation animation) {  
				chineseShow.setText(cnStrInner);
				vivenShow.setText(vvStrInner);
				fadeInEffect();
			}  
		});
	    
	    chineseShow.startAnimation(aniFadeOut);
	    vivenShow.startAnimation(aniFadeOut);
	}
	
	private void fadeInEffect(){
		aniFadeIn = new AlphaAnimation(0,1);  
		aniFadeIn.setDuration(100);     //动画持续时间(毫秒)  
		chineseShow.startAnimation(aniFadeIn);
		vivenShow.startAnimation(aniFadeIn);
	}
	
	//增加事件
	private void addListenEvent(){
		Log.d(tag, "addListenEvent====");
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(tag, "playButton click====");
				ImageButton ib = (ImageButton) v;
				if(!recordButton.isSelected() && !replayButton.isSelected()){
					Log.d("player button status:" , ""+ib.isSelected());

					// A first click starts the sample and a click during playback pauses it. The
					// next click goes to startPlay, which resumes from pauseSeek because
					// playStatusIsPause is set.
					if(ib.isSelected() && !playStatusIsPause){
						pausePlay();
					}else{
						stopAnimation();
						startPlay();
					}
				}
			}
		});
		
		recordButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(tag, "recordButton click====");
				ImageButton ib = (ImageButton) v;
				if(!playButton.isSelected() && !replayButton.isSelected()){
					if(ib.isSelected()){
						// A second click on record ends the take early. The wait toast covers the
						// gap until the engine returns a score.
						stopRecord();
						showWaitDialog();   //停记录显示等待环境
					}else{
						stopAnimation();
						startRecord();
					}
				}
			}
		});

		replayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(tag, "replayButton click====");
				ImageButton ib = (ImageButton) v;
				// Replay also refuses while it is itself selected, so a running replay cannot be
				// restarted by clicking.
				if(!playButton.isSelected() && !recordButton.isSelected() && !ib.isSelected()){
					stopAnimation();
					startReplay();
				}
			}
		});
		
		shareBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Log.d("shareBtn--", "click---");
				shareClass.showSharePanel(2, dataList.get(currentIndex).CNText);
			}
		});
	}
	

	//通过手势改变当前显示内容
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(tag, "onTouchEvent ---");
		// Every touch on the activity goes to the gesture detector, which reports only flings to
		// this screen.
		return gestureDetector.onTouchEvent(event);
	}

	private OnGestureListener onGestureListener = new SimpleOnGestureListener(){
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY){
			// Horizontal distance in pixels. More than 50 either way changes the item. Smaller
			// flings do nothing but are still consumed.
			float distanceX = e2.getX() - e1.getX();
			if(distanceX >  FlingDistance){
				doResult(RIGHT);
			}else if(distanceX < -FlingDistance){
				doResult(LEFT);
			}
			return true;
		}
	};
	
	/**
	 * Sets isPaging first so any pending score for the old sentence is discarded. Both directions
	 * pick a random item.
	 */
	public void doResult(int action){
		isPaging = true;
		switch(action){
		case RIGHT:
			showRandomWord();
			break;
		case LEFT:
			showRandomWord();
			break;
		}
	}

	private void showRandomWord(){  //显示随机值
		getIndexByRandom();
		showCurrentItem();
	}
	
	
	//释放所有的媒体资源
	private void resetMediaStatus(){
		Log.d("resetMediaStatus", "=====================");
		stopRecord();
		stopPlay();
		stopReplay();
		// Runs after the stop calls, whose enableButton may have re-enabled replay. Replay stays
		// off until a new score arrives.
		replayButton.setEnabled(false);
		stopAnimation();
	}
 
	//开始和录音机器人的沟通
	private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {

		public int run(byte[] id, int type, byte[] data, int size) {
			Log.d("aiengine_callback", "aiengine_callback, size=" + size);
			
			if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
				// Decodes only the first size bytes with the platform default charset.
				final String responseString = new String(data, 0, size).trim();
				Log.d(tag, responseString);
				
				boolean isVadResponse = false;
				if(!isVadResponse){
					long endTime = System.currentTimeMillis();
					Log.d(tag, "评分时长="+(endTime-stopStartTime));
					
					runOnUiThread(new Runnable(){  //执行此任务的内容考虑到运行在界面内部
						public void run(){
							Log.d("after record isPage:"+isPaging, responseString);
							// Runs on the UI thread, because the engine calls back on its own
							// thread. A result is dropped if the user has swiped to another item
							// (isPaging) or started a new recording since, so a late score never
							// lands on the wrong sentence.
							if(!isPaging && !isRecording){
								showScoreResult(responseString);   //停止录音后才允许显示录音结果
							}
					    }
					});
				}

			} else if (type == AIEngine.AIENGINE_MESSAGE_TYPE_BIN) {
			}
			return 0;
		}
	};
	
	/**
	 * onStarted opens an engine session and onData streams each audio chunk into it. onStopped
	 * closes the session, which makes the engine deliver the final score through the callback.
	 */
	private AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
		@Override
		public void onStarted() {
			// Reads the reference text of the item shown when recording starts.
			String refText = dataList.get(currentIndex).VVText;
			byte[] id = new byte[64];
			JSONObject engineParams = new JSONObject();
			Log.d("===refText=====",refText);
			
			JSONObject audioObject ;
			JSONObject appObject;
			JSONObject requestObject;
			try {
				// Builds {coreProvideType, app{userId}, audio{wav, 1 channel, 2-byte samples,
				// 16000 Hz}, request{coreType, refText, rank 100}}. At these audio settings one
				// second is 16000 × 2 = 32000 bytes.
				engineParams.put("coreProvideType", "cloud");
				
				appObject = new JSONObject();
				appObject.put("userId",Config.userId);
				engineParams.put("app", appObject);
				
				audioObject = new JSONObject();
				audioObject.put("audioType", "wav");
				audioObject.put("channel", 1);
				audioObject.put("sampleBytes", 2);
				audioObject.put("sampleRate", 16000);
				engineParams.put("audio", audioObject);
				
				requestObject = new JSONObject();
				requestObject.put("coreType", "ugh.sent.score");
				requestObject.put("refText", refText);
				requestObject.put("rank", 100);
				engineParams.put("request", requestObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			String params = engineParams.toString();
			Log.d(tag, "engineParams====" + params);
			// id is a 64-byte buffer passed to the engine with the callback.
			AIEngine.aiengine_start(engine, params, id, callback);
		}


		@Override
		public void onData(byte[] data, int size) {
			AIEngine.aiengine_feed(engine, data, size);
		}

		@Override
		public void onStopped() {
			stopStartTime = System.currentTimeMillis();
			AIEngine.aiengine_stop(engine);
			
			// Storing the path on the replay button is what lets enableButton and startReplay find
			// this recording.
			replayButton.setTag(recordFilePath);
		 }
	};
	
	//停止和录音机器人的沟通
	private void stopRecord(){
		Log.d(tag, "stopRecord=====");
		Log.d("stop record", " here aiengine_stop--");
		// Null checks cover calls made before initView has run.
		if(myProgressBar != null){
			myProgressBar.stopProgressBar();
		}
		if(recordButton != null){
			recordButton.setSelected(false);
		}
		if(recorder != null){
			recorder.stop();
		}

		isRecording =false;
		
		enableButton();
	}
	
	//播放和暂停操作
	private void pausePlay(){
		Log.d(tag, "======pausePlay=====");
		Log.d(tag,"pauseSeek--------:"+pauseSeek);
		if(player.isPlaying()){
			player.pause();
			pauseSeek = player.getCurrentPosition();

			pauseSeek = pauseSeek - 500;  //回退500毫秒
			if(pauseSeek < 0){
				pauseSeek = 0;
			}
			playStatusIsPause = true;
		}
		playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_active));
		enableButton();
	}
	
	//播放示范音频，从暂停位置继续
	private void startPlay(){
		Log.d(tag, "======startPlay=====");
		playButton.setImageDrawable(getResources().getDrawable(R.drawable.media_play));
		
		player.reset();
		playButton.setSelected(true);
		recordButton.setEnabled(false);
		replayButton.setEnabled(false);
		
		playStatusIsPause = false;
		try {
			String audioName = dataList.get(currentIndex).audio.trim();
			AssetManager am = getAssets();
			AssetFileDescriptor afd = am.openFd(Config.currentMediaDir+"/"+audioName+".mp3");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.seekTo(pauseSeek);
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A missing asset shows a dialog and unselects play so the other buttons accept clicks
			// again.
			showFindNoAudio();
			playButton.setSelected(false);
			e.printStackTrace();
		}
	}
	
	//停止播放
	private void stopPlay(){
		Log.d("stop Play", "===");
		pauseSeek = 0;
		if(player.isPlaying()){
			player.stop();
		}
		playButton.setImageDrawable(getResources().getDrawable(R.drawable.media_play));
		playButton.setSelected(false);
		playStatusIsPause = false;
		enableButton();
	}
	
	//回放与停止
	private void startReplay(){
		Log.d(tag, "startReplay");
		replayer.reset();
		replayButton.setSelected(true);
		playButton.setEnabled(false);
		recordButton.setEnabled(false);
		String url = replayButton.getTag().toString();
		// An empty tag falls back to the path of the last recording started.
		if(url == null || url.equals("")){
			url = recordFilePath;
		}
		try {
			replayer.setDataSource(url);
			replayer.prepare();
			replayer.start();
		} catch (IllegalArgumentException e) {
			// Any failure to load or start goes through stopReplay, which unselects replay and
			// re-enables the buttons.
			stopReplay();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			stopReplay();
			e.printStackTrace();
		} catch (IOException e) {
			stopReplay();
			e.printStackTrace();
		}
	}
	
	private void stopReplay(){
		Log.d(tag, "stopReplay");
		if(replayer.isPlaying()){
			replayer.stop();
		}
		replayButton.setSelected(false);
		enableButton();
	}
	
	//当相关动作停止时，相关按钮可以继续使用
	private void enableButton(){
		playButton.setEnabled(true);
		recordButton.setEnabled(true);
		if(!replayButton.getTag().toString().equals("")){
			replayButton.setEnabled(true);
		}
	}
	
	//找不到音频文件时提示
	private void showFindNoAudio(){    
		new AlertDialog.Builder(this)
		.setTitle("没有找到对应的音频")
		.setPositiveButton("确定", null)
		.show();
	}
	

	//开始按钮动画
	private void startAnimation(ImageButton imgBtn) {
		Log.d(tag, "startAnimation=========");
		// Grows the button to 1.2× around its centre and back, endlessly, while fading in from 0.1
		// alpha. setDuration on the set gives each cycle 500 ms.
		Animation scaleAnimation = new ScaleAnimation(1,1.2f,1,1.2f,
				Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f); 
		
		scaleAnimation.setRepeatCount(Animation.INFINITE);//循环
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		
		Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);// 效果
		AnimationSet set = new AnimationSet(true);   //动画合集
		set.addAnimation(scaleAnimation);// 添加动画（合集里）
		set.addAnimation(alphaAnimation);// 添加动画（合集里）
		set.setDuration(500);// 设置动画播放时间
		
		imgBtn.startAnimation(set);
	}
	
	//停止按钮动画
	private void stopAnimation(){
		playButton.clearAnimation();
		recordButton.clearAnimation();
	}
	
	//继续时
	private void beforeLeaveTemp(){
		settingTab.dismissSetPop();
	}
	
	//离开当页面时
	private void beforeLeave(){
		Log.d(tag, "beforeLeave====");
		isPaging = true;
		settingTab.dismissSetPop();
		if(player != null){
			player.release();
		}
		if(replayer != null){
			replayer.release();
		}
		stopRecord();          //离开时停止录音
	}
	
	//显示评测结果
	private void showScoreResult(String res){
		Log.d(tag, "showScoreResult,===================== "+res);
		wydb.setUserLastTime();   //更新最后一次的时间

		// Enables replay now that the take has been scored.
		replayButton.setEnabled(true);
		try {
			JSONObject tmp = new JSONObject(res);
			String score = tmp.getJSONObject("result").getString("overall");  //成绩取总分

			int scoreInt = Integer.parseInt(score);

			showResultAni(scoreInt);
    		recordCount();             //更新未登陆用户录音次数
		} catch (JSONException e) {
			showResultAni(0);
			e.printStackTrace();
		}
		
	}
	/**
	 * Counts only guest recordings, under the unloginRecordCount preference. commit writes
	 * synchronously.
	 */
	private void recordCount(){       //评分成功后更新未登录用户录音次数
		Log.d(tag, "----recordCount---------");
		SharedPreferences config = getSharedPreferences("WYLoginConfig", CheckActivity.MODE_PRIVATE);
		String LoginName = config.getString("loginName", "none");
		int unLoginRecordCount = config.getInt("unloginRecordCount",0); //获取录音次数
		Log.d("----recordCount---------",""+unLoginRecordCount);
		if(LoginName.equals("none")){
			unLoginRecordCount = unLoginRecordCount+1;
			SharedPreferences.Editor editor = config.edit();
			editor.putInt("unloginRecordCount", unLoginRecordCount);
			editor.commit();
		}
	}
	
	/**
	 * Blocks a guest only when the stored count is strictly greater than
	 * Config.unLoginRecordCount. Example: with a limit of 10, counts 0 to 10 still pass, so 11
	 * scored takes are allowed before the register prompt.
	 */
	private boolean beforeRecordCount(){     //在点击录音之前事先看次数是否超标
		boolean res = true;
		SharedPreferences config = getSharedPreferences("WYLoginConfig", CheckActivity.MODE_PRIVATE);
		String LoginName = config.getString("loginName", "none");
		int unLoginRecordCount = config.getInt("unloginRecordCount",0); //获取录音次数
		if(LoginName.equals("none") && unLoginRecordCount > Config.unLoginRecordCount){
			res = false;
			showToRegister();
		}
		return res;
	}
	
	/**
	 * The dialog cannot be cancelled, and its only button opens RegisterActivity.
	 */
	private void showToRegister(){
		final CheckActivity activity = this;
		new AlertDialog.Builder(this)
		.setTitle("亲爱的，我们的评测功能您满意吗？若想继续使用，请注册。")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				Intent intent = new Intent(activity, RegisterActivity.class);
				startActivity(intent);
			} 
		  }
		).setCancelable(false).show();
	}
	
    //评测结果弹出窗口
	private void initResPopWindow()
	{
		popRes = new PopupWindow(scorePopPanel, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popRes.setFocusable(true);
		popRes.setTouchable(true);
		//设置点击空白消失
		popRes.setOutsideTouchable(true);   
		popRes.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans2)));   
		popRes.setAnimationStyle(R.style.animation_pop_fade);
		popRes.setTouchInterceptor(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.d("initResPopWindow", "popoRes--------");
				if(popRes != null && popRes.isShowing()){
					popRes.dismiss();
				}
				return false;
			}
		});
	}
	
	//播放评测反馈音频
	private void startPlayFeedback(String audio){
		Log.d(tag, "======startPlayFeedback=====");
		
		player.reset();
		try {
			AssetManager am = getAssets();
			String url = "feedback/"+audio+".mp3";
			AssetFileDescriptor afd = am.openFd(url);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			showFindNoAudio();
			playButton.setSelected(false);
			e.printStackTrace();
		}
	}
	
	//显示得分结果
	public void showResultAni(int level){
		Log.d("showResPanel", "---");   
		
		// Cancels the "scoring" toast so it does not linger over the result.
		if(toast != null){
			toast.cancel();
		}
		
		ImageView img = (ImageView)scorePopPanel.findViewById(R.id.scorePopWin);
		// A score up to Config.scoreLow counts as bad and one up to Config.scoreHigh as ok, and
		// both pulse play to suggest listening again. Anything higher counts as good and marks the
		// recorded resource as good.
		if(level <= Config.scoreLow){		
			img.setImageResource(R.drawable.score_bad);
			startAnimation(playButton);       //提示重听示范音频
			startPlayFeedback("bad");
		}else{
			if(level <= Config.scoreHigh){
				img.setImageResource(R.drawable.score_ok);
				startAnimation(playButton);
				startPlayFeedback("normal");
			}else{
				img.setImageResource(R.drawable.score_good);
				// Uses startRecordResId rather than the current item, in case the shown item has
				// changed.
				addGoodId(startRecordResId);             //高分时记录该资源
				
				startPlayFeedback("good");
			}
		}
		popRes.showAtLocation(parentLinear, Gravity.CENTER, 0, 0);
		popRes.update();
	}
	
	//评分时显示等待提示
	private void showWaitDialog(){
		Log.d("showWaitDialog-------", "---------------------");
		// The toast is kept in a field so showResultAni can cancel it.
		toast = Toast.makeText(getApplicationContext(), "评分中，请稍候... ...", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * "Yes" continues into startRecordNext and "no" just closes the dialog.
	 */
	public void showNetDialogButton(Context context,String showStr){   //显示网络信息提示框
		new AlertDialog.Builder(context)
		.setTitle("网络状态")
		.setMessage(showStr)
		.setPositiveButton("是", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				startRecordNext();
			} 
		  })
		  .setNegativeButton("否", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				
			} 
		  })
		 .show();
	}

	
	/**
	 * apnInt -1 means no network. When Config.IsWiFi is set and apnInt is not 1, the user must
	 * confirm mobile data first. The record button is unselected in both dialog branches because
	 * no recording has started.
	 */
	private void startRecord(){
		Log.d(tag, "================startRecord=============");
		if(beforeRecordCount()){
			int apnInt = getAPNType(this);   //获取网络信息
			Log.d("----------appInt------------ :", ""+apnInt);
			Log.d("isWifi On", "" + Config.IsWiFi);
			
			if(apnInt==-1){
				showNetDialog(this,"网络错误，请连接网络");
				recordButton.setSelected(false);	
			}else if(Config.IsWiFi && apnInt != 1){
				showNetDialogButton(this,"需要使用流量，是否继续？");
				recordButton.setSelected(false);
			}else{
				startRecordNext();
			}
		}
	}

	
	/**
	 * Marks the recording as active and clears isPaging before starting, so the result of this
	 * take is allowed through. It also captures the resource id and hides any previous score.
	 */
	private void startRecordNext(){
		Log.d("startRecordNext------", "-----------");   

		Log.d("engine:",""+engine);
		Log.d("recorder:", ""+recorder.toString());
		recordButton.setSelected(true);
		isPaging = false;
		isRecording = true;

		startRecordResId = dataList.get(currentIndex).id;
		
		if(popRes != null && popRes.isShowing()){  //开始的时候就没必要显示上一次的结果了
			popRes.dismiss();
		}
		
		long duration;
		// 设置相关评测时间
		duration = 6 * 1000;
		// The take is capped at 6000 ms, and the bar fires at 5950 ms, when it shows the wait
		// toast and stops recording automatically.
		myProgressBar.startProgressBar(duration-50, new MyProgressBar.OnProgressFinish(){
			@Override 
			public void onProgressFinish(MyProgressBar myProgressBar) {
				showWaitDialog();   //停止录音的时候请等待
				stopRecord();
		    }
		});
		
		// The file name is the current time in milliseconds, so each take gets a new wav under
		// files/record.
		recordFilePath = AIEngineHelper.getFilesDir(getApplicationContext()).getPath()+"/record/"+System.currentTimeMillis()+".wav";
		Log.d("recordFilePath", recordFilePath);
		recorder.start(recordFilePath, recorderCallback);
	}
	
	
}
