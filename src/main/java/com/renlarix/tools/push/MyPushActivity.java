/*
 * Settings screen that prepares a live push. It builds the push address from the room id passed
 * in, restores the resolution and orientation choices from shared preferences, and lets the user
 * change them before starting StreamingActivity. Starting goes through a main-thread Handler:
 * onClickStart checks the address and posts a message, and the handler saves the settings, looks
 * up width, height, frame rate and bitrate by the selected index, and launches the streaming
 * screen. Settings are also saved on quit and in onStop, and pending handler messages are cleared
 * in onDestroy.
 */
package com.renlarix.tools.push;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.tools.R;

/**
 * @ClassName:推流地址输入界面
 */
public class MyPushActivity extends Activity {
    private static final int INTERVAL_OF_TWO_CLICK_TO_QUIT=1000;
    //消息类型
    private static final int UI_EVENT_HIDE_LOADING_ANIMATION = 0;
    /**
     * Message codes; they only need to be distinct within the switch in mUIEventHandler.
     */
    private static final int UI_EVENT_SHOW_STREAMING_ACTIVITY = 1;
    private static final int UI_EVENT_HINT_NO_STREAMING_URL = 2;

    private static final String TAG = MyPushActivity.class.getSimpleName();

    //推流地址
    private String mStreamKey = "";
    /**
     * Both come from the launching Intent. romid also becomes the last path segment of the push
     * address and is forwarded to StreamingActivity.
     */
    private String romid="";
    private String userid="";
    private String imageUrl="";

    //直播时是否横屏
    private boolean isOritationSwitcherChecked = false;

    //清晰度参数
    private int[] mSupportedBitrateValues = new int[] { 4000, 1800, 800, 600 };

    /**
     * Width then height, one pair per quality level: index i uses entries 2i and 2i+1, so index 1
     * gives 1280 by 720 and index 3 gives 480 by 360.
     */
    private int[] mSupportedResolutionValues = new int[] { 1920, 1080, 1280,
            720, 640, 480, 480, 360 };

    //选中的清晰度的下标
    private int mSelectedResolutionIndex = 1;//720

    /**
     * Parallel to mSupportedBitrateValues and the resolution pairs: index 0 means 1920x1080 at 18
     * fps with bitrate 4000, and index 2 means 640x480 at 15 fps with 800. The selected index must
     * stay within 0 to 3 or these lookups throw.
     */
    private int[] mSupportedFramerateValues = new int[] { 18, 15, 15, 15 };


    //UI线程的处理
    private Handler mUIEventHandler = null;

    //配置存储
    private SharedPreferences mSharedPreferences = null;

    //加载动画
    private LinearLayout mLoadingAnimation = null;

    //开始推流
    private Button mStartButton = null;
    /**
     * Holds the editable push address; its text replaces mStreamKey when Start is pressed.
     */
    private EditText mStreamUrlET = null;

    //上一次按下返回键的时间
    private long mLastPressBackTime = 0;

    private ImageView push_image;
    private TextView push_info_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calls below depend on their order: dealIntent sets imageUrl and mStreamKey used by
        // initView and initUIElements, and initView sets mSharedPreferences before
        // fetchStreamParams reads it.
        setContentView(R.layout.activity_setting);
        //处理从上个界面传过来的推流地址
        dealIntent();
        //初始化界面元素
        initView();

        //初始化消息处理器
        initUIHandler();

        //初始化界面元素
        initUIElements();
    }
    /**
     * 处理意图
     */
    private void dealIntent() {
        Intent mIntent = getIntent();
        imageUrl = mIntent.getStringExtra("imageUrl");
        romid = mIntent.getStringExtra("romid");
        // String concatenation turns a missing romid extra into the word null inside the address.
        // The address is shown in the text field and can be edited before starting.
        mStreamKey = "rtmp://video-center.alivecdn.com/liveapp/"+romid+"?vhost=live.streaming.example";
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        push_info_back = (TextView) findViewById(R.id.push_info_back);
        push_image = (ImageView) findViewById(R.id.push_image);
        Glide.with(this).load(imageUrl).into(push_image);
        Typeface mIconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        push_info_back.setTypeface(mIconfont);
        // The store whose resolution and orientation keys fetchStreamParams reads and
        // saveStreamParams writes.
        mSharedPreferences = getApplication().getSharedPreferences("BCELive",
                MODE_PRIVATE);
    }

    /**
     * 初始化UI线程的消息处理器
     */
    private void initUIHandler() {
        // Created on the main thread during onCreate, so it handles messages on the main looper
        // and may touch views.
        mUIEventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UI_EVENT_HIDE_LOADING_ANIMATION: {
                        // mLoadingAnimation and mStartButton are assigned in initUIElements, which
                        // runs right after this handler is built in onCreate.
                        mLoadingAnimation.setVisibility(View.GONE);
                        mStartButton.setEnabled(true);
                    }
                    break;

                    case UI_EVENT_SHOW_STREAMING_ACTIVITY: {
                        // Settings are saved before launching, so the chosen quality and
                        // orientation are restored next time even if this screen is destroyed
                        // while streaming.
                        Intent streamingIntent = new Intent(
                                MyPushActivity.this,
                                StreamingActivity.class);

                        //保存输入参数
                        saveStreamParams();



                        //将额外的参数放入Intent
                        //推流地址
                        streamingIntent.putExtra("push_url", mStreamKey.trim());

                        //视频宽度
                        streamingIntent.putExtra("res_w",
                                mSupportedResolutionValues[mSelectedResolutionIndex * 2]);

                        //视频高度
                        streamingIntent.putExtra("res_h",
                                mSupportedResolutionValues[mSelectedResolutionIndex * 2 + 1]);


                        //帧率
                        streamingIntent.putExtra("frame_rate",
                                mSupportedFramerateValues[mSelectedResolutionIndex]);

                        //码率
                        streamingIntent.putExtra("bitrate",
                                mSupportedBitrateValues[mSelectedResolutionIndex]);


                        //直播时是否横屏
                        streamingIntent.putExtra("oritation_landscape",
                                isOritationSwitcherChecked);



                        //从存储userid获取后，赋值
                        SharedPreferences share_text = getSharedPreferences("phoneNumber_info", MODE_PRIVATE);
                        // The user id comes from a different preferences file than
                        // mSharedPreferences; a missing entry sends the empty string.
                        userid=share_text.getString("userid","");
                        streamingIntent.putExtra("userid",userid);
                        streamingIntent.putExtra("romid",romid);


                        // Request code 0; onActivityResult does not act on the returned result.
                        startActivityForResult(streamingIntent, 0);

                    }
                    break;

                    // Replaces mStreamKey with the value stored under user_avatar in
                    // mSharedPreferences, defaulting to the empty string, then posts the show
                    // message so the streaming screen starts with that address.
                    case UI_EVENT_HINT_NO_STREAMING_URL: {
                        //获取上次推流的地址
                        mStreamKey = mSharedPreferences.getString("user_avatar",
                                "");

                        //弹出通知
                        Toast.makeText(
                                MyPushActivity.this,
                                "未获取到有效的推流地址，"
                                        + "已使用上次推流的地址！", Toast.LENGTH_SHORT)
                                .show();
                        //显示推流
                        mUIEventHandler.sendEmptyMessage(UI_EVENT_SHOW_STREAMING_ACTIVITY);
                    }
                    break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * 初始化界面元素
     */
    private void initUIElements() {


        //加载进度条
        mLoadingAnimation = (LinearLayout) findViewById(R.id.loading_anim);

        //从配置中获取推流参数
        fetchStreamParams();

        mStreamUrlET = (EditText) findViewById(R.id.et_streamurl);
        // Shows the address built in dealIntent. onClickStart reads the field back, so the user's
        // edits take precedence over the built value.
        mStreamUrlET.setText(mStreamKey);


        //确定是竖屏还是横屏
        RadioGroup orientationRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        // Declared final so the anonymous listener below can capture them.
        final RadioButton radioLandscape = (RadioButton) findViewById(R.id.radioLandscape);
        final RadioButton radioPortrait = (RadioButton) findViewById(R.id.radioPortrait);

        //横竖屏的单选点击事件
        orientationRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        //点击某个选项
                        if (checkedId == R.id.radioLandscape) {
                            //横屏开关
                            //点击横屏，字体变白色
                            radioLandscape.setTextColor(Color.WHITE);

                            //点击竖屏，字体变灰色
                            radioPortrait.setTextColor(Color.parseColor("#666666"));
                            // This flag is what the handler forwards as oritation_landscape and
                            // what saveStreamParams stores.
                            isOritationSwitcherChecked = true;
                        } else {

                            isOritationSwitcherChecked = false;
                            radioLandscape.setTextColor(Color.parseColor("#666666"));
                            radioPortrait.setTextColor(Color.WHITE);
                        }
                    }
                });

        //直播初始状态为横屏，之后为保存的方向
        (isOritationSwitcherChecked ? radioLandscape : radioPortrait).setChecked(true);
        // The listener registered above keeps isOritationSwitcherChecked at the value loaded by
        // fetchStreamParams.
        (isOritationSwitcherChecked ? radioLandscape : radioPortrait).setTextColor(Color.WHITE);


        //获取radio清晰度按钮
        RadioGroup resolutionRadioGroup = (RadioGroup) findViewById(R.id.radioGroup0);
        final RadioButton radio1080P = (RadioButton) findViewById(R.id.radio1080p);
        final RadioButton radio720P = (RadioButton) findViewById(R.id.radio720p);
        final RadioButton radio480P = (RadioButton) findViewById(R.id.radio480p);
        final RadioButton radio360P = (RadioButton) findViewById(R.id.radio360p);

        //注册清晰度点击事件
        resolutionRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        //字体颜色变成灰色
                        radio1080P.setTextColor(Color.parseColor("#666666"));
                        radio720P.setTextColor(Color.parseColor("#666666"));
                        radio480P.setTextColor(Color.parseColor("#666666"));
                        radio360P.setTextColor(Color.parseColor("#666666"));

                        //选中的清晰度变成白色
                        switch (checkedId) {
                            case R.id.radio1080p: {
                                // The index chosen here selects width, height, frame rate and
                                // bitrate from the parallel arrays when streaming starts.
                                mSelectedResolutionIndex = 0;
                                radio1080P.setTextColor(Color.WHITE);
                            }
                            break;
                            case R.id.radio720p: {
                                mSelectedResolutionIndex = 1;
                                radio720P.setTextColor(Color.WHITE);
                            }
                            break;
                            case R.id.radio480p: {
                                mSelectedResolutionIndex = 2;
                                radio480P.setTextColor(Color.WHITE);
                            }
                            break;
                            case R.id.radio360p: {
                                mSelectedResolutionIndex = 3;
                                radio360P.setTextColor(Color.WHITE);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });

        //根据之前保存的配置设置默认清晰度
        switch (mSelectedResolutionIndex) {
            // Checking a button also fires the listener above, which sets the same index and
            // colour again. A stored index outside 0 to 3 checks nothing and leaves every button
            // grey.
            case 0: {
                radio1080P.setChecked(true);
                radio1080P.setTextColor(Color.WHITE);
            }
            break;

            case 1: {
                radio720P.setChecked(true);
                radio720P.setTextColor(Color.WHITE);
            }
            break;


            case 2: {
                radio480P.setChecked(true);
                radio480P.setTextColor(Color.WHITE);
            }
            break;


            case 3: {
                radio360P.setChecked(true);
                radio360P.setTextColor(Color.WHITE);
            }
            break;

            default:
                break;
        }

        // Assigned last; the hide-loading case in the handler needs it to be set.
        mStartButton = (Button) findViewById(R.id.btn_start);
    }

    /**
     * 从配置中获取推流参数
     */
    private void fetchStreamParams() {

        //视频分辨率
        mSelectedResolutionIndex = mSharedPreferences.getInt("resolution", 1);
        //直播时是否横屏
        isOritationSwitcherChecked = mSharedPreferences.getBoolean("oritation_landscape", true);
    }

    /**
     * 存储配置
     */
    private void saveStreamParams() {
        //配置变量
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Writes the same keys fetchStreamParams reads. commit writes synchronously before
        // returning, which matters because this runs from onStop and on quit.
        editor.putInt("resolution", mSelectedResolutionIndex);

        //直播时是否横屏
        editor.putBoolean("oritation_landscape", isOritationSwitcherChecked);
        //提交配置
        editor.commit();
    }

    /**
     * 点击退出
     * @param v
     */
    public void onClickQuit(View v) {
        // Saves before finishing; onStop writes the same values again as the activity stops.
        saveStreamParams();
        finish();


    }

    /**
     * 点击确定
     * @param v
     */
    public void onClickStart(View v) {
        //推流地址
        mStreamKey = mStreamUrlET.getText().toString();

        //判断推流地址是否为空
        if (!TextUtils.isEmpty(mStreamKey.trim())) {
            //发消息给handler
            mUIEventHandler.sendEmptyMessage(UI_EVENT_SHOW_STREAMING_ACTIVITY);
        } else {
            // An empty or whitespace-only address reaches this branch.
            Toast.makeText(this, "注意：推流地址不能为空！！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击事件集合
     */
    public void onClick(View view) {
        // Only the header back button is handled here; any other view passed in is ignored.
        switch (view.getId()) {
        //头布局返回键
        case R.id.push_back_rela:
            finish();
            break;
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "Calling onStart()");
        super.onStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results from StreamingActivity arrive here but are not acted on.
        switch (resultCode) {
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // Stores the current choices whenever the screen leaves the foreground, including while
        // StreamingActivity is in front.
        saveStreamParams();
        super.onStop();
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every pending message, so a queued start
     * request cannot launch StreamingActivity after this screen is destroyed.
     */
    @Override
    public void onDestroy() {
        //清除消息队列
        mUIEventHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
