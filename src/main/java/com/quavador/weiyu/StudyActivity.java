/*
 * Runs one study screen that steps through a list of items, each showing a Chinese text and a
 * second text in a bundled font. The screen plays the item's bundled mp3, records the user's voice
 * to a wav file and replays that recording. It also toggles the item's bookmark and "hard" marks
 * in the database. onCreate calls init, which calls initData to load the list, the marked ids and
 * the start index, and then initView to build the players, show the item and attach listeners.
 * Fields shared by all methods hold the position and mode: dataList, currentIndex and currentType.
 * The selected state of the play, record and replay buttons keeps the three media actions mutually
 * exclusive. beforeLeave must run before the screen goes away: it releases both players, stops
 * recording and, in normal mode, saves the current index.
 */
package com.quavador.weiyu;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class StudyActivity extends BaseActivity {
  private SettingTab settingTab;
  private MenuTab menuTab;
  /**
   * Time of the last back press in normal mode, used for the two-press exit window in onKeyDown.
   */
  private long exitTime = 0;

  private ImageButton shareBtn;
  private ShareClass shareClass;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The "type" extra must be present, or equals throws NullPointerException. Only normal mode
    // calls clearActStack, and it does so before super.onCreate.
    if (getIntent().getStringExtra("type").equals("normal")) {
      clearActStack();
    }
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_study);
    init();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_main, menu);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean res;
    // In normal mode, exit needs two back presses within 2000 ms. For example, a first press at
    // t=10000 shows the toast and stores exitTime; a second press at t=11500 gives 1500 ≤ 2000 and
    // exits. In hard or mark mode, one press runs beforeLeave and then finishes.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      if (currentType.equals("normal")) {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
          Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
          exitTime = System.currentTimeMillis();
        } else {
          saveSynDataAndExitApp();
        }
      } else {
        beforeLeave();
        finish();
        Config.pageEffect(this);
      }
      // Returning true consumes the back key, so the default back handling never also runs.
      res = true;
    } else {
      res = super.onKeyDown(keyCode, event);
    }
    return res;
  }

  @Override
  protected void saveSynDataAndExitApp() {
    beforeLeave();
    super.saveSynDataAndExitApp();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Hands the result to the share login handler registered for this request code; a null handler
    // means the result is not a share login.
    UMSsoHandler ssoHandler = shareClass.getController().getConfig().getSsoHandler(requestCode);
    if (ssoHandler != null) {
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
  }

  /**
   * The order matters: initData must fill dataList, hardList and bookMarkList before initView
   * calls showCurrentItem, which reads all three.
   */
  private void init() {
    Log.d(tag, "init-------------------");
    shareClass = new ShareClass(this);
    settingTab = new SettingTab(this);
    // Each settings panel callback leaves the screen differently. onClick runs the full
    // beforeLeave, onClickTemp only closes the popup and keeps the players, and exit goes through
    // saveSynDataAndExitApp.
    settingTab.setClick(new SettingTab.BeforeClickSettingPanel() {
      @Override
      public void onClick() {
        beforeLeave();
      }

      @Override
      public void onClickTemp() {
        beforeLeaveTemp();
      }
      
      @Override
      public void onClickExitApp() {
        saveSynDataAndExitApp();
      }
    });
    shareBtn = (ImageButton) findViewById(R.id.shareBtn);
    menuTab = new MenuTab(this);
    menuTab.setSelected(1);
    menuTab.setClick(new MenuTab.BeforeClickMenuPanel() {
      @Override
      public void onClick() {
        beforeLeave();
      }
    });
    Log.d(tag, "initData-------------------");
    initData();
    initView();
  }

  private void initView() {
    Log.d(tag, "initView-------------------");
    playButton = (ImageButton) findViewById(R.id.playButton);
    recordButton = (ImageButton) findViewById(R.id.recordButton);
    replayButton = (ImageButton) findViewById(R.id.replayButton);
    progressBar = (ProgressBar) findViewById(R.id.recordProgressBar);
    myProgressBar = new MyProgressBar(progressBar); // 自定义滚动条
    gestureDetector = new GestureDetector(this, onGestureListener); // 左右滑动手势
    chineseShow = (TextView) findViewById(R.id.chineseShow);
    vivenShow = (TextView) findViewById(R.id.vivenShow);
    Typeface face =
        Typeface.createFromAsset(getAssets(), "fonts/ALKATIP Basma.TTF");
    vivenShow.setTypeface(face); // 设置显示字体
    bookMarkBtn = (ImageButton) findViewById(R.id.bookMarkBtn);
    hardBtn = (ImageButton) findViewById(R.id.hardBtn);

    // When the bundled audio finishes, stopPlay zeroes pauseSeek and re-enables the other buttons,
    // so the next press plays from the start.
    player = new MediaPlayer();
    // 接口媒体播放结束的时候，重置播放
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        Log.d(tag, "player media finished ----");
        stopPlay();
      }
    });

    // Plays back the user's own recording; on completion, stopReplay clears the replay button's
    // selected state.
    replayer = new MediaPlayer();
    replayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        stopReplay();
      }
    });

    // 展示当前数据
    showCurrentItem();
    // 添加事件
    addListenEvent();
  }

  // 初始化数据
  private WYDB wydb = null;
  private ArrayList<OneItemBean> dataList = null;
  private int currentIndex = 0;
  /**
   * One of "normal", "hard" or "mark". It decides back-key behaviour, whether swiping wraps
   * around, and whether beforeLeave saves progress.
   */
  private String currentType = "normal";

  private void initData() {
    Log.d("initData", "-----------");
    wydb = new WYDB(this, null, null, 1); // 获取数据库对象
    Intent intent = getIntent();
    String type = intent.getStringExtra("type");
    // resId defaults to 0 and is read only in mark mode.
    int resId = intent.getIntExtra("resId", 0);

    // Any other type value leaves dataList null and currentType at "normal".
    if (type.equals("normal")) {
      dataList = wydb.getAllResources();
      getDefaultIndex();
    } else if (type.equals("hard")) {
      currentType = "hard";
      dataList = wydb.getAllHards();
      // With no hard items, the full list and the saved index are used instead. currentType has
      // already been set to "hard", so hard-mode wrapping and back handling still apply.
      if (dataList.size() == 0) {
        Toast.makeText(getApplicationContext(), "目前没有难点", Toast.LENGTH_LONG).show();
        dataList = wydb.getAllResources();
        getDefaultIndex();
      } else {
        initHardPageView(); // 页头部返回按钮
      }
    } else if (type.equals("mark")) {
      currentType = "mark";
      dataList = wydb.getAllResources();
      currentIndex = getIndexByResId(resId);
    }

    // Loaded in every mode so showCurrentItem can test whether the shown item is marked.
    hardList = wydb.getAllHardIds();
    bookMarkList = wydb.getAllMarkIds();
  }

  /**
   * Linear scan for the first item with a matching id, falling back to 0. For ids [5, 9, 12],
   * resId 9 gives 1 and resId 7 gives 0.
   */
  private int getIndexByResId(int resId) {
    int index = 0;
    int len = dataList.size();
    for (int i = 0; i < len; i++) {
      if (dataList.get(i).id == resId) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Shown only in hard mode with a non-empty list. The back button starts a new normal-mode
   * StudyActivity and then runs beforeLeave; this method does not call finish on the current
   * screen.
   */
  private void initHardPageView() {
    ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
    backBtn.setVisibility(View.VISIBLE);
    TextView titleView = (TextView) findViewById(R.id.pageTitle);
    titleView.setText(getString(R.string.hard_title));
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(StudyActivity.this, StudyActivity.class);
        Bundle bd = new Bundle();
        bd.putString("type", "normal");
        intent.putExtras(bd);
        startActivity(intent);
        beforeLeave();
        Config.pageEffect(StudyActivity.this);
      }
    });
  }

  /**
   * "none" is the default for a missing login name and means not logged in. In that case the index
   * comes from the unloginIndex preference (default 0); otherwise it comes from the database for
   * that name and password. The value is used as-is.
   */
  private void getDefaultIndex() {
    SharedPreferences share = getSharedPreferences("WYLoginConfig", MODE_PRIVATE);
    String LoginName = share.getString("loginName", "none");
    String LoginPass = share.getString("loginPass", "none");
    if (LoginName.equals("none")) {
      int index = share.getInt("unloginIndex", 0);
      currentIndex = index;
      Log.d("init studyActivity---currentIndex:", currentIndex + "");
    } else {
      currentIndex = wydb.getUserIndex(LoginName, LoginPass); // 从数据库获取已保存的进度
    }
  }

  /**
   * Cached ids of the hard items. They are re-read from the database after each add or remove, so
   * showCurrentItem never queries the database itself.
   */
  private List<Integer> hardList;

  private void updateHardList() {
    hardList = wydb.getAllHardIds();
  }

  private List<Integer> bookMarkList;

  private void updateBookMarkList() {
    bookMarkList = wydb.getAllMarkIds();
  }

  // 控件定义、事件
  private TextView chineseShow;
  private TextView vivenShow;
  private ImageButton recordButton;
  private ImageButton playButton;
  private ImageButton replayButton;
  private ProgressBar progressBar;
  private MyProgressBar myProgressBar = null; // 滚动条

  /**
   * Kept as fields so the next showCurrentItem can cancel a fade that is still running.
   */
  private AlphaAnimation aniFadeOut = null;
  private AlphaAnimation aniFadeIn = null;

  // 展示当前条目的数据 ---------------- 显示文字内容，和按钮选择样式
  private void showCurrentItem() {
    if (aniFadeOut != null && aniFadeIn != null) {
      aniFadeOut.cancel();
      aniFadeIn.cancel(); // 取消上个动画效果
    }

    // The item's text reaches the views only when the 100 ms fade-out ends. Mark buttons are first
    // cleared and then selected by id membership in the cached lists. The id is boxed, so indexOf
    // searches by value.
    int id = dataList.get(currentIndex).id;
    String str = dataList.get(currentIndex).VVText;
    Log.d("vivens", str);
    fadeOutEffect(dataList.get(currentIndex).CNText, str);
    bookMarkBtn.setSelected(false);
    hardBtn.setSelected(false);
    if (hardList.indexOf(id) != -1) {
      hardBtn.setSelected(true);
    }

    if (bookMarkList.indexOf(id) != -1) {
      bookMarkBtn.setSelected(true);
    }
    // Every item change stops record, play and replay, so no audio from one item carries over to
    // the next.
    resetMediaStatus(); // 录音、播放等媒体播放器的恢复到初始状态
    Log.d("showCurrentItem", "----------------");
  }

  // 展示文字内容之前，先渐出效果
  private void fadeOutEffect(final String cnStr, final String vvStr) {
    // The same 100 ms animation object runs on both text views. Its end callback swaps in the new
    // texts and starts a 100 ms fade-in, so a change takes about 200 ms.
    aniFadeOut = new AlphaAnimation(1.0f, 0.0f);
    aniFadeOut.setDuration(100);

    aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        chineseShow.setText(cnStr);
        vivenShow.setText(vvStr);
        fadeInEffect(); // 渐出结束后，渐入显示
      }
    });
    chineseShow.startAnimation(aniFadeOut);
    vivenShow.startAnimation(aniFadeOut);
  }

  // 渐入效果
  private void fadeInEffect() {
    aniFadeIn = new AlphaAnimation(0.0f, 1.0f);
    aniFadeIn.setDuration(100);

    chineseShow.startAnimation(aniFadeIn);
    vivenShow.startAnimation(aniFadeIn);
  }

  private ImageButton bookMarkBtn;
  private ImageButton hardBtn;

  // 控件事件
  private String tag = "StudyActivity";

  /**
   * A click on a media button is ignored while another media button is selected, so at most one of
   * play, record and replay is active.
   */
  private void addListenEvent() {
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(tag, "playButton click====");
        ImageButton ib = (ImageButton) v;
        if (recordButton.isSelected() || replayButton.isSelected()) {
          return;
        }
        // A selected, unpaused play button pauses playback. Any other state calls startPlay, which
        // resumes from pauseSeek after a pause or starts from 0 after a stop.
        if (ib.isSelected() && (!playStatusIsPause)) {
          pausePlay();
        } else {
          startPlay();
        }
      }
    });

    recordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(tag, "recordButton click====");
        ImageButton ib = (ImageButton) v;
        if (playButton.isSelected() || replayButton.isSelected()) {
          return;
        }
        if (ib.isSelected()) {
          stopRecord();
        } else {
          startRecord();
        }
      }
    });

    replayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(tag, "replayButton click====");
        ImageButton ib = (ImageButton) v;
        // Replay also ignores clicks while it is itself selected, so a replay can only end through
        // completion, an error or resetMediaStatus.
        if (playButton.isSelected() || recordButton.isSelected() || ib.isSelected()) {
          return;
        }
        startReplay();
      }
    });

    // Captured so the anonymous listeners below can pass the activity to Config.showToast, since
    // inside them "this" is the listener.
    StudyActivity activity = this;
    bookMarkBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ImageButton bookBtn = (ImageButton) v;
        // The selection is flipped before the database call. The helper then refreshes the cached
        // id list and may set the selection again from the database result.
        if (bookBtn.isSelected()) {
          bookBtn.setSelected(false);
          removeOneBookMark();
          Config.showToast(activity, "已从“我的书签”删除");
        } else {
          bookBtn.setSelected(true);
          addOneBookMark();
          Config.showToast(activity, "已加入“我的书签”");
        }
      }
    });

    hardBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ImageButton hardImgBtn = (ImageButton) v;
        if (hardImgBtn.isSelected()) {
          hardImgBtn.setSelected(false);
          removeOneHard();
          Config.showToast(activity, "已从“我的难点”删除");
        } else {
          hardImgBtn.setSelected(true);
          addOneHard();
          Config.showToast(activity, "已加入“我的难点”");
        }
      }
    });

    shareBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("shareBtn--", "click---");
        // Opens the share panel with the current item's Chinese text.
        shareClass.showSharePanel(1, dataList.get(currentIndex).CNText);
      }
    });
  }

  private void removeOneBookMark() {
    long res = wydb.removeOneMark(dataList.get(currentIndex).id);
    Log.d("removeOneBookMark", "res" + res);
    updateBookMarkList(); // 更新书签列表
    // Only exactly one removed row counts.
    if (res == 1) {
      bookMarkBtn.setSelected(false);
    }
  }

  private void addOneBookMark() {
    long res = wydb.addOneMark(dataList.get(currentIndex).id);
    Log.d("addOneBookMark", "res" + res);
    updateBookMarkList(); // 更新书签列表
    // Any positive database result counts as success.
    if (res > 0) {
      bookMarkBtn.setSelected(true);
    }
  }

  private void removeOneHard() {
    long res = wydb.removeOneHard(dataList.get(currentIndex).id);
    Log.d("removeOneHard", "res" + res);
    updateHardList();
    // Only a result of exactly 1 re-applies the deselection; otherwise the button stays as the
    // click handler left it.
    if (res == 1) {
      hardBtn.setSelected(false);
    }
  }

  private void addOneHard() {
    long res = wydb.addOneHard(dataList.get(currentIndex).id);
    Log.d("addOneHard", "res" + res);
    updateHardList();
    if (res > 0) {
      hardBtn.setSelected(true);
    }
  }

  private GestureDetector gestureDetector;
  final int RIGHT = 0;
  final int LEFT = 1;
  /**
   * Minimum horizontal travel, in pixels from MotionEvent.getX, for a fling to change the item.
   * RIGHT and LEFT are the action codes passed to doResult.
   */
  final int FlingDistance = 50;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Log.d(tag, "onTouchEvent ---");
    // All touch events go to the detector, and its return value decides whether the touch is
    // consumed.
    return gestureDetector.onTouchEvent(event); // 将手势交给手势检查器处理
  }

  private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // 参数解释：
      // e1：第1个ACTION_DOWN MotionEvent
      // e2：最后一个ACTION_MOVE MotionEvent
      // velocityX：X轴上的移动速度，像素/秒
      // velocityY：Y轴上的移动速度，像素/秒
      // 触发条件 ：
      // X轴的坐标位移大于FlingDistance
      if (e2.getX() - e1.getX() > FlingDistance) {
        doResult(RIGHT);
      } else if (e2.getX() - e1.getX() < -FlingDistance) {
        doResult(LEFT);
      }
      return true;
    }
  };

  // 执行动作
  public void doResult(int action) {
    // Action codes other than RIGHT and LEFT do nothing.
    switch (action) {
      case RIGHT:
        toPreWord();
        break;
      case LEFT:
        toNextWord();
        break;
    }
  }

  // 向前查看词语、句子
  private void toPreWord() {
    // At index 0, only hard mode wraps to the last item; normal and mark modes stay on index 0.
    // For a list of size 4 in hard mode, the index goes 0 → 3.
    if (currentIndex > 0) {
      currentIndex--;
      showCurrentItem();
    } else if (currentType.equals("hard")) { // 在难点模块，切换成循环滚动
      currentIndex = dataList.size() - 1;
      showCurrentItem();
    }
  }

  // 向后查看词语、句子
  private void toNextWord() {
    // At the last index, only hard mode wraps back to 0; the other modes stay put.
    if (currentIndex < dataList.size() - 1) {
      currentIndex++;
      showCurrentItem();
    } else if (currentType.equals("hard")) { // 在难点模块，切换成循环滚动
      currentIndex = 0;
      showCurrentItem();
    }
  }

  // 聊天音频的播放录音评分
  private int pauseSeek = 0;
  private boolean playStatusIsPause = false;
  /**
   * Set when the recorder stops, so the scoring callback can log how long the result took.
   */
  private long stopStartTime = 0;
  /**
   * Path of the latest recording. onStopped copies it into the replay button's tag.
   */
  private String recordFilePath = null;
  private MediaPlayer player;
  private MediaPlayer replayer;

  /**
   * Each stop method ends in enableButton, which may re-enable replay. Disabling replay last makes
   * it locked after every reset.
   */
  private void resetMediaStatus() {
    Log.d("resetMediaStatus", "=====================");
    stopRecord();
    stopPlay();
    stopReplay();
    replayButton.setEnabled(false); // 默认录音播放锁住
  }

  private void startRecord() {
    Log.d(tag, "================startRecord=============");
    Log.d("engine:", engine + "");
    if (recorder == null) {
      Log.d("startRecord ", "record null");
    }
    Log.d("recorder:", recorder.toString());
    recordButton.setSelected(true);
    long duration = 6000; // 录音时长
    // Records for at most 6000 ms. The progress bar runs 50 ms shorter and then calls stopRecord.
    myProgressBar.startProgressBar(duration - 50, new MyProgressBar.OnProgressFinish() { // 抗干扰，比音频播放时间短
          @Override
          public void onProgressFinish(MyProgressBar myProgressBar) {
            stopRecord();
          }
        });
    // Each recording gets a new name under files/record/ built from the current millisecond, for
    // example record/1700000000000.wav.
    recordFilePath =
        AIEngineHelper.getFilesDir(getApplicationContext()).getPath() + "/record/"
            + System.currentTimeMillis() + ".wav";
    Log.d("recordFilePath", recordFilePath);
    recorder.start(recordFilePath, recorderCallback);
  }

  /**
   * Called from resetMediaStatus and beforeLeave even when nothing is recording, so each step
   * checks for null.
   */
  private void stopRecord() {
    Log.d(tag, "stopRecord=====");

    if (myProgressBar != null) {
      myProgressBar.stopProgressBar();
    }
    if (recordButton != null) {
      recordButton.setSelected(false);
    }
    if (recorder != null) {
      recorder.stop();
    }
    enableButton();
  }

  // 暂停播放
  private void pausePlay() {
    Log.d(tag, "======pausePlay=====");
    Log.d(tag, "pauseSeek--------:" + pauseSeek);

    // The resume point goes back 500 ms, floored at 0. For example, a pause at 3200 ms resumes at
    // 2700 ms, and a pause at 300 ms gives -200, which becomes 0. The pause icon and enableButton
    // apply even when the player was not playing.
    if (player.isPlaying()) {
      player.pause();
      pauseSeek = player.getCurrentPosition();
      pauseSeek = pauseSeek - 500; // 抗干扰
      if (pauseSeek < 0) {
        pauseSeek = 0;
      }
      playStatusIsPause = true;
    }
    playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_active));
    enableButton();
  }

  // 开始播放
  private void startPlay() {
    Log.d(tag, "--------startPlay:" + pauseSeek);
    Log.d(tag, "======startPlay=====");
    playButton.setImageDrawable(getResources().getDrawable(R.drawable.media_play));
    // reset clears the previous source so setDataSource can be called again on the same player.
    player.reset();
    playButton.setSelected(true);
    recordButton.setEnabled(false);
    replayButton.setEnabled(false);
    playStatusIsPause = false;

    AssetFileDescriptor afd;
    try {
      String audioName = dataList.get(currentIndex).audio.trim();
      AssetManager am = getAssets();
      // The asset path is Config.currentMediaDir, then "/", then the item's trimmed audio name,
      // then ".mp3".
      afd = am.openFd(Config.currentMediaDir + "/" + audioName + ".mp3");
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      player.prepare();
      // The seek to pauseSeek and the start are done inside the prepared listener, which is
      // registered after the synchronous prepare.
      player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          Log.d("player prepared finish--", "begin start player ");
          player.seekTo(pauseSeek);
          player.start();
        }
      });
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      // A missing asset shows a dialog and clears the play selection. The other two exception
      // types are only printed.
      showFindNoAudio();
      playButton.setSelected(false);
      e.printStackTrace();
    }
  }

  private void stopPlay() {
    Log.d("stop Play", "===");
    // Zeroing pauseSeek makes the next play start from the beginning instead of the last pause
    // point.
    pauseSeek = 0;
    if (player.isPlaying()) {
      player.stop();
    }
    playButton.setImageDrawable(getResources().getDrawable(R.drawable.media_play));
    if (playButton != null) {
      playButton.setSelected(false);
    }
    playStatusIsPause = false;
    enableButton();
  }

  private void startReplay() {
    Log.d(tag, "startReplay");
    replayer.reset();
    replayButton.setSelected(true);
    playButton.setEnabled(false);
    recordButton.setEnabled(false);

    // 播放录音地址
    String url = replayButton.getTag().toString();
    if (url == null || url.equals("")) {
      url = recordFilePath; // 当前页面的录音
    }
    try {
      replayer.setDataSource(url);
      replayer.prepare();
      replayer.start();
    } catch (IllegalArgumentException e) {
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

  private void stopReplay() {
    Log.d("stop rePlay", "===");
    if (replayer.isPlaying()) {
      replayer.stop();
    }

    if (replayButton != null) {
      replayButton.setSelected(false);
    }
    enableButton();
  }

  /**
   * Play and record are always re-enabled. Replay is enabled only when its tag is non-empty, that
   * is, after a recording has stopped. The tag must be non-null or toString throws.
   */
  private void enableButton() {
    Log.d("enableButton ---", "----");
    if (playButton != null) {
      playButton.setEnabled(true);
    }
    if (recordButton != null) {
      recordButton.setEnabled(true);
    }
    if (!replayButton.getTag().toString().equals("")) {
      replayButton.setEnabled(true);
    }
  }

  // 评分引擎回调
  private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {
    @Override
    public int run(byte[] id, int type, byte[] data, int size) {
      Log.d("aiengine_callback", "aiengine_callback, size=" + size);
      if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
        // Decodes the first size bytes with the platform default charset.
        final String responseString = new String(data, 0, size).trim();
        Log.d(tag, responseString);
        boolean isVadResponse = false;
        if (Config.isVadEnable) {
          try {
            JSONObject resObj = new JSONObject(responseString);
            if (resObj.has("vad_status")) {
              int vadStatus = resObj.getInt("vad_status");
              // A vad_status of 2 stops recording. The stop goes through runOnUiThread because
              // stopRecord touches views and this callback is not run on the UI thread.
              if (2 == vadStatus) { // 检测到说话结束，停止录音
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    Log.d("after record vad true", responseString);
                    stopRecord();
                  }
                });
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        if (!isVadResponse) {
          // Logs the time from the recorder stopping to this message arriving.
          long endTime = System.currentTimeMillis();
          Log.d(tag, "评分时长=" + (endTime - stopStartTime));
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Log.d("after record", responseString);
            }
          });
        }
      }
      // Returns 0 for every message.
      return 0;
    }
  };

  // 录音回调
  private AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
    @Override
    public void onStarted() {
      // The reference text is the item's second text, VVText, not its Chinese text.
      String refText = dataList.get(currentIndex).VVText;
      JSONObject engineParams = new JSONObject();
      Log.d("===refText=====", refText);
      try {
        engineParams.put("coreProvideType", "cloud");
        JSONObject appParams = new JSONObject();
        appParams.put("userId", Config.userId);
        engineParams.put("app", appParams);
        // The audio description matches the wav recording: one channel, 2-byte samples, 16000 Hz.
        JSONObject audioParams = new JSONObject();
        audioParams.put("audioType", "wav");
        audioParams.put("channel", 1);
        audioParams.put("sampleBytes", 2);
        audioParams.put("sampleRate", 16000);
        engineParams.put("audio", audioParams);
        JSONObject requestParams = new JSONObject();
        requestParams.put("coreType", "ugh.sent.score");
        requestParams.put("refText", refText);
        requestParams.put("rank", 100);
        engineParams.put("request", requestParams);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // The parameters are built and logged only.
      String engineParamsString = engineParams.toString();
      Log.d(tag, "engineParams====" + engineParamsString);

    }

    @Override
    public void onData(byte[] buffer, int size) {
    }

    @Override
    public void onStopped() {
      // Setting the tag here is what lets enableButton unlock replay and gives startReplay its
      // path.
      stopStartTime = System.currentTimeMillis();
      replayButton.setTag(recordFilePath); // 播放录音地址
    }

  };

  /**
   * Shown when the item's mp3 is not found in the assets.
   */
  private void showFindNoAudio() {
    new AlertDialog.Builder(this).setTitle("没有找到对应的音频").setPositiveButton("确定", null).show();
  }

  /**
   * 点击返回按钮保存状态 --各种类型的部分
   */

  private void beforeLeaveTemp() {
    // Only closes the settings popup; the players and progress are untouched.
    settingTab.dismissSetPop();
  }
  private void beforeLeave() {
    Log.d(tag, "beforeLeave---------");
    settingTab.dismissSetPop();
    // After release, neither player can be used again, so beforeLeave must run only when the
    // screen is going away.
    if (player != null) {
      player.release();
    }
    if (replayer != null) {
      replayer.release();
    }
    stopRecord(); // 退出的时候，停止录音
    // Only normal mode saves progress. A logged-in user's index goes to the database and is read
    // back for the log. The index is also always written to unloginIndex, together with the
    // hasOpenApp flag.
    if (currentType.equals("normal")) { // 保存学习的最新进度数据
      SharedPreferences share = getSharedPreferences("WYLoginConfig", MODE_PRIVATE);
      String LoginName = share.getString("loginName", "none");
      String LoginPass = share.getString("loginPass", "none");
      Log.d("------StudyActivity ----", "LoginName:" + LoginName);
      Log.d("------StudyActivity ----", "currentIndex:" + currentIndex);
      if (!LoginName.equals("none")) {
        Log.d("setUserIndex currentIndex", currentIndex + "");
        int saveInt = wydb.setUserIndex(LoginName, LoginPass, currentIndex);
        Log.d("save Index res :", saveInt + "");
        int progress = wydb.getUserIndex(LoginName, LoginPass);
        Log.d("get progress :", progress + "");
      }

      SharedPreferences.Editor editor = share.edit();
      editor.putBoolean("hasOpenApp", true);
      editor.putInt("unloginIndex", currentIndex);
      // commit writes synchronously, so the preferences are saved before the screen finishes.
      editor.commit();
    }
  }
}
