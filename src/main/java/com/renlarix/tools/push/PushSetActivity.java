/*
 * Lets the user choose one of three streaming quality presets and a landscape or portrait
 * orientation, then opens StreamingActivity with those settings. onCreate reads the room id and
 * cover image URL from the launching Intent and the user id from stored preferences, builds the
 * push address from the room id, and registers this activity as the click listener for every
 * button. Clicks change index_top or isOritationSwitcherChecked and restyle the buttons. The start
 * button saves both choices to preferences and passes them as Intent extras, together with the
 * preset's size, frame rate and bitrate. When the streaming screen returns result 666, this screen
 * passes that result back and closes.
 */
package com.renlarix.tools.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.tools.R;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.MySingle;

import java.util.ArrayList;
import java.util.List;

/**
 * 推流界面设置页
 */
public class PushSetActivity extends Activity implements View.OnClickListener {
    private TextView push_set_back_tv;
    private RelativeLayout push_set_back_rela;
    private ImageView push_set_top_image;
    private Button push_set_button_one;
    private Button push_set_button_two;
    private Button push_set_button_three;
    private Button push_set_horizontal;
    private Button push_set_vertical;
    private Resources resources;
    private Button push_set_start_live;
    private Intent intent;
    private SharedPreferences shareUser;


    private String userId = "";
    private String roomId = "";

    private Intent liveIntent;
    private String mStreamKey = "";
    private SharedPreferences mSharedPreferences;

    private String imageUrl = "";
    private List<Button> list_top;//最顶部
    /**
     * true means landscape; sent unchanged as the oritation_landscape extra and preference.
     */
    private boolean isOritationSwitcherChecked = true;
    /**
     * Flat width/height pairs: preset n uses indexes 2n and 2n+1, so preset 2 reads 1920 and 1080.
     */
    private int[] mSupportedResolutionValues = new int[]{
            480, 360,   // 高清预设
            1280, 720,  // 超清预设
            1920, 1080, // 蓝光预设
    };
    private int[] mSupportedResolutionValuesVer = new int[]{
            360, 480,   // 高清预设
            720, 1280,  // 超清预设
            1080, 1920, // 蓝光预设
    };
    /**
     * Indexed directly by the preset number, parallel to the resolution pairs, like
     * mSupportedBitrateValues below.
     */
    private int[] mSupportedFramerateValues = new int[]{
            15, 15, 15
    };
    private int[] mSupportedBitrateValues = new int[]{
            600, 800, 1800
    };
    private List<Button> list_bottom;
    /**
     * Selected preset, 0 to 2. It starts at 1, so starting without tapping a preset sends
     * 1280x720, 15 fps and bitrate 800.
     */
    private int index_top = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_push_set);
        // dealIntent must run before initView, because initView hands imageUrl to Glide.
        dealIntent();
        initView();
    }

    /**
     * 处理传过来的参数
     */
    private void dealIntent() {
        intent = getIntent();
        imageUrl = intent.getStringExtra("imageUrl");
        roomId = intent.getStringExtra("romid");
        if (shareUser == null)
            shareUser = getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
        userId = shareUser.getString("userid", "");

        // The room id becomes a path segment of a fixed push address; startLive sends this string
        // as push_url.
        mStreamKey = "rtmp://video-center.alivecdn.com/app_name/" + roomId + "?vhost=live.example";
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mSharedPreferences = getApplication().getSharedPreferences(
                "BCELive", Context.MODE_PRIVATE);
        list_top = new ArrayList<>();
        list_bottom = new ArrayList<>();
        push_set_back_tv = (TextView) findViewById(R.id.push_set_back_tv);
        push_set_back_rela = (RelativeLayout) findViewById(R.id.push_set_back_rela);
        push_set_top_image = (ImageView) findViewById(R.id.push_set_top_image);
        push_set_button_one = (Button) findViewById(R.id.push_set_button_one);
        push_set_button_two = (Button) findViewById(R.id.push_set_button_two);
        push_set_button_three = (Button) findViewById(R.id.push_set_button_three);
        push_set_horizontal = (Button) findViewById(R.id.push_set_horizontal);
        push_set_vertical = (Button) findViewById(R.id.push_set_vertical);
        push_set_start_live = (Button) findViewById(R.id.push_set_start_live);

        list_top.add(push_set_button_one);
        list_top.add(push_set_button_two);
        list_top.add(push_set_button_three);

        list_bottom.add(push_set_horizontal);
        list_bottom.add(push_set_vertical);

        push_set_back_tv.setTypeface(MySingle.getIconfont(this));

        push_set_back_rela.setOnClickListener(this);
        push_set_button_one.setOnClickListener(this);
        push_set_button_two.setOnClickListener(this);
        push_set_button_three.setOnClickListener(this);
        push_set_horizontal.setOnClickListener(this);
        push_set_vertical.setOnClickListener(this);
        push_set_start_live.setOnClickListener(this);

        Glide.with(this).load(imageUrl).into(push_set_top_image);
        // onClick's restyling branches read resources. It is set here in onCreate, so it is ready
        // before any click can arrive.
        if (resources == null)
            resources = getResources();
    }

    /**
     * 处理点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each preset button records its index and restyles; the orientation buttons flip the
        // flag. None of them starts streaming, only the start button does.
        switch (v.getId()) {
            case R.id.push_set_back_rela:
                finish();
                break;
            case R.id.push_set_button_one:
                //分辨率
                index_top = 0;
                changeResolvingPower(index_top);
                break;
            case R.id.push_set_button_two:
                index_top = 1;
                changeResolvingPower(index_top);
                break;
            case R.id.push_set_button_three:
                index_top = 2;
                changeResolvingPower(index_top);
                break;
            case R.id.push_set_horizontal:
                // The two orientation buttons act as a radio pair: the tapped one gets the
                // selected drawable and top_color, and the other is reset to the unselected look.
                isOritationSwitcherChecked = true;
                push_set_horizontal.setBackground(resources.getDrawable(R.mipmap.push_set_select));
                push_set_horizontal.setTextColor(resources.getColor(R.color.top_color));

                push_set_vertical.setBackground(resources.getDrawable(R.mipmap.push_set_un_select));
                push_set_vertical.setTextColor(resources.getColor(R.color.theme));
                break;
            case R.id.push_set_vertical:
                isOritationSwitcherChecked = false;
                push_set_vertical.setBackground(resources.getDrawable(R.mipmap.push_set_select));
                push_set_vertical.setTextColor(resources.getColor(R.color.top_color));

                push_set_horizontal.setBackground(resources.getDrawable(R.mipmap.push_set_un_select));
                push_set_horizontal.setTextColor(resources.getColor(R.color.theme));
                break;
            case R.id.push_set_start_live:
                startLive();
                break;
        }
    }

    /**
     * 跳转推流页面
     */
    private void startLive() {
        if (mStreamKey == null || mStreamKey.length() <= 0) {
            Toast.makeText(this, "推流地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The Intent is built once and reused on later starts; each putExtra below overwrites the
        // previous value under the same key.
        if (liveIntent == null) {
            liveIntent = new Intent();
            liveIntent.setClass(this, StreamingActivity.class);
        }
        // Stores the preset index and orientation before launching, so the preferences reflect the
        // same values sent in the extras.
        saveStreamParams();   //分辨率等相关参数

        liveIntent.putExtra("push_url", mStreamKey.trim());
        Log.d("StreamingActivity", "startLive: " + isOritationSwitcherChecked);
        Log.d("StreamingActivity", "startLive: " + index_top);
        // For index_top 1, res_w reads index 2 (1280) and res_h reads index 3 (720).
        liveIntent.putExtra("res_w", mSupportedResolutionValues[index_top * 2]);
        liveIntent.putExtra("res_h", mSupportedResolutionValues[index_top * 2 + 1]);
        liveIntent.putExtra("frame_rate", mSupportedFramerateValues[index_top]);
        liveIntent.putExtra("bitrate", mSupportedBitrateValues[index_top]);
        liveIntent.putExtra("oritation_landscape", isOritationSwitcherChecked);

        liveIntent.putExtra("userid", userId);
        liveIntent.putExtra("romid", roomId);
        // Request code 666 is the one onActivityResult checks for.
        startActivityForResult(liveIntent, 666);
    }

    /**
     * 保存推流参数到本地配置
     */
    private void saveStreamParams() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stores the preset index (0 to 2), not a pixel size.
        editor.putInt("resolution", index_top);
        editor.putBoolean("oritation_landscape", isOritationSwitcherChecked);
        // commit writes synchronously, so the values are on disk before the streaming screen
        // starts.
        editor.commit();
    }

    /**
     * 改变清晰度等信息
     *
     * @param index
     */
    private void changeResolvingPower(int index) {
        // Resets all three preset buttons, then highlights only the chosen one; index must be 0 to
        // 2 or get throws.
        for (int i = 0; i < list_top.size(); i++) {
            list_top.get(i).setBackground(resources.getDrawable(R.mipmap.push_set_un_select));
            list_top.get(i).setTextColor(resources.getColor(R.color.theme));
        }
        list_top.get(index).setBackground(resources.getDrawable(R.mipmap.push_set_select));
        list_top.get(index).setTextColor(resources.getColor(R.color.top_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when both codes are 666. Any other result leaves this screen open, so the user can
        // change settings and start again.
        if (requestCode == 666 && resultCode == 666) {
            setResult(666);
            finish();
        }
    }
}
