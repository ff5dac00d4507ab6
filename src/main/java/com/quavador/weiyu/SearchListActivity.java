/*
 * Shows a paged list of phrase entries read from WYDB, chosen by the "type" extra: a category,
 * text typed on the search page, or the saved collection. The user can search again, collect,
 * share and play each entry's audio. initData loads collectIdList and dataList and sets the title,
 * then initView wires the tabs and views and calls showList, which appends fifteen items per page
 * plus a trailing loading button that onBottom swaps for the next page. Tapping an entry's Chinese
 * text makes it current in highlightCurrentItem, which plays its asset MP3 through the one shared
 * MediaPlayer; beforeLeave releases that player.
 */
package com.quavador.weiyu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.bean.OneItemBean;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.MenuTab;
import com.quavador.weiyu.common.SettingTab;
import com.quavador.weiyu.common.ShareClass;
import com.quavador.weiyu.db.WYDB;
import com.quavador.weiyu.widget.LazyScrollView;
import com.quavador.weiyu.widget.OneSearchItem;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private SettingTab settingTab;
	private MenuTab menuTab;
	private ShareClass shareClass;
	private LazyScrollView scrollView;
	private LinearLayout searchItemList;
	/**
	 * One player is shared by all items; startPlay resets it before loading a new file and
	 * beforeLeave releases it.
	 */
	private MediaPlayer player = new MediaPlayer();
	private EditText searchInput;
	private AssetManager am;
	/**
	 * Search text, set only in modes 2 and 4, where it prefills the search box and drives
	 * highlighting in showList.
	 */
	private String inputValue = null;
	/**
	 * 1 = category, 2 = search text passed in, 3 = collection, all from the intent's type extra;
	 * gotoSearch sets 4. Mode 3 makes showList read resId instead of id.
	 */
	private int mode = 0;
	private WYDB wydb;
	/**
	 * Collected items as keys of type followed by resId, matched against the same concatenation in
	 * showList.
	 */
	private List<String>collectIdList;
	/**
	 * Full result set; showList renders it one page-sized slice at a time.
	 */
	private ArrayList<OneItemBean>dataList;
	private int pageIndex = 0; //当前滚动页
	private int pageNum = 15; //每页显示条数
  private ImageButton searchButton; 
	/**
	 * Category titles, indexed by the category number minus one, so value "1" gives the first
	 * entry.
	 */
	private String[]searchType = {"人际交往","餐饮娱乐","通信金融","医疗应急","农林牧渔","日期天气","数字单位","问候祝福","休闲购物","旅游交通"};
  String tag = "SearchListActivity";
  private ViewFlipper currentViewFlipper = null; //当前选项的聊天框
  private TextView currentCNText = null; //当前中文文本
  private ImageView searchBack = null;
  /**
   * Play button of the highlighted item; its tag is the audio file name that startPlay loads.
   */
  private ImageView playerImg = null;
  private TextView titleText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_list);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		beforeLeave();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_search_list, menu);
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Hands the result to the social SDK's SSO handler registered for this request code;
        // request codes with no handler are ignored.
        super.onActivityResult(requestCode, resultCode, data);
    	/**使用SSO授权必须添加如下代码 */
    	UMSsoHandler ssoHandler = shareClass.getController().getConfig().getSsoHandler(requestCode) ;
    	if(ssoHandler != null){
    	   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}
	}
	/**
	 * Must run before initView, because showList reads dataList, collectIdList and inputValue set
	 * here. Type defaults to 1 when the extra is missing.
	 */
	private void initData(){
		//初始化通过搜索页面传递过来的信息:mode与value参数
		Intent intent = getIntent();
		wydb = new WYDB(SearchListActivity.this,null,null,1);
    int type = intent.getIntExtra("type", 1);
    this.mode = type;
    String value = intent.getStringExtra("value");
    Log.d("type:"+type, "value:"+value);
    
    titleText = (TextView)findViewById(R.id.mySearchTitle);
    
    //按分类查找
    if(type == 1){
  	  collectIdList = wydb.getAllCollectIds();
  	  dataList = wydb.getResourcesByType(value, 20);
  	  Log.d("dataList len ", dataList.size()+"---");
  	  // In category mode the value extra is the category number as text, so "3" shows
  	  // searchType[2].
  	  titleText.setText(searchType[Integer.valueOf(value)-1]);
    }else{
	    if(type == 2){ //直接在搜索框中输入的文本
		    collectIdList = wydb.getAllCollectIds();
		    dataList = wydb.getResourcesByContent(value, 20);
	      this.inputValue = value;
	      titleText.setText(getResources().getString(R.string.search_find));
	    }else if(type == 3){ //我的收藏
		    collectIdList = wydb.getAllCollectIds();
		    dataList = wydb.getAllCollects();
		    titleText.setText(getResources().getString(R.string.search_collect));
		    for(int i=0;i<dataList.size();i++){
		  	  Log.d("dataList "+i, "id:"+dataList.get(i).id+" resId:"+dataList.get(i).resId);
		    }
	    }
    }
    initView();
	}
	/**
	 * Builds the share helper, bottom menu and settings panel, whose navigation callbacks release
	 * the player through beforeLeave first. am is needed only once the user taps an item, which
	 * can happen only after this method returns.
	 */
	private void initView(){
		Log.d(tag, "initView ---");
		//初始化分享类
		shareClass = new ShareClass(SearchListActivity.this);
		//初始化下部导航条
    menuTab = new MenuTab(SearchListActivity.this);
  	menuTab.setSelected(3);
  	menuTab.setClick(new MenuTab.BeforeClickMenuPanel(){

			@Override
			public void onClick() {
				beforeLeave();
			}});
  	//初始化设置面板按钮
  	settingTab = new SettingTab(SearchListActivity.this);
  	settingTab.setClick(new SettingTab.BeforeClickSettingPanel(){
			@Override
			public void onClick() {
			  settingTab.dismissSetPop();
			  beforeLeave();
			}

			@Override
			public void onClickTemp() {
			  settingTab.dismissSetPop();
			  beforeLeave();
			}

			@Override
			public void onClickExitApp() {
		    saveSynDataAndExitApp();
			}});
		scrollView = (LazyScrollView)findViewById(R.id.scrollView);
		searchItemList = (LinearLayout)findViewById(R.id.searchItemList);
		searchBack = (ImageView)findViewById(R.id.searchBack);
		searchInput = (EditText)findViewById(R.id.searchInput);
		searchButton = (ImageButton)findViewById(R.id.searchButton);
		
		if(inputValue != null){
			searchInput.setText(inputValue);
		}
		
		//分页显示列表
		showList();
	    //添加事件监听
		addEvent();
		am = getAssets();
	}
	/**
	 * Appends one page of views to searchItemList without clearing it, so a caller that starts
	 * over (gotoSearch) must remove the old views and reset pageIndex first.
	 */
	private void showList(){
		Log.d("showList", "=========");
		// End index of the current page. For example, pageIndex 1 with pageNum 15 covers items 15
		// to 29, so len is 30. If only 22 items exist, len becomes 22 and no loading button is
		// added.
		int len = pageIndex*pageNum+pageNum;
		Log.d("pageIndex"+pageIndex, "len:"+len);
		boolean hasMorePages = true;
		// When the page end lands exactly on the list size, say 30 items at pageIndex 1, len stays
		// 30 and the loading button is still added; onBottom then removes it and loads nothing.
		if(len>dataList.size()){
			len = dataList.size();
			hasMorePages = false;
		}
		for(int i=pageIndex*pageNum;i<len;i++){
			OneSearchItem one = new OneSearchItem(SearchListActivity.this);
			// Collection rows identify their resource through resId; the other modes use the row
			// id itself.
			int resId = (mode == 3)?dataList.get(i).resId:dataList.get(i).id;
			String CNStr = dataList.get(i).CNText;
			final String type = dataList.get(i).type;
			one.setResType(resId,type);
			one.setValue(CNStr,dataList.get(i).VVText, dataList.get(i).audio);
			
			// Highlighting applies to text searches only. Pattern.quote makes characters such as a
			// dot match literally, and every occurrence in the Chinese text gets a dark blue span.
			if(inputValue != null && (mode == 2 || mode == 4)){
				SpannableString s = new SpannableString(CNStr);    
				//按字面匹配输入内容，高亮显示
				Pattern p = Pattern.compile(Pattern.quote(inputValue));    
				Matcher m = p.matcher(s);
		  	while(m.find()){    
		      int start = m.start();    
		      int end = m.end();    
		      s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkblue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
		    }   
		  	one.getCNView().setText(s);
		  }
			// Marks the item collected when its key is in collectIdList; for example, type "2"
			// with id 15 gives "215".
			if(collectIdList.indexOf(type+""+resId)!=-1){
				one.setCollectStatus(true);
			}
			final SearchListActivity activity = this;
			one.setCallback(new OneSearchItem.OneSearchItemCallback(){

				@Override
				public void collectOnClick(ImageButton img1,ImageButton img2,int resId,String type) {
					// img2's selected state records whether the item is collected. The database is
					// changed first, then the icons and a toast follow.
					if(img2.isSelected()){
						removeOneCollect(resId,type);
						img2.setSelected(false);
						img1.setVisibility(View.INVISIBLE);
						Config.showToast(activity, "已从“我的收藏”删除");
					}else{
						addOneCollect(resId,type);
						img2.setSelected(true);
						img1.setVisibility(View.VISIBLE);
						Config.showToast(activity, "已加入“我的收藏”");
					}
				}

				@Override
				public void playOnClick() {
					// Replays the audio of the item last highlighted through CNTextOnClick, since
					// startPlay reads playerImg; before any highlight it does nothing.
					if(playerImg != null){
			      playerImg.setSelected(true);
			    	startPlay();
		    	}
				}

				@Override
				public void shareOnClick(ImageButton imgBtn) {
					shareClass.showSharePanel(3,"");
				}

				@SuppressLint("NewApi")
				@Override
				public void CNTextOnClick(ViewFlipper flipper, LinearLayout line,TextView textView,ImageView playerBtn) {
					Log.d("CNTextOnClick", "------------");
					highlightCurrentItem(flipper,line,textView,playerBtn);
				}});
			searchItemList.addView(one);
		}
		// onBottom recognises this button as the last child and replaces it with the next page.
		if(hasMorePages){
			//列表底部按钮,用于在滚动到底的时候，加载下一屏数据
			Button btn = new Button(SearchListActivity.this);
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btn.setLayoutParams(lay);
			btn.setText("正在加载...");
			btn.setTextColor(getResources().getColor(R.color.gray3));
			btn.setTextSize(14);
			btn.setBackgroundColor(getResources().getColor(R.color.trans));
			searchItemList.addView(btn);
		}
		// len is zero only on the first page of an empty result, so the no-result text appears at
		// most once.
		if(len == 0){
			showNoList();
		}
	}
	private void showNoList(){
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.topMargin = 20;
		TextView text = new TextView(SearchListActivity.this);
		text.setLayoutParams(layout);
		text.setGravity(Gravity.CENTER);
		text.setText(getResources().getString(R.string.search_no_find));
		text.setTextColor(getResources().getColor(R.color.gray3));
		searchItemList.addView(text);
	}
	final int RIGHT = 0;
	final int LEFT = 1;
	final int FlingDistance = 50;
	/**
	 * Undoes the previous selection (stops and hides its flipper, greys its text, clears its play
	 * button, stops audio), then makes the tapped item current and plays it, so at most one item
	 * is highlighted at a time.
	 */
	private void highlightCurrentItem(final ViewFlipper flipper,LinearLayout line,final TextView textView,ImageView playerBtn){
		if(currentViewFlipper!=null){
  		if(currentViewFlipper.isFlipping()){
  			currentViewFlipper.stopFlipping();
  		}
  		currentViewFlipper.setVisibility(View.GONE);
  	}
		if(currentCNText!=null){
  		currentCNText.setSelected(false);
  		currentCNText.setTextColor(getResources().getColor(R.color.gray3));
  	}
  	if(playerImg!=null){
  		playerImg.setSelected(false);
  	}
  	if(player.isPlaying()){
  		player.reset();
  	}
  	currentViewFlipper = flipper;
  	// The flip interval is in milliseconds.
  	currentViewFlipper.setFlipInterval(500);
  	currentViewFlipper.setPersistentDrawingCache(ViewFlipper.PERSISTENT_ANIMATION_CACHE);
  	currentCNText = textView;
  	currentViewFlipper.setVisibility(View.VISIBLE);
  	currentCNText.setSelected(true);
    currentCNText.setTextColor(getResources().getColor(R.color.blue));
  	playerImg = playerBtn;
    playerImg.setSelected(true);
    startPlay();
	}
	/**
	 * Opens the MP3 named by the current play button's tag under the asset folder
	 * Config.normalMediaDir, so tag abc opens that folder's abc.mp3, prepares it synchronously and
	 * plays it. On IOException the trace is printed and nothing plays.
	 */
	private void startPlay(){
    String url = playerImg.getTag().toString();
    AssetFileDescriptor afd = null;
    // setDataSource needs an idle player, whether the last one played, failed or is still playing.
    player.reset();
    try {
      afd = am.openFd(Config.normalMediaDir+"/"+url + ".mp3");
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
          afd.getLength());
      afd.close();
      player.prepare();
      player.start();

    } catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wires the keyboard, back, paging, audio-completion and search-button handlers; it relies on
	 * initView having looked up the views.
	 */
	private void addEvent(){
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView text, int keyid, KeyEvent ev) {
				boolean res = false;
				// Only events that carry an Enter key-down event trigger a search, so the key's
				// up does not search again. An IME action delivered with a null event returns false.
				if(ev!=null&&ev.getKeyCode() == KeyEvent.KEYCODE_ENTER&&ev.getAction() == KeyEvent.ACTION_DOWN){
					gotoSearch();
					res = true;
				}
				return res;
			}
		});
		Log.d("addEvent", "=========");
		final SearchListActivity activity = this;
		searchBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Releases audio, then returns to the search page with the shared page transition.
				beforeLeave();
				Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
				startActivity(intent);
				Config.pageEffect(activity);
			}});
		scrollView.getView();
			scrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {

      /**
       * 滚动到底部的事件
       */
      public void onBottom() {
      	Log.d("onBottom", "-----------pageIndex-"+pageIndex);
      	// Acts only when the last child is the loading button, so further bottom events while no
      	// button is present do nothing.
      	int count = searchItemList.getChildCount();
      	View view = searchItemList.getChildAt(count-1);
      	if(view instanceof Button){
          searchItemList.removeView(view);
      		// For example, with pageIndex 0 the next page loads only if more than 15 items exist.
      		if(dataList.size()>(pageIndex+1)*pageNum){//还有未显示的数据时，页索引+1并加载下一页
      			pageIndex++;
      			showList();
      		}
      	}
      }

      /**
       * 滚动到头部的事件
       */
      public void onTop() {
      	Log.d("onTop", "------------");
      }

      /**
       * 滚动时的事件
       */
      public void onScroll() {
      	Log.d("onScroll", "------------");
      }

      public void beginToScroll(int dy,int totalY) {
      }

      public void endToScroll(int dy,int totalY) {
        
      }

      public void onAutoScroll(int l, int t) {
        
      }

    });
			// After a clip ends the player is reset, so the next startPlay can set a new source,
			// and the play button is deselected.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
  			@Override
  			public void onCompletion(MediaPlayer arg0) {
  				player.reset();
  				playerImg.setSelected(false);
  			}});
			searchButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoSearch();
				}});
	}
	/**搜索框搜索
	 */
	private void gotoSearch(){
		// Replaces the list with a new content search. Mode 4 turns on highlighting, the collected
		// keys are reloaded, results are requested with 10 rather than 20, and old views are
		// cleared and pageIndex reset before showList draws page 0.
		String res = searchInput.getText().toString().trim();
		this.mode = 4;
		this.collectIdList = wydb.getAllCollectIds();
 	  this.dataList = wydb.getResourcesByContent(res, 10);
    this.inputValue = res;
    searchItemList.removeAllViews();
    this.pageIndex = 0;
    titleText.setText(getResources().getString(R.string.search_find));
    showList();
	}
	/**
	 * Both collect changes reload collectIdList from the database, so pages drawn later by
	 * showList mark items correctly.
	 */
	private void removeOneCollect(int resId,String type){
		long res = wydb.removeOneCollect(resId, type);
		Log.d("removeOneCollect", "res"+res);
		updateCollectIdList();
	}
	private void addOneCollect(int resId,String type){
		long res = wydb.addOneCollect(resId, type);
		Log.d("addOneCollect", "res"+res);
		updateCollectIdList();
	}
	private void updateCollectIdList(){
		collectIdList = wydb.getAllCollectIds();
	}
	/**
	 * These AbsListView callbacks only log; paging is driven by the LazyScrollView listener set in
	 * addEvent.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("onScroll", "arg1:"+firstVisibleItem+" arg2:"+visibleItemCount+" arg3:"+totalItemCount);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("onScrollStateChanged", scrollState+"");
	}
	
		/**
		 * Frees the shared player; it is called from onDestroy and before each navigation away.
		 * The player field stays non-null after release.
		 */
		private void beforeLeave(){
			if(player!=null){
				player.release();
			}
		}
}
