/*
 * Builds one search-result row in code: a top row with the Chinese text and a hidden heart, and
 * below it a two-page ViewFlipper that starts GONE. Page one holds the play icon, the VV text in a
 * bundled font and an arrow, and page two holds an arrow, a spacer, and the collect and share
 * buttons. setValue and setResType fill in the row, and setCallback must supply the
 * OneSearchItemCallback before any click, because the listeners call it directly. The listeners
 * flip pages themselves and pass clicks on to that callback, and the VV text and spacer listeners
 * share lastPosX to judge swipe direction.
 */
package com.quavador.weiyu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavador.weiyu.R;

/**
 * 搜索结果表格主要的组成部分 需要外部 1.传递显示字符情况2.配合callbackEvent
 * 
 */
public class OneSearchItem extends LinearLayout {
    private TextView CNText, spaceView, VVText;
    private ImageView showFirstButton, showSecButton, playButton;
    private ViewFlipper viewFlipper;
    private ImageButton collectButton2, collectButton, shareButton;
    private LinearLayout linear3;
    /**
     * Start x of the current gesture, shared by the VV text and spacer listeners; 0 means no start
     * yet, and every UP puts it back to 0.
     */
    private float lastPosX = 0;
    OneSearchItemCallback callback;
    /**
     * Set only through setResType and passed unchanged to collectOnClick; before that call resId
     * is 0 and resType is null.
     */
    private String resType;
    private int resId;

    /**
     * The whole view tree and all listeners exist once the constructor returns, so setValue,
     * setResType and setCallback can be called right away.
     */
    public OneSearchItem(Context c) {
        super(c);
        initView();
    }

    /**
     * 设置表格中的值
     * 
     * @param CNStr
     * @param VVStr
     * @param audioStr
     */
    public void setValue(String CNStr, String VVStr, String audioStr) {
        CNText.setText(CNStr);
        VVText.setText(VVStr);
        // The audio string is stored only as the play icon's tag; playOnClick carries no
        // arguments, but the same playButton is passed to CNTextOnClick.
        playButton.setTag(audioStr);
    }

    /**
     * 设置resource id和type
     * 
     * @param _resId
     * @param _resType
     */
    public void setResType(int _resId, String _resType) {
        resId = _resId;
        resType = _resType;
    }

    /**
     * 获得中文的TextView对象
     * 
     * @return
     */
    public TextView getCNView() {
        return CNText;
    }

    private void initView() {
        // 定义用到的各种类型属性
        LinearLayout.LayoutParams layout;
        LinearLayout.LayoutParams layoutAdp;
        LinearLayout.LayoutParams layoutImg;
        LinearLayout.LayoutParams layoutTab1;
        LinearLayout.LayoutParams layoutVV;
        LinearLayout.LayoutParams layout2;
        LinearLayout.LayoutParams layoutTab2;
        LinearLayout.LayoutParams layoutPlay;
        LinearLayout.LayoutParams layoutSpace;

        // The same params object sizes both this item and linear1.
        layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(layout);

        // 顶部一个整体，样式一
        LinearLayout linear1 = new LinearLayout(this.getContext());
        linear1.setLayoutParams(layout);
        linear1.setOrientation(LinearLayout.HORIZONTAL);
        linear1.setBackgroundResource(R.drawable.border_bottom_bg_gray);
        linear1.setPadding(10, 10, 10, 10);
        this.addView(linear1);

        // linear1中用于显示CN单词
        layoutAdp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 gives the Chinese text all the width left over after the heart
        // button.
        layoutAdp.weight = 1.0f;
        layoutAdp.gravity = Gravity.CENTER_VERTICAL;
        CNText = new TextView(this.getContext());
        CNText.setLayoutParams(layoutAdp);
        CNText.setTextSize(18);
        CNText.setGravity(Gravity.CENTER_VERTICAL);
        CNText.setTextColor(getResources().getColor(R.color.gray3));
        linear1.addView(CNText);

        // linear1中用于显示已经收藏标志
        layoutImg = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        collectButton = new ImageButton(this.getContext());
        collectButton.setLayoutParams(layoutImg);
        collectButton.setImageResource(R.drawable.btn_heart_active);
        collectButton.setBackgroundColor(getResources().getColor(R.color.trans));
        // INVISIBLE keeps the heart's space, so the text width stays the same when
        // setCollectStatus shows or hides it.
        collectButton.setVisibility(View.INVISIBLE);
        linear1.addView(collectButton);

        // 其他部分是ViewFlipper，用来左右滑动
        layout2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout2.gravity = Gravity.CENTER;
        viewFlipper = new ViewFlipper(this.getContext());
        viewFlipper.setLayoutParams(layout2);
        viewFlipper.setBackgroundResource(R.drawable.border_bottom_no_padding);
        // The interval only affects automatic flipping, which this class never starts; pages
        // change only through the showNext and showPrevious calls in addEvent.
        viewFlipper.setFlipInterval(500);
        viewFlipper.setPersistentDrawingCache(LinearLayout.PERSISTENT_ANIMATION_CACHE);
        // Nothing in this class makes the flipper visible again; it stays GONE until code outside
        // this class changes it, for example through the flipper passed to CNTextOnClick.
        viewFlipper.setVisibility(View.GONE);
        this.addView(viewFlipper);

        // ViewFlipper中的第一个整体，播放和VV显示
        layout2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout2.gravity = Gravity.CENTER;
        LinearLayout linear2 = new LinearLayout(this.getContext());
        linear2.setLayoutParams(layout2);
        linear2.setOrientation(LinearLayout.HORIZONTAL);
        linear2.setPadding(10, 0, 0, 0);
        linear2.setGravity(Gravity.CENTER_VERTICAL);
        viewFlipper.addView(linear2);

        // 播放按钮
        layoutPlay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutPlay.setMargins(8, 0, 0, 0);
        playButton = new ImageView(this.getContext());
        playButton.setLayoutParams(layoutPlay);
        playButton.setImageResource(R.drawable.media_play_samll);
        linear2.addView(playButton);

        // 其中显示VV的TextView属性设置
        layoutVV = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // spaceView on page two reuses this same object, so its weight and its 10 px side and 25
        // px top and bottom margins shape both pages, and editing it changes both.
        layoutVV.weight = 1.0f;
        layoutVV.setMargins(10, 25, 10, 25);
        layoutVV.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // 然后用TextView显示VV部分，右对齐
        VVText = new TextView(this.getContext());
        // The font is loaded from the assets again for each item created, and it is set only on
        // the VV text.
        Typeface face = Typeface.createFromAsset(this.getContext().getAssets(),
                "fonts/ALKATIP Basma.TTF");
        VVText.setTypeface(face);
        VVText.setLayoutParams(layoutVV);
        VVText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        VVText.setTextSize(18);
        VVText.setTextColor(getResources().getColor(R.color.blue));
        linear2.addView(VVText);

        // 右方标签，指向的图片属性
        layoutTab1 = new LinearLayout.LayoutParams(15,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The arrow column is 15 raw pixels wide, because LayoutParams sizes are pixels, while
        // setTextSize(18) is in scaled pixels.
        layoutTab1.setMargins(10, 0, 0, 0);
        showSecButton = new ImageView(this.getContext());
        showSecButton.setLayoutParams(layoutTab1);
        showSecButton.setBackgroundResource(R.drawable.ic_arrow_left);
        linear2.addView(showSecButton);

        // 第二个整体，收藏和分享
        layout2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout2.gravity = Gravity.CENTER;
        linear3 = new LinearLayout(this.getContext());
        linear3.setLayoutParams(layout2);
        linear3.setOrientation(LinearLayout.HORIZONTAL);
        linear3.setPadding(0, 0, 0, 0);
        linear3.setGravity(Gravity.CENTER_VERTICAL);
        linear3.setBackgroundColor(getResources().getColor(R.color.white));
        viewFlipper.addView(linear3);

        // 到了整体左方的箭头
        layoutTab2 = new LinearLayout.LayoutParams(15,
                LinearLayout.LayoutParams.MATCH_PARENT);
        showFirstButton = new ImageView(this.getContext());
        showFirstButton.setLayoutParams(layoutTab2);
        showFirstButton.setBackgroundResource(R.drawable.ic_arrow_right);
        linear3.addView(showFirstButton);

        // 至此因为Vertical和Horizontal没法分界，需要一个TextView平衡
        spaceView = new TextView(this.getContext());
        spaceView.setLayoutParams(layoutVV);
        linear3.addView(spaceView);

        // 收藏的图标
        layoutImg = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // shareButton reuses this params object, so the 20 px right margin applies to both
        // buttons.
        layoutImg.setMargins(0, 0, 20, 0);
        collectButton2 = new ImageButton(this.getContext());
        collectButton2.setLayoutParams(layoutImg);
        collectButton2.setImageResource(R.drawable.btn_collect);
        collectButton2.setBackgroundColor(getResources().getColor(R.color.trans));
        linear3.addView(collectButton2);

        // 收藏和分享按钮中间的分割线
        layoutSpace = new LinearLayout.LayoutParams(2,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A 2 px wide gray bar, inset 10 px at the top and bottom, divides the collect and share
        // buttons.
        layoutSpace.setMargins(0, 10, 20, 10);
        TextView spaceView2 = new TextView(this.getContext());
        spaceView2.setLayoutParams(layoutSpace);
        spaceView2.setBackgroundColor(getResources().getColor(R.color.gray2));
        linear3.addView(spaceView2);

        // 分享
        shareButton = new ImageButton(this.getContext());
        shareButton.setLayoutParams(layoutImg);
        shareButton.setImageResource(R.drawable.btn_share);
        shareButton.setBackgroundColor(getResources().getColor(R.color.trans));
        linear3.addView(shareButton);

        // addEvent reads every view field, so it must run after all of them are built.
        addEvent();

    }

    // 插入事件和接口
    private void addEvent() {

        // 点击中文TextView之后的响应
        CNText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected Chinese text ignores taps; nothing here selects it, but the same
                // TextView is reachable through getCNView and the callback.
                if (!v.isSelected()) {
                    int index = viewFlipper.getDisplayedChild();
                    // If page two is showing (index 1), the flipper goes back to page 0 first, so
                    // the callback always gets it on the play and VV page.
                    if (index > 0) {
                        viewFlipper.setDisplayedChild(0);
                    }
                    callback.CNTextOnClick(viewFlipper, OneSearchItem.this, CNText, playButton);
                }
            }
        });

        // touch VV Text view，向右滑动时切换到下一页
        VVText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastPosX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The start point is taken on DOWN, so a tap with no move does not flip.
                    // Example: down at 120, release at 180; 180 > 120, so the next page is shown.
                    if (lastPosX == 0) {
                        lastPosX = event.getX();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > lastPosX) {
                        viewFlipper.setInAnimation(getContext(),
                                R.anim.push_right_in);
                        viewFlipper.setOutAnimation(getContext(),
                                R.anim.push_right_out);
                        viewFlipper.showNext();
                    }
                    // The reset lets the next spacer gesture take its own start from its first
                    // MOVE.
                    lastPosX = 0;
                }
                // Returning true consumes every event, so the VV text gets no click or long-press
                // handling of its own.
                return true;
            }
        });

        // 右方箭头换向
        showSecButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("OneSearchItem first button click", "================");
                viewFlipper.setInAnimation(getContext(), R.anim.push_left_in);
                viewFlipper.setOutAnimation(getContext(), R.anim.push_left_out);
                // From page one this moves to page two; ViewFlipper wraps, so from the last page
                // it would return to the first.
                viewFlipper.showNext();
            }
        });

        // 空白处滑动，未向右滑动时切换到上一页
        spaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // There is no DOWN branch here; the start is the first MOVE position, which works
                // because lastPosX is 0 after the previous UP.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (lastPosX == 0) {
                        lastPosX = event.getX();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: first MOVE at 200, UP at 150; 150 > 200 is false, so page one comes
                    // back. A tap with no MOVE leaves the start at 0, so any UP x above 0 does
                    // nothing.
                    if (!(event.getX() > lastPosX)) {
                        viewFlipper.setInAnimation(getContext(),
                                R.anim.push_left_in);
                        viewFlipper.setOutAnimation(getContext(),
                                R.anim.push_left_out);
                        viewFlipper.showPrevious();
                    }
                    lastPosX = 0;
                }
                return true;
            }
        });

        // 播放按钮点击时间
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected play icon ignores taps; its selection is left to whoever holds
                // playButton.
                if (!v.isSelected()) {
                    callback.playOnClick();
                }
            }
        });

        // 左面箭头事件
        showFirstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("OneSearchItem sec button click", "================");
                viewFlipper.setInAnimation(getContext(), R.anim.push_right_in);
                viewFlipper.setOutAnimation(getContext(), R.anim.push_right_out);
                // From page two this returns to page one; from page one it would wrap round to
                // page two.
                viewFlipper.showPrevious();
            }
        });

        // 收藏Button按下时间
        collectButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both collect buttons go along with the ids from setResType, so the callback can
                // update the same pair that setCollectStatus changes.
                callback.collectOnClick(collectButton, collectButton2, resId,
                        resType);
            }
        });

        // 分享Button点击事件
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.shareOnClick(shareButton);
            }
        });

    }

    /**
     * 设置回调接口
     * 
     * @param call
     */
    public void setCallback(OneSearchItemCallback call) {
        this.callback = call;
    }

    /**
     * 标志已经收藏
     * 
     * @param collected
     */
    public void setCollectStatus(boolean collected) {
        // Shows or hides the heart in the top row and selects or clears the page-one collect button.
        collectButton.setVisibility(collected ? View.VISIBLE : View.INVISIBLE);
        collectButton2.setSelected(collected);

    }

    /**
     * 输出动作日志
     * 
     * @param action
     */
    public void doResult(int action) {
        // Only writes the action to the debug log; nothing in this class calls it.
        Log.d("OnGestureListener", "action:" + action);
    }

    /**
     * 提供一些点击事件的接口给外部 CNTextOnClick: 中文显示区域点击响应事件
     * playOnClick:播放按钮点击状态 collectOnClick:收藏点击状态 shareOnclick:分享点击状态
     * 
     * 
     */
    public interface OneSearchItemCallback {
        public void CNTextOnClick(ViewFlipper viewFlipper, LinearLayout item,
                TextView CNText, ImageView playButton);

        public void playOnClick();

        /**
         * collect1 is the heart in the top row and collect2 the collect button on the flipper's
         * second page.
         */
        public void collectOnClick(ImageButton collect1, ImageButton collect2,
                int resId, String type);

        public void shareOnClick(ImageButton button);
    }
}
