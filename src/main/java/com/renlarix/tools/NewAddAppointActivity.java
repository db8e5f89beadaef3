/*
 * Runs one screen that books, edits or cancels a scheduled live broadcast room. onCreate binds the
 * form and its five popups in initView, reads editTag and roomId in doIntent, and fills the picker
 * rows in initPopwindow. For edits, getEditData loads the stored booking into the form. Picker
 * scrolling reaches onSelect, which only records the latest values in the last_* fields; a popup's
 * confirm button in onClick copies them into the appoint_* fields that the add and change requests
 * send. An image goes from the album or camera to CutImageActivity, then is previewed and
 * uploaded, and the handler stores the returned URL in appoint_image.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.tools.bean.Appoint_bean;
import com.renlarix.tools.bean.ConstantBean;
import com.renlarix.tools.bean.Pickers;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.parse.ParseAppoint;
import com.renlarix.tools.parse.ParseImagePath;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HuaWeiPhone;
import com.renlarix.tools.utils.ModifyTime;
import com.renlarix.tools.utils.MySingle;
import com.renlarix.tools.utils.SdCard;
import com.renlarix.tools.utils.SecretKey;
import com.renlarix.tools.view.PickerScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One activity handles every click and every picker selection. Views are told apart by id in
 * onClick, and pickers by their picker id in onSelect.
 */
public class NewAddAppointActivity extends Activity implements View.OnClickListener, PickerScrollView.onSelectListener {
    private RelativeLayout appoint_rootView; //根布局
    private RelativeLayout change_info_back_rela; //左上角返回的区域
    private TextView change_info_back; //左上角返回的按键
    private TextView appoint_title; //标题
    private RelativeLayout point_point_point_rela; //左下角按键父布局
    private RelativeLayout top_right_image_rela; //取消预约的布局
    private LayoutInflater inflater; //填充器
    private TextView point_point_point; //三个点
    private RelativeLayout appoint_theme_name_rela; //第一行布局
    private RelativeLayout appoint_theme_kind_rela; //第二行布局
    private RelativeLayout appoint_theme_starttime_rela; //第三行布局
    private RelativeLayout appoint_theme_playtime_rela; //第四行布局
    private RelativeLayout appoint_theme_image_rela; //第五行布局
    private TextView appoint_theme_write_themeName; //主题名称按键
    private TextView appoint_theme_kind; //直播类别按键
    private TextView appoint_theme_choice_time; //直播开始时间按键
    private TextView appoint_theme_play_time_left; //直播时长的文字描述
    private TextView appoint_theme_play_time; //直播时长的
    private ImageView appoint_theme_upload_image; //上传图片区域
    private RelativeLayout appoint_theme_now_appoint; //现在预约按钮区域
    private TextView new_appoint_tv;//现在预约按钮

    //主题
    private View themeView;
    /**
     * Theme popup controls. Text typed into theme_pop_et becomes appoint_name only when
     * theme_pop_right accepts a non-empty value.
     */
    private TextView theme_pop_cancel;
    private EditText theme_pop_et;
    private TextView theme_pop_right;
    private PopupWindow themePopWindow;

    //类别
    private View kindView;
    /**
     * Category popup controls. A single picker shows list_kind, and its selections land in
     * lastKind.
     */
    private TextView kind_pop_cancel;
    private TextView kind_pop_right;
    private PickerScrollView kind_pop_picker_view;
    private PopupWindow kindPopwindow;

    //直播开始时间
    private View startView;
    /**
     * Start-time popup controls. Five pickers for year, month, day, hour and minute feed last_year
     * through last_minute, and start_pop_right validates them with startTime.
     */
    private TextView start_pop_cancel;
    private TextView start_pop_right;
    private PickerScrollView year_picker_view;
    private PickerScrollView month_picker_view;
    private PickerScrollView day_picker_view;
    private PickerScrollView hour_picker_view;
    private PickerScrollView minute_picker_view;
    private PopupWindow startPopwindow;

    //直播时长
    private View timeView;
    /**
     * Duration popup controls. An hour picker and a minute picker feed last_play_hour and
     * last_play_minute, which play_time_pop_right turns into minutes.
     */
    private TextView play_time_pop_cancel;
    private TextView play_time_pop_right;
    private PickerScrollView play_time_picker_hour;
    private PickerScrollView play_time_picker_minute;
    private PopupWindow timePopwindow;

    //判断上传图片
    private View upImageView;
    /**
     * Image-source popup controls. The album and camera entries each start an activity for a
     * result and then close the popup.
     */
    private TextView open_image_list;
    private TextView open_camera;
    private TextView cancel;
    private PopupWindow upImagePopwindow;

    private RelativeLayout appoint_pop_black_bg; //黑色背景区域
    private Intent intent;
    /**
     * Request for the booking details. It is created on first use and reused after that.
     */
    private RequestParams live_detail_params;
    //存储类别
    private String[] kind_id;
    /**
     * Category names in picker order. doChangeTheme matches a server category against these by
     * exact string equality.
     */
    private String[] kind_name;
    /**
     * Category rows, each built with picker id 6 so that onSelect routes them to lastKind.
     */
    private List<Pickers> list_kind;
    //直播开始时间
    private String[] start_id_year;
    /**
     * Year labels, built by initPopwindow as six consecutive years starting at the current one.
     */
    private String[] start_name_year;
    /**
     * Year rows, picker id 1.
     */
    private List<Pickers> list_year;

    /**
     * Month ids run from 0 to 11, and the labels run from 1 to 12.
     */
    private String[] start_id_month;
    private String[] start_name_month;
    /**
     * Month rows, picker id 2. onSelect stores the label, so last_month holds the calendar month.
     */
    private List<Pickers> list_month;

    /**
     * Day labels run from 1 to 31 for every month. startTime rejects combinations that do not
     * exist.
     */
    private String[] start_id_day;
    private String[] start_name_day;
    /**
     * Day rows, picker id 3.
     */
    private List<Pickers> list_day;

    /**
     * Hour labels run from 0 to 23, while the ids run from 1 to 24. Only the label reaches
     * last_hour.
     */
    private String[] start_id_hour;
    private String[] start_name_hour;
    /**
     * Hour rows, picker id 4.
     */
    private List<Pickers> list_hour;

    /**
     * Minute labels run from 0 to 59 and are not zero-padded.
     */
    private String[] start_id_minute;
    private String[] start_name_minute;
    /**
     * Minute rows, picker id 5.
     */
    private List<Pickers> list_minute;

    //存储直播时长
    private String[] play_hour_id;
    private String[] play_hour_name;
    /**
     * Duration hour rows, picker id 7.
     */
    private List<Pickers> list_play_hour;

    private String[] play_minute_id;
    private String[] play_minute_name;
    /**
     * Duration minute rows, picker id 8.
     */
    private List<Pickers> list_play_minute;

    /**
     * Current time captured once in initView. setNowTime uses these fields to preselect the
     * start-time pickers.
     */
    private int year;   //年
    private int trueMonth;  //月
    private int day;    //日
    private int hour;   //小时
    private int minute; //分钟

    /**
     * Created lazily in initView and read only there.
     */
    Calendar c;


    /**
     * Picker positions found by setNowTime. A value that is not found leaves the previous index,
     * which starts at 0.
     */
    private int dayIndex;
    private int monthIndex;
    private int yearIndex;
    private int hourIndex;
    private int minuteIndex;

    /**
     * Latest start-time values reported by onSelect. initView overwrites these defaults with the
     * captured current time, so confirming without scrolling uses that minute.
     */
    private String last_year = "2017";
    private String last_month = "1";
    private String last_day = "1";
    private String last_hour = "0";
    private String last_minute = "0";
    /**
     * Placeholder until a category is selected. kind_pop_right turns this exact value into the
     * first category, 艺谈.
     */
    private String lastKind = "默认分类";

    /**
     * Default duration of 1 hour 0 minutes, which matches row 0 of both duration pickers.
     * Confirming untouched pickers yields 1*60+0 = 60 minutes.
     */
    private String last_play_hour = "1";
    private String last_play_minute = "0";
    /**
     * Set by doIntent for editTag "1" and "2". Because doIntent runs first, initPopwindow sees it
     * and skips the initial picker setup that getEditData takes over.
     */
    private boolean isChange=false;

    /**
     * True while the cancel-booking button is hidden. It is toggled by the three-dot button and by
     * clicks on the black background.
     */
    private boolean hidden = true;

    private String editTag;  //这个标志是用来区分那种直播类型的标记
    private String TAG = "TAG";
    private String roomId;        //获取直播室ID
    /**
     * Appended after WebBean.LINK_TAG to every request URL built on this screen. onCreate reads it
     * before any request is made.
     */
    private String secret_key;

    private String appoint_name="";        //直播主题名称
    private String appoint_kind="";        //直播类别
    private String appoint_startTime="";   //直播开始时间
    private String appoint_playTime="";    //直播讲的时长
    private String image_local="";          //本地图的地址
    private String appoint_image="";       //头顶图片的网址
    /**
     * Only the add path uses this int. addNotNull treats 0 as "not chosen", and the change path
     * sends the appoint_playTime string instead.
     */
    private int playTime = 0;               //新增预约的直播时长（分钟）
    private RequestParams appoint_params;   //新增预约
    private RequestParams change_appoint_params;    //修改预约
    private RequestParams cancel_params;             //删除预约

    /**
     * Request codes that onActivityResult matches. The crop step uses the literal 500 for both
     * request and result.
     */
    private int album_Tag = ConstantBean.OPEN_ALBUM;
    private int camera_Tag = ConstantBean.OPEN_CAMERA;

    //打开相机
    private String folderPath = "";//SD卡图片路径
    /**
     * Every photo is written to this same file name inside folderPath, replacing the previous one.
     */
    private String fileName = "roomIc.JPG";

    //相机和相册
    private Intent camera_intent;
    /**
     * Created on first use and reused. image_cut is created in initView, and its extras are
     * overwritten on each use.
     */
    private Intent album_intent;
    private Intent image_cut;

    /**
     * Receives the upload result from postImage on the thread whose looper the handler was created
     * with. Only what == 1 is handled, and it stores the uploaded image URL in appoint_image.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    appoint_image = (String) msg.obj;
                    break;
            }
        }
    };


    /**
     * A separate inflation of the activity layout that is never set as the content view. It is
     * only passed as the parent to every showAtLocation call.
     */
    private View main;
    InputMethodManager imm;
    FrameLayout.LayoutParams params;
    /**
     * The start-up order matters. initView must bind appoint_title and the other views before
     * doIntent writes to them. doIntent must set isChange before initPopwindow reads it. Finally a
     * layout listener watches the soft keyboard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this); //隐藏状态栏
        setContentView(R.layout.activity_new_add_appoint);
        Log.d(TAG, "onCreate: 加载布局 ");
        secret_key = SecretKey.getSecretKey(this);
        initView();  //初始化控件
        doIntent(); //判断页面的用途
        initPopwindow(); //po-po控件信息
        doHuaWei();
        // Keyboard detection by height. With a root height of 1920 and a visible frame 1000 tall,
        // the difference is 920, which exceeds 640, so isOpen becomes true. When the difference
        // drops back under 640 while isOpen is set, closePop runs, so hiding the keyboard also
        // dismisses the theme popup.
        appoint_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                appoint_rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = appoint_rootView.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                Log.e("TAG",heightDifference+"");
                Log.d(TAG, "onGlobalLayout: "+screenHeight/3);
                if (heightDifference > screenHeight/3) { //判断软键盘是否打开
                    isOpen = true;
                }
                if (isOpen&&heightDifference<(screenHeight/3)){
                    isOpen = false;
                    closePop();
                }
            }
        });
    }
    /**
     * Shared between layout callbacks, so a close is detected only after an open has been seen.
     */
    private boolean isOpen = false;


    /**
     * When HuaWeiPhone reports a non-zero virtual bar height, the root view is given a fixed
     * 120-pixel bottom margin rather than the reported height. Its layout params are replaced with
     * full-size FrameLayout params.
     */
    private void doHuaWei() {
        int virtualBarHeigh = HuaWeiPhone.getVirtualBarHeigh(this);
        if (virtualBarHeigh!=0){
            if (params ==null){
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            params.setMargins(0,0,0,120);
            appoint_rootView.setLayoutParams(params);
        }
    }


    /**
     * 跳转页面
     */
    private void doIntent(){
        // Reads the mode and the room. Tag "1" edits a booking, and tag "2" edits a live room with
        // the start time and duration locked. Any other tag, including the "10" that nowAppoint
        // treats as a new booking, leaves the empty form. A switch on a null String throws
        // NullPointerException, so the intent must carry editTag.
        intent = this.getIntent();//整个intent来自哪里
        editTag = intent.getStringExtra("editTag"); //直播的类型
        roomId = intent.getStringExtra("roomId");//房间号
        switch (editTag){
            case "1":       //修改预约

                isChange =true;
                appoint_title.setText("修改预约");
                new_appoint_tv.setText("保存修改");
                getEditData();
                point_point_point_rela.setVisibility(View.VISIBLE);
                break;
            case "2":       //编辑直播

                isChange =true;
                appoint_title.setText("编辑直播");
                new_appoint_tv.setText("保存修改");
                appoint_theme_play_time_left.setText("播出时长");
                point_point_point_rela.setVisibility(View.VISIBLE);
                // Disabling the two text views keeps a live room's start time and duration as the
                // server sent them.
                appoint_theme_choice_time.setEnabled(false);        //直播开始时间点击事件删除
                appoint_theme_choice_time.setClickable(false);
                appoint_theme_play_time.setEnabled(false);           //直播时长点击事件删除
                appoint_theme_play_time.setClickable(false);
                getEditData(); //主题信息
                break;
            default:
                break;
        }
    }

    /**
     * Posts roomId to the detail endpoint. On success the response fills every appoint_* field,
     * the visible form and the pickers. onError does nothing, so on failure the form stays empty
     * and must be filled by hand.
     */
    private void getEditData() {
        if (live_detail_params == null) {
            live_detail_params = new RequestParams(WebBean.PREFIX + WebBean.LIVE_DETAIL + WebBean.LINK_TAG + secret_key);
        }
        live_detail_params.addBodyParameter("romid", roomId); //房间号
        x.http().request(HttpMethod.POST, live_detail_params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // The callback uses kind_name, list_kind and the duration arrays, so it depends on
                // initPopwindow having run before the response is handled.
                Appoint_bean appoint_bean = ParseAppoint.parseDetailAppoint(result);

                appoint_name = appoint_bean.getRomname();
                appoint_startTime = appoint_bean.getStartime();
                appoint_playTime = appoint_bean.getDuration();
                appoint_image = appoint_bean.getRomimg();
                appoint_kind = appoint_bean.getRomclass();
                // Seeding lastKind means that confirming the category popup without scrolling
                // keeps the server's category.
                lastKind =appoint_kind;
                // Prefills the theme editor so that reopening it shows the current name.
                theme_pop_et.setText(appoint_name);
                doChangeTheme(appoint_kind); //修改分类
                doChangePlayTime(appoint_playTime);
                appoint_theme_write_themeName.setText(appoint_name);      //主题名称
                appoint_theme_kind.setText(appoint_kind);                 //直播分类
                // appoint_startTime keeps the value the server sent, and only the displayed text
                // is converted by ModifyTime.timedate.
                appoint_theme_choice_time.setText(ModifyTime.timedate(appoint_startTime)); //开始时间
                appoint_theme_play_time.setText(appoint_playTime+"分钟");            //播出时长
                // skipMemoryCache(true) makes Glide load the stored image URL instead of reusing a
                // cached bitmap in memory.
                Glide.with(NewAddAppointActivity.this).load(appoint_image).skipMemoryCache(true).into(appoint_theme_upload_image);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
//参数要求转换成分钟
    private void doChangePlayTime(String appoint_playTime) {
        // The duration arrives in minutes as text, and a non-numeric value makes parseInt throw
        // NumberFormatException. Example: 150 gives hour 2 and minute 30, which selects hour row 1
        // and minute row 30 and sets last_play_hour to "2" and last_play_minute to "30".
        int minutes = Integer.parseInt(appoint_playTime);
        Log.d(TAG, "时长: "+minutes);
        // The pickers always get their rows. A duration of 60 minutes or less leaves their
        // selection, last_play_hour and last_play_minute as they are.
        play_time_picker_hour.setData(list_play_hour);
        play_time_picker_minute.setData(list_play_minute);
        if (minutes>60){

            // These locals shadow the hour and minute fields, which keep the captured current time
            // for setNowTime.
            int hour = minutes/60;
            int minute = minutes-(hour*60);
            Log.d(TAG, "小时: "+hour);
            Log.d(TAG, "分钟: "+minute);
            // An hour above 12 matches no row. For example, 800 minutes gives hour 13, the hour
            // picker keeps no selection, and last_play_hour still becomes "13".
            for (int i = 0; i < play_hour_name.length; i++) {
                if (hour==Integer.parseInt(play_hour_name[i])){
                    play_time_picker_hour.setData(list_play_hour);
                    play_time_picker_hour.setSelected(i);
                }
            }
            for (int i = 0; i < play_minute_name.length; i++) {
                if (minute==Integer.parseInt(play_minute_name[i])){
                    play_time_picker_minute.setData(list_play_minute);
                    play_time_picker_minute.setSelected(i);
                }
            }
            last_play_hour=hour+"";
            last_play_minute=minute+"";
        }
    }

    //直播主题
    private void doChangeTheme(String kind) {
        // Selects the picker row whose label equals the server category. When no label matches,
        // setData is never called here, and because initPopwindow skipped it for edits, the
        // category picker stays without rows.
        for (int i = 0; i < kind_name.length; i++) {
            if (kind.equals(kind_name[i])){
                Log.d(TAG, "进来了吗: "+i);
                kind_pop_picker_view.setData(list_kind);
                kind_pop_picker_view.setSelected(i);
            }
        }



    }

    //加载控件内容
    private void initPopwindow() {

        //加载类别控件
        list_kind = new ArrayList<>();
        // Category ids and names are kept in two parallel arrays of equal length, and the loop
        // pairs them by index.
        kind_id = new String[]{"1", "2", "3", "4", "5", "6", "7"};
        kind_name = new String[]{"艺谈", "展览", "人文", "时尚", "旅游", "课堂", "其他"};
        for (int i = 0; i < kind_name.length; i++) {
            // The third Pickers argument is the picker id that onSelect switches on.
            list_kind.add(new Pickers(kind_name[i], kind_id[i], 6));
        }
        // A new booking shows the first category at once. An edit waits for doChangeTheme to
        // select the stored one.
        if (!isChange){

            kind_pop_picker_view.setData(list_kind);
            kind_pop_picker_view.setSelected(0);
        }
        Log.d(TAG, "initPopwindow://直播分类 ");

        //加载直播开始时间控件
        list_year = new ArrayList<>();
        start_id_year = new String[]{"1", "2", "3", "4", "5", "6"};
        // Six years from the current one, so setNowTime finds this year.
        start_name_year = new String[start_id_year.length];
        // If the current year is Y, the labels are Y through Y+5, so setNowTime can find the
        // captured year at index 0.
        int firstYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < start_name_year.length; i++) {
            start_name_year[i] = (firstYear + i) + "";
            list_year.add(new Pickers(start_name_year[i], start_id_year[i], 1));
        }
        //加载直播开始时间控件
        list_month = new ArrayList<>();
        start_id_month = new String[12];
        start_name_month = new String[12];

        for (int i = 0; i < start_name_month.length; i++) {
            start_id_month[i] = i + "";
            // Labels are shifted by one from the ids, so row 0 shows "1".
            start_name_month[i] = (i + 1) + "";
            list_month.add(new Pickers(start_name_month[i], start_id_month[i], 2));
        }
        //加载直播开始时间控件
        list_day = new ArrayList<>();
        start_id_day = new String[31];
        start_name_day = new String[31];
        // Every month gets 31 day rows. startTime later refuses the 31st of a 30-day month and the
        // impossible February days.
        for (int i = 0; i < start_name_day.length; i++) {
            start_id_day[i] = (i + 1) + "";
            start_name_day[i] = (i + 1) + "";
            list_day.add(new Pickers(start_name_day[i], start_id_day[i], 3));
        }
        //加载直播开始时间控件
        list_hour = new ArrayList<>();
        start_id_hour = new String[24];
        start_name_hour = new String[24];
        for (int i = 0; i < start_name_hour.length; i++) {
            start_id_hour[i] = (i + 1) + "";
            // Hour labels start at 0 while the ids start at 1. Only the label matters downstream.
            start_name_hour[i] = i + "";
            list_hour.add(new Pickers(start_name_hour[i], start_id_hour[i], 4));
        }
        //加载直播开始时间控件
        list_minute = new ArrayList<>();
        start_id_minute = new String[60];
        start_name_minute = new String[60];
        for (int i = 0; i < start_name_minute.length; i++) {
            start_id_minute[i] = (i + 1) + "";
            start_name_minute[i] = i + "";
            list_minute.add(new Pickers(start_name_minute[i], start_id_minute[i], 5));
        }
        Log.d(TAG, "initPopwindow://直播开始时间 ");
        //直播默认的播出时间
        list_play_hour = new ArrayList<>();
        // Hour 0 is absent, so a duration shorter than one hour cannot be picked.
        play_hour_id = new String[12];
        play_hour_name = new String[12];
        for (int i = 0; i < play_hour_name.length; i++) {
            play_hour_id[i] = (i + 1) + "";
            play_hour_name[i] = (i + 1) + "";
            list_play_hour.add(new Pickers(play_hour_name[i], play_hour_id[i], 7));
        }
        // As with the category picker, only a new booking gets its duration rows here.
        // doChangePlayTime fills them for edits.
        if (!isChange){

            play_time_picker_hour.setData(list_play_hour);
            play_time_picker_hour.setSelected(0);
        }
        list_play_minute = new ArrayList<>();
        play_minute_id = new String[60];
        play_minute_name = new String[60];
        for (int i = 0; i < play_minute_name.length; i++) {
            play_minute_id[i] = (i + 1) + "";
            play_minute_name[i] = i + "";
            list_play_minute.add(new Pickers(play_minute_name[i], play_minute_id[i], 8));
        }
        if (!isChange){

            play_time_picker_minute.setData(list_play_minute);
            play_time_picker_minute.setSelected(0);
        }
        Log.d(TAG, "initPopwindow://直播时长 ");
    }
    //po-po控件选中后的内容
    @Override
    public void onSelect(Pickers pickers) {
        // Records the shown label, not the id, of whichever picker moved. Nothing reaches the form
        // until the matching confirm button in onClick reads these fields.
        switch (pickers.getPickerId()) {
            case 1:
                last_year = pickers.getShowContent();
                Log.d("TAG", "last_year: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                break;
            case 2:
                last_month = pickers.getShowContent();
                Log.d("TAG", "last_month: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                break;
            case 3:
                last_day = pickers.getShowContent();
                Log.d("TAG", "last_day: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                break;
            case 4:
                last_hour = pickers.getShowContent();
                Log.d("TAG", "last_hour: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                break;
            case 5:
                Log.d("TAG", "last_minute: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                last_minute = pickers.getShowContent();
                break;
            case 6:
                lastKind = pickers.getShowContent();
                Log.d("TAG", "lastKind: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                break;
            case 7:
                last_play_hour = pickers.getShowContent();
                Log.d("TAG", "last_play_hour: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                break;
            case 8:
                last_play_minute = pickers.getShowContent();
                Log.d("TAG", "last_play_minute: " + pickers.getShowContent() + "/////////" + pickers.getShowId());
                break;
        }
    }

    //关联控件
    private void initView() {
        // Builds all five popups before binding the activity's own views, and captures the current
        // time. Later steps depend on both.
        inflater = LayoutInflater.from(this); //得到一个LayoutInfalter对象
        //填充一个布局文件
        main = inflater.inflate(R.layout.activity_new_add_appoint, null);
        Log.d(TAG, "initView:/主题popwindow ");
        themeView = inflater.inflate(R.layout.theme_popwindow_view, null); //取得 popupwindow_view的布局文件
        //创建一个popupwindow,并设置相关属性，第1个参数，是要显示的View,第2，3个是要显示的view的宽和高
        themePopWindow = new PopupWindow(themeView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        themePopWindow.setAnimationStyle(R.style.AnimationStyle);

        // Only the theme popup is focusable, so that its EditText can take keyboard input.
        themePopWindow.setFocusable(true);

        theme_pop_et = themeView.findViewById(R.id.theme_pop_et);
        theme_pop_cancel = themeView.findViewById(R.id.theme_pop_cancel);
        theme_pop_right = themeView.findViewById(R.id.theme_pop_right);
        theme_pop_cancel.setOnClickListener(this);
        theme_pop_right.setOnClickListener(this);

        Log.d(TAG, "initView:/类别popWindow ");
        kindView = inflater.inflate(R.layout.kind_popwindow_view, null); //取得 popupwindow_view的布局文件
        //创建一个popupwindow,并设置相关属性，第1个参数，是要显示的View,第2，3个是要显示的view的宽和高
        kindPopwindow = new PopupWindow(kindView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        kindPopwindow.setAnimationStyle(R.style.AnimationStyle);
        kind_pop_cancel = kindView.findViewById(R.id.kind_pop_cancel);
        kind_pop_right = kindView.findViewById(R.id.kind_pop_right);
        kind_pop_picker_view = kindView.findViewById(R.id.kind_pop_picker_view);
        kind_pop_cancel.setOnClickListener(this);
        kind_pop_right.setOnClickListener(this);
        // Selections in this and the other pickers come back to onSelect on this activity.
        kind_pop_picker_view.setOnSelectListener(this);

        Log.d(TAG, "initView:/开始时间popWindow ");
        startView = inflater.inflate(R.layout.start_popwindow_view, null); //取得 popupwindow_view的布局文件
        //创建一个popupwindow,并设置相关属性，第1个参数，是要显示的View,第2，3个是要显示的view的宽和高
        startPopwindow = new PopupWindow(startView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        startPopwindow.setAnimationStyle(R.style.AnimationStyle);
        year_picker_view = startView.findViewById(R.id.year_picker_view);
        month_picker_view = startView.findViewById(R.id.month_picker_view);
        day_picker_view = startView.findViewById(R.id.day_picker_view);
        hour_picker_view = startView.findViewById(R.id.hour_picker_view);
        minute_picker_view = startView.findViewById(R.id.minute_picker_view);
        start_pop_cancel = startView.findViewById(R.id.start_pop_cancel);
        start_pop_right = startView.findViewById(R.id.start_pop_right);
        year_picker_view.setOnSelectListener(this);
        month_picker_view.setOnSelectListener(this);
        day_picker_view.setOnSelectListener(this);
        hour_picker_view.setOnSelectListener(this);
        minute_picker_view.setOnSelectListener(this);
        start_pop_cancel.setOnClickListener(this);
        start_pop_right.setOnClickListener(this);

        Log.d(TAG, "initView:/直播时长的popWindow ");
        timeView = inflater.inflate(R.layout.play_time_popwindow_view, null); //取得 popupwindow_view的布局文件
        //创建一个popupwindow,并设置相关属性，第1个参数，是要显示的View,第2，3个是要显示的view的宽和高
        timePopwindow = new PopupWindow(timeView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        timePopwindow.setAnimationStyle(R.style.AnimationStyle);
        play_time_pop_cancel = timeView.findViewById(R.id.play_time_pop_cancel);
        play_time_pop_right = timeView.findViewById(R.id.play_time_pop_right);
        play_time_picker_hour = timeView.findViewById(R.id.play_time_picker_hour);
        play_time_picker_minute = timeView.findViewById(R.id.play_time_picker_minute);
        play_time_pop_cancel.setOnClickListener(this);
        play_time_pop_right.setOnClickListener(this);
        play_time_picker_hour.setOnSelectListener(this);
        play_time_picker_minute.setOnSelectListener(this);

        Log.d(TAG, "initView:/相机相册popWindow ");
        upImageView = inflater.inflate(R.layout.appoint_image_pop, null);
        upImagePopwindow = new PopupWindow(upImageView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        upImagePopwindow.setAnimationStyle(R.style.AnimationStyle);
        open_image_list = upImageView.findViewById(R.id.open_image_list);
        open_camera = upImageView.findViewById(R.id.open_camera);
        cancel = upImageView.findViewById(R.id.image_cancel);

        // Click listeners go on the three text views of the image popup, and onClick handles their
        // ids.
        open_image_list.setOnClickListener(this);
        open_camera.setOnClickListener(this);
        cancel.setOnClickListener(this);
        //获取Calendar,当前时间
        if (c==null){
            c = Calendar.getInstance();
        }
        year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        trueMonth = month+1; //若需要加一才是真实月份
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // Starting the last_* values at the snapshot lets the start time be confirmed without
        // touching any picker.
        last_year = year+"";
        last_month = trueMonth+"";
        last_day = day+"";
        last_hour = hour+"";
        last_minute = minute + "";

        // The crop screen is reached from both the album and the camera paths, with the filePath
        // and tag extras rewritten each time.
        image_cut = new Intent(this,CutImageActivity.class);

        //关联点按键
        appoint_rootView = findViewById(R.id.appoint_rootView);
        change_info_back_rela = findViewById(R.id.change_info_back_rela);
        change_info_back = findViewById(R.id.change_info_back);
        appoint_title = findViewById(R.id.appoint_title);
        point_point_point_rela = findViewById(R.id.point_point_point_rela);
        top_right_image_rela = findViewById(R.id.top_right_image_rela);
        point_point_point = findViewById(R.id.point_point_point);

        appoint_theme_name_rela = findViewById(R.id.appoint_theme_name_rela);
        appoint_theme_kind_rela = findViewById(R.id.appoint_theme_kind_rela);
        appoint_theme_starttime_rela = findViewById(R.id.appoint_theme_starttime_rela);
        appoint_theme_playtime_rela = findViewById(R.id.appoint_theme_playtime_rela);
        appoint_theme_image_rela = findViewById(R.id.appoint_theme_image_rela);
        appoint_theme_write_themeName = findViewById(R.id.appoint_theme_write_themeName);
        appoint_theme_kind = findViewById(R.id.appoint_theme_kind);
        appoint_theme_choice_time = findViewById(R.id.appoint_theme_choice_time);
        appoint_theme_play_time_left = findViewById(R.id.appoint_theme_play_time_left);
        appoint_theme_play_time = findViewById(R.id.appoint_theme_play_time);
        appoint_theme_upload_image = findViewById(R.id.appoint_theme_upload_image);
        appoint_theme_now_appoint = findViewById(R.id.appoint_theme_now_appoint);
        new_appoint_tv = findViewById(R.id.new_appoint_tv);
        appoint_pop_black_bg = findViewById(R.id.appoint_pop_black_bg);

        change_info_back_rela.setOnClickListener(this);
        // The back and three-dot buttons draw glyphs from the icon font that MySingle supplies.
        change_info_back.setTypeface(MySingle.getIconfont(this));
        point_point_point.setTypeface(MySingle.getIconfont(this));
        point_point_point_rela.setOnClickListener(this);
        top_right_image_rela.setOnClickListener(this);

        appoint_theme_name_rela.setOnClickListener(this);
        appoint_theme_kind_rela.setOnClickListener(this);
        appoint_theme_starttime_rela.setOnClickListener(this);
        appoint_theme_playtime_rela.setOnClickListener(this);
        appoint_theme_image_rela.setOnClickListener(this);
        appoint_theme_write_themeName.setOnClickListener(this);
        appoint_theme_kind.setOnClickListener(this);
        appoint_theme_choice_time.setOnClickListener(this);
        appoint_theme_play_time.setOnClickListener(this);
        appoint_theme_upload_image.setOnClickListener(this);
        appoint_theme_now_appoint.setOnClickListener(this);
        appoint_pop_black_bg.setOnClickListener(this);
    }
    //按键所做的事情
    @Override
    public void onClick(View view) {
        // Each form row has two ids, the row layout and its text view, and both open the same
        // popup. Confirm buttons copy picker or editor values into the form.
        switch (view.getId()) {
            case R.id.change_info_back_rela:
                finish();
                break;
            case R.id.appoint_theme_name_rela:          //主题的布局区域
                openPop(1);
                break;
            case R.id.appoint_theme_write_themeName:    //直播主题的按键
                openPop(1);
                break;
            case R.id.appoint_theme_kind_rela:          //直播类别的区域
                openPop(2);
                break;
            case R.id.appoint_theme_kind:               //直播类别的布局按键
                openPop(2);
                break;
            case R.id.appoint_theme_starttime_rela:     //直播开始时间的布局区域
                // setNowTime runs before the start-time popup opens, so the pickers show the
                // captured time every time it opens, not the last confirmed value.
                setNowTime();
                openPop(3);
                break;
            case R.id.appoint_theme_choice_time:        //直播开始时间的按键
                setNowTime();
                openPop(3);
                break;
            case R.id.appoint_theme_playtime_rela:      //直播时间的布局区域
                openPop(4);
                break;
            case R.id.appoint_theme_play_time:          //直播时间的区域按键
                openPop(4);
                break;
            case R.id.appoint_theme_image_rela:         //直播图片的布局区域
                openPop(5);
                break;
            case R.id.appoint_theme_upload_image:       //直播图片的主题图
                openPop(5);
                break;
            case R.id.point_point_point_rela:           //右下角的三个点阵布局区域
                // Toggles the cancel-booking button with its animation, and keeps hidden in step.
                if (hidden) {
                    showCancel();
                    hidden = false;
                } else {
                    closeCancel();
                    hidden = true;
                }
                break;
            case R.id.appoint_theme_now_appoint:        //现在开播的布局
                nowAppoint();
                break;
            case R.id.appoint_pop_black_bg:             //点击黑色背景区域
                // A background click first hides the cancel button if it is showing. Otherwise it
                // closes whatever popup is open.
                if (!hidden) {
                    closeCancel();
                    hidden = true;
                } else {
                    closePop();
                }
                break;
            case R.id.top_right_image_rela:             //取消预约的按键
                cancelAppoint();
                break;
            case R.id.open_image_list_rela:             //打开相册的区域按键
            case R.id.open_image_list:                  //打开相册的按键
                openAlbum();
                break;
            case R.id.open_camera_rela:                 //打开相机的区域按键
            case R.id.open_camera:                      //打开相机的按键
                openCamera();
                break;
            case R.id.image_cancel_rela:                //取消按键区域
            case R.id.image_cancel:                     //取消按键
                closePop();
                break;
            case R.id.kind_pop_cancel:                  //取消直播类别
                closePop();
                break;
            case R.id.kind_pop_right:                   //确定直播类别
                // The untouched placeholder is mapped to the first category, so the form never
                // shows 默认分类.
                if ("默认分类".equals(lastKind)){
                    appoint_theme_kind.setText("艺谈");
                }else {
                    appoint_theme_kind.setText(lastKind);
                }


                // appoint_kind is read back from the label just set, so it always equals what the
                // form shows.
                appoint_kind = appoint_theme_kind.getText().toString();         //直播的分类
                closePop();
                break;
            case R.id.play_time_pop_cancel:             //取消播放时长
                closePop();
                break;
            case R.id.play_time_pop_right:              //确定播放时长
                // Example: hours "2" and minutes "30" give 2*60+30 = 150. The result is kept both
                // as the int playTime and as the string appoint_playTime.
                playTime = Integer.parseInt(last_play_hour) * 60 + Integer.parseInt(last_play_minute);
                appoint_playTime = playTime + "";
                appoint_theme_play_time.setText(playTime + "分钟");
                closePop();
                break;
            case R.id.start_pop_cancel:                 //取消开始时间
                closePop();
                break;
            case R.id.start_pop_right:                  //开始时间确定
                // startTime rejects impossible dates and times that are not later than now. On
                // success it already sets appoint_startTime, and the next lines format the same
                // values for display and storage.
                if (startTime(last_year, last_month, last_day, last_hour, last_minute)) {
                    // The display text is not padded, so 9:05 on the 7th of March appears as "-3-7
                    // 9:5" after the year.
                    appoint_theme_choice_time.setText(last_year + "-" + last_month + "-" + last_day + "  " + last_hour + ":" + last_minute);
                    appoint_startTime = ModifyTime.dataOne(last_year+"-"+last_month+"-"+last_day+" "+last_hour+":"+last_minute + ":00");
                    closePop();
                } else {
                    // The same message covers both an impossible day and a past time.
                    Toast.makeText(this, "预约日期不能早于当前日期", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.theme_pop_cancel:
                closePop();
                break;
            case R.id.theme_pop_right:
                // getText().toString() yields a non-null String, so only emptiness is rejected. A
                // name made only of spaces is accepted.
                String string = theme_pop_et.getText().toString();
                if (string != null && string.length() > 0) {
                    appoint_theme_write_themeName.setText(string);
                    appoint_name = appoint_theme_write_themeName.getText().toString();
                    closePop();
                } else {
                    Toast.makeText(this, "主题为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Looks up the captured year, month, day, hour and minute in the label arrays by string
     * comparison. Example: 14:05 in March gives monthIndex 2, hourIndex 14 and minuteIndex 5. Each
     * picker is then refreshed with its rows before its row is selected.
     */
    private void setNowTime() {
        for (int i = 0; i < start_name_year.length; i++) {
            if (start_name_year[i].equals(year+"")){
                yearIndex=i;
            }
        }
        Log.d(TAG, "年份下标: "+yearIndex);
        for (int i = 0; i < start_name_month.length; i++) {
            if (start_name_month[i].equals(trueMonth+"")){
                monthIndex = i;
            }
        }
        Log.d(TAG, "月份下标: "+monthIndex);
        for (int i = 0; i < start_name_day.length; i++) {
            if (start_name_day[i].equals(day+"")){
                dayIndex = i;
            }
        }
        Log.d(TAG, "日下标: "+dayIndex);
        for (int i = 0; i < start_name_hour.length; i++) {
            if (start_name_hour[i].equals(hour+"")){
                hourIndex = i ;
            }
        }
        Log.d(TAG, "小时下标: "+hourIndex);
        for (int i = 0; i < start_name_minute.length; i++) {
            if (start_name_minute[i].equals(minute+"")){
                minuteIndex = i;
            }
        }
        Log.d(TAG, "分钟下标: "+minuteIndex);
        // Rows are reloaded before selecting, so the index applies to a populated list.
        year_picker_view.refreshData(list_year);
        year_picker_view.setSelected(yearIndex);
        month_picker_view.refreshData(list_month);
        month_picker_view.setSelected(monthIndex);
        day_picker_view.refreshData(list_day);
        day_picker_view.setSelected(dayIndex);
        hour_picker_view.refreshData(list_hour);
        hour_picker_view.setSelected(hourIndex);
        minute_picker_view.refreshData(list_minute);
        minute_picker_view.setSelected(minuteIndex);
    }

    AnimationSet setOpen;
    private TranslateAnimation translateOpen;
    private ScaleAnimation scaleOpen;
    //取消预约的出来
    private void showCancel() {
        // The button appears from 1.5 widths to the right and one height up at 20 percent scale,
        // and reaches its place at full size in 500 ms. fillAfter holds the end state.
        appoint_pop_black_bg.setVisibility(View.VISIBLE);
        top_right_image_rela.setVisibility(View.VISIBLE);
        setOpen = new AnimationSet(true);
        translateOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        scaleOpen = new ScaleAnimation(0.2f, 1, 0.2f, 1, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, -0.6f);
        setOpen.addAnimation(translateOpen);
        setOpen.addAnimation(scaleOpen);
        setOpen.setDuration(500);
        setOpen.setFillAfter(true);
        top_right_image_rela.startAnimation(setOpen);
    }

    private TranslateAnimation translateClose;
    private ScaleAnimation scaleClose;
    AnimationSet setClose;
    //取消预约的回去
    private void closeCancel() {

        // Hides the background at once, then shrinks the button from 80 to 10 percent while
        // shifting it over 300 ms.
        appoint_pop_black_bg.setVisibility(View.GONE);
        setClose = new AnimationSet(true);
        translateClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.4f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.2f);
        scaleClose = new ScaleAnimation(0.8f, 0.1f, 0.8f, 0.1f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, -0.6f);
        setClose.setDuration(300);
        setClose.addAnimation(scaleClose);
        setClose.addAnimation(translateClose);
        top_right_image_rela.setAnimation(setClose);
        top_right_image_rela.startAnimation(setClose);
        // The button becomes GONE only when the shrink ends, so it stays visible during the
        // animation.
        translateClose.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                top_right_image_rela.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 取消预约
     */
    private void cancelAppoint() {
        // Posts the room id and the user id stored under "userid" in the phoneNumber_info
        // preferences. Only the exact body {"success":"success"} closes the overlays, returns
        // result code 200 and finishes. Any other body or an error leaves the screen unchanged
        // without a message.
        if (cancel_params == null) {
            cancel_params = new RequestParams(WebBean.PREFIX + WebBean.DELETE_APPOINT + WebBean.LINK_TAG + secret_key);
        }
        cancel_params.addBodyParameter("romid", roomId); //第一项时roomId
        cancel_params.addBodyParameter("userid", getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).getString("userid", ""));
        x.http().request(HttpMethod.POST, cancel_params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("{\"success\":\"success\"}")) {
                    closePop();
                    closeCancel();
                    hidden = true;
                    setResult(200);
                    finish();
                    Toast.makeText(NewAddAppointActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //马上开播的
    private void nowAppoint() {
        // Only editTag "10" creates a booking. Every other tag, including the edit tags "1" and
        // "2", goes to the change request.
        switch (editTag) {
            case "10":  //新增预约
                if (addNotNull()) {
                    addNewAppoint();    //新增预约
                }
                break;
            default:
                if (changeNotNull()) {
                    changeAppoint();
                }
                break;
        }
    }
//修改预约不为空
    private boolean changeNotNull() {
        // Checks the fields in a fixed order and shows the toast for the first missing one only.
        // For edits the fields are normally prefilled by getEditData, so this passes unless the
        // details request failed.
        boolean temp = false;
        if (appoint_name.toString() == null || appoint_name.length() == 0) {
            Toast.makeText(this, "请输入主题名称", Toast.LENGTH_SHORT).show();
        } else {
            if (appoint_kind == null || appoint_kind.length() == 0) {
                Toast.makeText(this, "请选择类别", Toast.LENGTH_SHORT).show();
            } else {
                if (appoint_startTime == null || appoint_startTime.length() == 0) {
                    Toast.makeText(this, "请选择开播时间", Toast.LENGTH_SHORT).show();
                } else {
                    // The duration is checked as the string, which the server value or the
                    // duration confirm button sets.
                    if (appoint_playTime==null||appoint_playTime.length()==0){
                        Toast.makeText(this, "请输入直播时长", Toast.LENGTH_SHORT).show();
                    }else {
                        if (appoint_image == null || appoint_image.length() == 0) {
                            Toast.makeText(this, "请输选择主题图片", Toast.LENGTH_SHORT).show();
                        } else {
                            temp = true;
                        }
                    }
                }
            }
        }
        return temp;
    }

    //提交预约
    private void addNewAppoint() {
        // Sends the form as a new booking with money fixed at "0" and duration taken from the int
        // playTime. Success requires the exact body {"success":"success"}, and then the result is
        // 200 and the screen finishes. Any other body or an error shows 预约失败.
        if (appoint_params == null) {
            appoint_params = new RequestParams(WebBean.PREFIX + WebBean.APPOINT_ADD + WebBean.LINK_TAG + secret_key);
        }
        appoint_params.addBodyParameter("userid", getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).getString("userid", ""));
        appoint_params.addBodyParameter("romname", appoint_name);
        appoint_params.addBodyParameter("startime", appoint_startTime);
        appoint_params.addBodyParameter("duration", playTime+"");
        // appoint_image holds the URL only after postImage's result has reached the handler.
        // Submitting earlier sends whatever it held before.
        appoint_params.addBodyParameter("romimg", appoint_image);
        appoint_params.addBodyParameter("money", "0");
        appoint_params.addBodyParameter("romclass", appoint_kind);
        Log.d(TAG, "用户id"+getSharedPreferences("", Context.MODE_PRIVATE).getString("userid", "")+"///房间名字: "+appoint_name+"///房间种类"+appoint_kind+"///房间开始时间"+appoint_startTime+"///房间时长"+playTime+"///房间主题图"+appoint_image);
        x.http().request(HttpMethod.POST, appoint_params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                if (result.equals("{\"success\":\"success\"}")){

                    Toast.makeText(NewAddAppointActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                    setResult(200);
                    finish();
                } else {
                    Toast.makeText(NewAddAppointActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(NewAddAppointActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //新增预约不为空
    private boolean addNotNull() {
        // Same order and messages as changeNotNull, except that the duration is judged by
        // playTime. That int is set only by the duration confirm button, so 0 means it was never
        // confirmed.
        boolean temp = false;
        if (appoint_name.toString() == null || appoint_name.length() == 0) {
            Toast.makeText(this, "请输入主题名称", Toast.LENGTH_SHORT).show();
        } else {
            if (appoint_kind == null || appoint_kind.length() == 0) {
                Toast.makeText(this, "请选择类别", Toast.LENGTH_SHORT).show();
            } else {
                if (appoint_startTime == null || appoint_startTime.length() == 0) {
                    Toast.makeText(this, "请选择开播时间", Toast.LENGTH_SHORT).show();
                } else {
                    if (playTime==0){
                        Toast.makeText(this, "请输入直播时长", Toast.LENGTH_SHORT).show();
                    }else {
                        if (appoint_image == null || appoint_image.length() == 0) {
                            Toast.makeText(this, "请输选择主题图片", Toast.LENGTH_SHORT).show();
                        } else {
                            temp = true;
                        }
                    }
                }
            }
        }
        return temp;
    }

    //修改预约
    private void changeAppoint() {
        // Sends the same fields as addNewAppoint plus romid, with the duration as the
        // appoint_playTime string. On the exact success body it returns result code 200 and
        // finishes.
        if (change_appoint_params == null) {
            change_appoint_params = new RequestParams(WebBean.PREFIX + WebBean.CHANGE_APPOINT + WebBean.LINK_TAG + secret_key);
        }
        change_appoint_params.addBodyParameter("romid", roomId);            //房间id
        change_appoint_params.addBodyParameter("romname", appoint_name);   //房间名称
        change_appoint_params.addBodyParameter("startime", appoint_startTime); //开始时间
        change_appoint_params.addBodyParameter("duration", appoint_playTime);  //播出时长
        change_appoint_params.addBodyParameter("romimg", appoint_image);       //主题图片
        change_appoint_params.addBodyParameter("money", "0");                   //金额
        change_appoint_params.addBodyParameter("romclass", appoint_kind);      //房间种类分类
        Log.d(TAG, "用户id"+getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).getString("userid", "")+"///房间名字: "+appoint_name+"///房间种类"+appoint_kind+"///房间开始时间"+appoint_startTime+"///房间时长"+appoint_playTime+"///房间主题图"+appoint_image);
        x.http().request(HttpMethod.POST, change_appoint_params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                if (result.equals("{\"success\":\"success\"}")){
                    Toast.makeText(NewAddAppointActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    setResult(200);
                    finish();
                } else {
                    Toast.makeText(NewAddAppointActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(NewAddAppointActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //提交图片
    private void postImage(final int index) {
        // Uploads image_local as the multipart field "upfile" to the upload endpoint. The response
        // body is read as UTF-8, parsed for the image URL, and sent to the handler with what set
        // to index, so only index 1 changes appoint_image.
        String path = WebBean.PREFIX + WebBean.UPLOAD_FILE + WebBean.LINK_TAG + secret_key;
        AsyncHttpClient client = new AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

        try {
            // Putting a File into these params throws FileNotFoundException when the file is
            // missing. The catch below then logs it and no request is sent.
            params.put("upfile", new File(image_local));
            client.post(path, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        String imageBackPath = new String(bytes, "UTF-8");
                        String imageUrl = ParseImagePath.parseImagePath(imageBackPath);

                        //往handler那发送值
                        Message message = handler.obtainMessage();
                        message.obj = imageUrl;
                        message.what = index;
                        handler.sendMessage(message);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // The preview goes back to the image that the booking still holds.
                    Toast.makeText(NewAddAppointActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                    Glide.with(NewAddAppointActivity.this).load(appoint_image).into(appoint_theme_upload_image);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Picks an image from external media storage. The result returns to onActivityResult with
        // album_Tag.
        if (album_intent == null) {
            album_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(album_intent, album_Tag);
        closePop();     //关闭po-po
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        //1.选择调用相机拍照
        if (folderPath == null || folderPath.length() == 0) {
            // The folder is chosen only once. Without external storage, folderPath stays empty.
            if (SdCard.getSdCardState()) { //检测卡存在
                folderPath = Environment.getExternalStorageDirectory() + "/DCIM/" + "userId";
            }
        }
        File file = new File(folderPath);
        if (!file.exists()) {
            // mkdir creates only the last folder level, so DCIM must already exist.
            file.mkdir();
        }
        //新建File定义到该路径，myfile就是拍照后的图片
        File myFile = new File(folderPath, fileName);
        if (camera_intent == null) {
            camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // The authority string must match a FileProvider declared for this app, otherwise
        // getUriForFile throws IllegalArgumentException.
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.renlarix.tools.fileprovider", myFile));
        startActivityForResult(camera_intent, camera_Tag);
        closePop();     //关闭po-po
    }

    /**
     * 回调方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the three steps of image selection. An album pick is resolved to a file path and
        // sent to cropping. A camera shot sends the fixed photo file to cropping. The crop result
        // is shown and uploaded.
        super.onActivityResult(requestCode, resultCode, data);
        //获取相册图片
        if (requestCode == album_Tag && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // The album URI is resolved through the content resolver to the file path in the DATA
            // column, taken from the first row of the cursor.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            //将相册图片路径交给裁剪页面
            albumZoomAndSave(filePath);
            Log.d(TAG, "打开相册图片路径" + filePath);
        }
        if (requestCode == camera_Tag && resultCode == RESULT_OK) {     //调用相机的回调 resultCode == RESULT_OK
            cameraZoomAndSave();
        }
        // Only a crop result with both request code and result code equal to 500 is accepted. The
        // cropped path comes back in the filePath extra.
        if (requestCode==500&&resultCode==500){ //统一回调
            FileInputStream fis = null;
            image_local = data.getStringExtra("filePath");
            try {
                fis = new FileInputStream(image_local);
                // The cropped file is shown as the preview before the upload starts; a failed
                // upload puts the earlier image back.
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                appoint_theme_upload_image.setImageBitmap(bitmap);
                postImage(1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拍照操作的Ok，我们进行裁剪保存
     */
    private void cameraZoomAndSave() {
        // The camera wrote its photo to this path through EXTRA_OUTPUT, so the crop screen reads
        // it from there. Tag 2 is sent here, and tag 1 for album images.
        image_cut.putExtra("filePath", folderPath + "/" + fileName);
        Log.d(TAG, "照相保存的路径: " + folderPath + "/" + fileName);
        image_cut.putExtra("tag", 2);
        startActivityForResult(image_cut, 500);
    }

    /**
     * 相册图片进行裁剪
     *
     * @param filePath
     */
    private void albumZoomAndSave(String filePath) {
        // Forwards the album file path with tag 1 under request code 500, the same code the crop
        // result is matched on.
        image_cut.putExtra("filePath", filePath);
        Log.d(TAG, "相册图片路径: " + filePath);
        image_cut.putExtra("tag", 1);
        startActivityForResult(image_cut, 500);

    }

    //处理当前时间的预约
    private boolean startTime(String year, String month, String day, String hour, String minute) {
        // Rejects the 31st in April, June, September and November, and rejects 30 and 31 February.
        // It also rejects 29 February when the year is not divisible by 4; for example, year 2023
        // with month "2" and day "29" returns false. Other months accept any day. The chosen time
        // and the current minute are both converted with ModifyTime.dataOne and compared, and
        // appoint_startTime is set only when the comparison passes.
        boolean temp = false;

        if (month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")) { //4.6.9.11
            if (day.equals("31")) {
                return temp;
            }
        } else {
            if ((month.equals("2"))) {
                if ((day.equals("29") && Integer.parseInt(year) % 4 != 0) || day.equals("30") || day.equals("31")) {
                    return temp;
                }
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Now is cut to the minute with ":00" appended, so both sides of the comparison have the
        // same shape.
        String now = sdf.format(new Date());
        String nowTime = ModifyTime.dataOne(now+":00");
        String s = ModifyTime.dataOne(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00");
        Log.d("TAG", "startTime: "+now+":00");
        Log.d("TAG", "startTime: "+year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00");
        if (ModifyTime.compareTimeStamp(nowTime,s)){
            appoint_startTime = s;
            temp = true;
        }
        return temp;
    }

    /**
     * 打开对应的弹窗
     *
     * @param popType 那种类型
     */
    private void openPop(int popType) {
        // The theme popup is centred 300 pixels above the middle and toggles the soft keyboard for
        // its editor. The others are shown at the bottom. The black background is shown for any
        // popType.
        switch (popType) {
            case 1:
                themePopWindow.showAtLocation(main, Gravity.CENTER, 0, -300);
                if (imm==null){
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case 2:
                kindPopwindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                break;
            case 3:
                startPopwindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                break;
            case 4:
                timePopwindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                break;
            case 5:
                upImagePopwindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                break;
        }
        appoint_pop_black_bg.setVisibility(View.VISIBLE);
    }
    //关闭po-po
    private void closePop() {
        // Dismisses only the first showing popup in this order: theme, category, start time,
        // duration, image. The black background is always hidden afterwards.
        if (themePopWindow.isShowing()) {
            themePopWindow.dismiss();
        } else {
            if (kindPopwindow.isShowing()) {
                kindPopwindow.dismiss();
            } else {
                if (startPopwindow.isShowing()) {
                    startPopwindow.dismiss();
                } else {
                    if (timePopwindow.isShowing()) {
                        timePopwindow.dismiss();
                    } else {
                        if (upImagePopwindow.isShowing()) {
                            upImagePopwindow.dismiss();
                        }
                    }
                }
            }
        }
        appoint_pop_black_bg.setVisibility(View.GONE);
    }
}
