/*
 * Collects a new appointment's theme name, start time, duration in minutes and a 640x360 theme
 * picture, then posts them to the server. Taps reach onClick by view id, which opens the name
 * editor activity, the date picker, the hour/minute wheel popup or the image source popup. A
 * camera or gallery image goes through dealBitmap, zoomImage and changeSize, which scale it, crop
 * it, show it, save it and upload it. postAppoint checks the shared fields startime and duration
 * and sends them. The pop_bg backdrop and the flags image_pop_Tag and startTag record which popup
 * is open, so a backdrop tap or the back key can close it.
 */
package com.renlarix.tools.old;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.tools.ModifyInfoDetailActivity;
import com.renlarix.tools.R;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.ModifyTime;
import com.renlarix.tools.utils.SdCard;
import com.renlarix.tools.utils.SecretKey;
import com.renlarix.tools.view.WheelView;
import com.renlarix.tools.widget.CustomDatePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddAppointActivity extends Activity {

    private String TAG = "TAG";

    float density; // 屏幕密度
    private DisplayMetrics metric;
    Button appoint_start_time; //开始时间
    Button appoint_play_time; //活动时长
    Button add_rome_mane; //主题名称
    ImageView appoint_upload_image; //上传图片

    /**
     * True while the duration popup is showing. The pop_bg tap, the confirm and cancel buttons and
     * the back key set it to false when they close that popup.
     */
    private boolean startTag = false;
    private boolean playTag = false;
    /**
     * postAppoint sets it back to false when validation fails, and the request's onFinished does
     * the same, so submit only stays locked while a request is in flight.
     */
    public boolean appointTag = false;  //用来标注是否往后台传数据  加锁作用

    private TextView appoint_theme_write_themeName;
    private TextView appoint_theme_play_time;
    private TextView appoint_theme_choice_time;
    private TextView appoint_theme_upload_image;
    private TextView appoint_theme_kind;

    private RelativeLayout pop_bg; //用来加黑边的背景

    private View main;
    private PopupWindow image_window;
    private PopupWindow play_time_popWindow;
    private WheelView hour_wheel;
    private WheelView minute_wheel;
    LayoutInflater inflater;

    private int OPEN_ALBUM = 2;
    private int OPEN_CAMERA = 1;

    /**
     * True after popLoadImage shows the image popup. The pop_bg tap and the back key clear it, but
     * the popup's own buttons do not.
     */
    private boolean image_pop_Tag = false;

    //小时
    private String hour;
    //分钟
    private String minutes;

    private TextView appoint_title;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 获取当前屏幕密度
     */
    private void getDensity() {
        metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appoint);
        appointTag = false;  //初始化提交按钮  false表示没有点击 true表示点击
        // Must run first, because dealIntent and initDatePicker write into the views that initView
        // looks up.
        initView();
        dealIntent();  //处理由另一个界面传值的数据
        // Runs after dealIntent, so the current-time text it sets replaces any start time that
        // dealIntent put on the button.
        initDatePicker();  //初始化时间采集器

    }

    //处理由另一个界面传值的数据
    private void dealIntent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The caller's values are applied only when it passes a non-empty title. Otherwise the
        // layout defaults stay.
        if (title != null && title.length() > 0) {
            appoint_title.setText(title);
            String romname = intent.getStringExtra("romname");
            String romimg = intent.getStringExtra("romimg");
            String startime = intent.getStringExtra("startime");
            String duration = intent.getStringExtra("duration");
            add_rome_mane.setText(romname);
            Glide.with(this).load(romimg)
                    .placeholder(R.mipmap.default_header)
                    .error(R.mipmap.default_header)
                    .into(appoint_upload_image);
            // Only the views are filled here; the startime and duration fields stay unset, so
            // postAppoint still needs a pick from both pickers.
            appoint_start_time.setText(ModifyTime.timedate(startime));
            int[] playTime = ModifyTime.getPlayTime(duration);
            appoint_play_time.setText(playTime[0] + "时" + playTime[1] + "分");
        }
    }

    private void initDatePicker() {
        // This pattern produces the same text form that the picker hands back, so the button text
        // can be passed straight to customDatePicker.show.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        appoint_start_time.setText(now);
        // The picker works to the minute, so ":00" is added for the seconds before conversion. The
        // result is the lower bound that every later pick is compared against.
        final String nowTime = ModifyTime.dataOne(now + ":00");
        // The picker range runs from the current minute to the end of 2030.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                String s = ModifyTime.dataOne(time + ":00");
                // startime and the button change only when compareTimeStamp accepts the pick.
                // Otherwise both keep their previous values.
                if (ModifyTime.compareTimeStamp(nowTime, s)) {
                    appoint_start_time.setText(time);
                    startime = s;
                } else {
                    Toast.makeText(AddAppointActivity.this, "开始时间错误，请从新输入", Toast.LENGTH_SHORT).show();
                }
            }
        }, now, "2030-12-31 23:59");
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Created in initDatePicker. onClick's start-time case calls show on it, so it must exist
     * before any tap.
     */
    private CustomDatePicker customDatePicker;

    private void initView() {

        appoint_title = (TextView) findViewById(R.id.appoint_title);
        add_rome_mane = (Button) findViewById(R.id.add_rome_mane);
        appoint_start_time = (Button) findViewById(R.id.appoint_start_time);
        appoint_play_time = (Button) findViewById(R.id.appoint_play_time);
        appoint_upload_image = (ImageView) findViewById(R.id.appoint_upload_image);
        pop_bg = (RelativeLayout) findViewById(R.id.pop_bg);

        // 获取字体Typeface
        Typeface iconfont = Typeface.createFromAsset(
                this.getAssets(), "iconfont.ttf");

        change_info_back = (TextView) findViewById(R.id.change_info_back);
        change_info_back.setTypeface(iconfont);
        inflater = LayoutInflater.from(this);
        // A separate inflated copy of the layout, used only as the parent view for showAtLocation
        // in popLoadImage.
        main = inflater.inflate(R.layout.activity_add_appoint, null);
        //选择图片方式的popwindow
        View popWindow = inflater.inflate(R.layout.appoint_image_pop, null);
        image_window = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        image_window.setAnimationStyle(R.style.AnimationStyle); //设置动画
        // Hours run from 0 to 5 and minutes from 0 to 59, so the largest duration is 5 * 60 + 59 =
        // 359 minutes.
        for (int i = 0; i < 6; i++) {
            hour_list.add("" + i);
        }
        for (int i = 0; i < 60; i++) {
            minute_list.add("" + i);
        }

    }

    /**
     * Filled once in initView. showPlayTimePop reads index 0 from each as the default, and the
     * wheel listeners map an index back to its value.
     */
    final List<String> hour_list = new ArrayList<>();
    final List<String> minute_list = new ArrayList<>();

    TextView change_info_back;

    /**
     * Handles the tapped view by its id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_info_back_rela://返回按键
                finish();
                break;
            case R.id.appoint_theme_name_rela://主题名称
                Intent intent = new Intent(this, ModifyInfoDetailActivity.class);
                // Tag "5" opens the editor empty while the placeholder text is shown, and tag "6"
                // opens it with the current name. Both replies come back under request code 1.
                if (add_rome_mane.getText().equals("请输入主题名称")) {
                    intent.putExtra("data", "");
                    intent.putExtra("tag", "5");
                    startActivityForResult(intent, 1);
                } else {
                    intent.putExtra("data", add_rome_mane.getText().toString());
                    intent.putExtra("tag", "6");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.appoint_theme_starttime_rela://主题开始时间
                // The picker opens at the time shown on the button, which is the current time
                // until the user picks one.
                customDatePicker.show(appoint_start_time.getText().toString());
                break;
            case R.id.appoint_theme_playtime_rela://主题声明时长
                showPlayTimePop();
                break;
            case R.id.appoint_theme_image_rela://上传主题图片
                popLoadImage();
                break;
            case R.id.submit_appoint://提交按钮
                if (!appointTag) { //尚未提交时才发送，防止重复提交
                    appointTag = true;
                    postAppoint();
                }
                break;
            case R.id.pop_bg: //遮罩层点击事件监听器
                // Closes the image popup if its flag is set, otherwise the duration popup. The
                // backdrop is hidden in either case.
                if (image_pop_Tag) {
                    image_window.dismiss();
                    image_pop_Tag = false;
                } else if (startTag) {
                    play_time_popWindow.dismiss();
                    startTag = false;
                }
                pop_bg.setVisibility(View.GONE);
                break;
            case R.id.open_image_list: //上传图片打开图库
                openAlbum();
                break;
            case R.id.open_camera: //上传图片打开照相机
                // If the SD card check fails, the tap does nothing.
                if (SdCard.getSdCardState()) { //判断SD卡是否可用
                    openCamera();
                }
                break;
            case R.id.play_time_left:
                play_time_popWindow.dismiss();
                pop_bg.setVisibility(View.GONE);
                startTag = false;
                break;
            // The button text is set from the current wheel values before getPlayTime validates
            // them. A 0/0 pick still changes the text but leaves duration unchanged.
            case R.id.play_time_right:
                play_time_popWindow.dismiss();
                pop_bg.setVisibility(View.GONE);
                startTag = false;
                appoint_play_time.setText(hour + "小时" + minutes + "分钟");
                getPlayTime();
                break;
            case R.id.cancel:  //上传图片取消按钮
                image_window.dismiss();
                pop_bg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Stays 0 until the user confirms a non-zero pick, and postAppoint refuses 0.
     */
    private int duration; //总时长，单位为分钟

    /**
     * 由小时和分钟计算总时长
     */
    private void getPlayTime() {
        // Example: a pick of hour "1" and minutes "30" gives 1 * 60 + 30 = 90. A pick of "0" and
        // "0" only shows the toast.
        if (hour.equals("0") && minutes.equals("0")) {
            Toast.makeText(this, "时长不能为0,请重新选择时长", Toast.LENGTH_LONG).show();
        } else {
            int cHour = Integer.parseInt(hour);
            int cMinutes = Integer.parseInt(minutes);
            duration = cHour * 60 + cMinutes;
        }

    }

    /**
     * 打开照相机
     */
    private void openCamera() {
        // The same directory and file name are read back in onActivityResult, so the two paths
        // must stay in step.
        String saveDir = Environment.getExternalStorageDirectory() + "/DCIM/appoint";
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdir(); // 创建文件夹
        }
        String fileName = "appoint_theme.png";
        File myFile = new File(Environment.getExternalStorageDirectory()
                + "/DCIM/appoint", fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for this app, or getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.renlarix.tools.fileprovider", myFile));
        startActivityForResult(intent, OPEN_CAMERA);
        image_window.dismiss();
        pop_bg.setVisibility(View.GONE);
    }

    /**
     * 获取图库图片操作
     */
    private void openAlbum() {
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery returns a content Uri, which onActivityResult turns into a file path.
        startActivityForResult(i, OPEN_ALBUM);
        image_window.dismiss();
        pop_bg.setVisibility(View.GONE);
    }

    /**
     * 弹出选择图片的pop
     */
    private void popLoadImage() {
        // A popup dismissed by its own buttons leaves image_pop_Tag set to true, so isShowing is
        // also checked, which lets the popup open again.
        if (!image_pop_Tag || !image_window.isShowing()) {
            image_window.showAtLocation(main, Gravity.BOTTOM, 0, 40);
            image_pop_Tag = true;
            pop_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * startime is set only by the date picker's handler. It stays null until the user picks a
     * valid time.
     */
    private String romname, startime, romimg, userid;
    private String money;

    /**
     * 发送数据到后台
     */
    private void postAppoint() {
        //获取图片路径
        SharedPreferences imageRomeUrl = getSharedPreferences("imageRomeUrl", MODE_PRIVATE);
        // Null when no image path is stored, which the check below refuses.
        romimg = imageRomeUrl.getString("imageRomePath", null);
        //获取用户id
        SharedPreferences phoneNumberInfo = getSharedPreferences("phoneNumber_info", MODE_PRIVATE);
        // Stays null if no user id was ever stored, and the check below then refuses the submit.
        userid = phoneNumberInfo.getString("userid", null);

        romname = add_rome_mane.getText().toString();
        // Refuses the submit when anything is still null, when duration is 0, or when the name is
        // still the placeholder. It then unlocks submit so the user can try again.
        if (userid == null || romname == null || startime == null || (duration + "") == null || romimg == null || duration == 0 || romname.equals("请输入主题名称")) {
            Toast.makeText(this, "信息不完整，请填写完整", Toast.LENGTH_SHORT).show();
            appointTag = false;
        } else {
            // The endpoint is built from WebBean's prefix and path plus the key from SecretKey.
            // The five fields go in the POST body as strings.
            RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.APPOINT_ADD +
                    WebBean.LINK_TAG + SecretKey.getSecretKey(this));
            params.addBodyParameter("userid", userid);
            params.addBodyParameter("romname", romname);
            params.addBodyParameter("startime", startime);
            params.addBodyParameter("duration", duration + "");
            params.addBodyParameter("romimg", romimg);

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when the reply has no "success" key,
                        // which leads to the catch branch and the failure toast.
                        String success = jsonObject.getString("success");
                        if (success.equals("success")) {
                            // Keeps the last accepted appointment's values under "appoint_info"
                            // before the screen closes.
                            SharedPreferences sharedPreferences = getSharedPreferences("appoint_info", Context.MODE_APPEND);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("romname", romname);
                            edit.putString("startime", startime);
                            edit.putString("duration", duration + "");
                            edit.putString("romimg", romimg);
                            edit.commit();
                            //成功
                            Toast.makeText(AddAppointActivity.this, "正在审核", Toast.LENGTH_SHORT).show();
                            // Returns 200 to the caller as the result code before closing.
                            setResult(200);
                            finish();
                        } else {
                            //发生错误
                            Toast.makeText(AddAppointActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AddAppointActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(AddAppointActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                // Any outcome but success, which closes the screen, lets submit be tapped again.
                @Override
                public void onFinished() {
                    appointTag = false;
                }
            });
        }

        // This runs right after the request is queued or validation fails, not after the reply, so
        // it logs what was sent or refused.
        Log.d(TAG, "postAppoint: 上传的用户信息" + userid + "===" + romname + "===" + startime + "===" + duration + "===" + romimg + "===");
    }


    private int myYear;
    private int myMonth;
    private int myDate;
    private int myHour;
    private int myMinute;
    private int mySecond;

    /**
     * 显示当前时间 TimePickerDialog
     */
    private void showTimePickerDialog() {
        Calendar c = Calendar.getInstance();

        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                TextView show = (TextView) findViewById(R.id.txt2);
                show.setText("您选择了：" + hourOfDay + "时" + minute + "分");
                myHour = hourOfDay;
                myMinute = minute;
                mySecond = 0;
                postTime();
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

        dialog.show();
    }

    /**
     * 时间数据转换
     */
    private void postTime() {
        String postTime = myYear + "年" + myMonth + "月" + myDate + "日" + myHour + "时" + myMinute + "分" + "0秒";
        appoint_start_time.setText(myYear + "年" + myMonth + "月" + myDate + "日" + myHour + "时" + myMinute + "分");
        String data = ModifyTime.data(postTime);
        startime = data;
    }

    /**
     * 播放时间选择
     */
    private void showPlayTimePop() {
        // Resets both values to "0" on every call, to match the select(0) given to each wheel. If
        // the popup is already open, this reset is the only effect.
        hour = hour_list.get(0);
        minutes = minute_list.get(0);
        // A new popup and new wheels are built each time it opens. The old popup is dropped when
        // it is dismissed.
        if (!startTag) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popWindow = inflater.inflate(R.layout.appoint_start_pop, null);
            play_time_popWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View main = inflater.inflate(R.layout.activity_add_appoint, null);
            play_time_popWindow.setAnimationStyle(R.style.AnimationStyle); //设置动画
            play_time_popWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
            // The hour wheel is the view with id minute_wheel, and the minute wheel is the one
            // with id second_wheel.
            hour_wheel = (WheelView) popWindow.findViewById(R.id.minute_wheel);
            minute_wheel = (WheelView) popWindow.findViewById(R.id.second_wheel);
            //小时选择
            hour_wheel.lists(hour_list)
                    .fontSize(40)
                    .showCount(5)
                    .selectTip("小时")
                    .select(0)
                    .listener(new WheelView.OnWheelViewItemSelectListener() {
                        @Override
                        public void onItemSelect(int index) {
                            hour = hour_list.get(index);
                        }
                    })
                    .build();
            //分钟选择
            minute_wheel.lists(minute_list)
                    .fontSize(40)
                    .showCount(5)
                    .selectTip("分钟")
                    .select(0)
                    .listener(new WheelView.OnWheelViewItemSelectListener() {
                        @Override
                        public void onItemSelect(int index) {
                            minutes = minute_list.get(index);
                        }
                    })
                    .build();
            // The flag and the visible backdrop let a pop_bg tap or the back key close this popup.
            startTag = true;
            pop_bg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 重写回退键   取消图片选择框
     */
    @Override
    public void onBackPressed() {
        // The back key closes the image popup first, then the duration popup, and only leaves the
        // screen when neither is open.
        if (image_pop_Tag) {
            image_window.dismiss();
            pop_bg.setVisibility(View.GONE);
            image_pop_Tag = false;
        } else if (startTag) {
            play_time_popWindow.dismiss();
            pop_bg.setVisibility(View.GONE);
            startTag = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 500 marks the name editor's reply. Its request code 1 is the same as
        // OPEN_CAMERA, and the two are told apart because the camera returns RESULT_OK (-1).
        if (resultCode == 500) {
            switch (requestCode) {
                case 1:
                    add_rome_mane.setText(data.getStringExtra("back"));
                    break;
                default:
                    break;

            }
        }

        // Reads back the file that openCamera asked the camera app to write. A missing file throws
        // FileNotFoundException, which is an IOException, and a file that is not an image decodes
        // to null, which dealBitmap ignores.
        if (requestCode == OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            String saveDir = Environment.getExternalStorageDirectory() + "/DCIM/appoint";
            File file = new File(saveDir, "appoint_theme.png");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                Bitmap b = BitmapFactory.decodeStream(fis);
                fis.close();
                dealBitmap(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == OPEN_ALBUM && resultCode == RESULT_OK) {
            // The DATA column of the picked row holds the image's file path, which decodeFile
            // reads.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            Log.d(TAG, "onActivityResult: 图片路径" + picturePath);
            Bitmap yourSelectedImage = BitmapFactory.decodeFile(picturePath);
            dealBitmap(yourSelectedImage);
        }
    }

    private void dealBitmap(Bitmap yourSelectedImage) {
        // An image that could not be read (no file path, or not an image) changes nothing.
        if (yourSelectedImage == null) {
            return;
        }
        int wBitmap = yourSelectedImage.getWidth(); //宽度数值
        int hBitmap = yourSelectedImage.getHeight(); //高度数值
        //因为要16比9  所以除以1.77
        float b = (float) (Math.round(wBitmap * 100 / hBitmap) / 100.0);
        Log.d(TAG, "onActivityResult: " + b);
        // Wider images are scaled so their height comes to about 360 and then cropped at the
        // horizontal centre. Taller images are scaled so their width comes to about 640 and
        // cropped at the vertical centre.
        if (b >= 1.77) { //宽度比例大 缩放宽  高不变
            if (hBitmap >= 360) { //高大于360
                // For 1080 high, 360000 / 1080 is 333, giving 0.333 + 0.01 = 0.343. A 1920x1080
                // image becomes about 659x370. Without the 0.01, 1080 * 0.333 is just under 360.
                float bi = (float) (Math.round(360000 / hBitmap) / 1000.0 + 0.01);
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The crop starts at ((659 - 640) / 2, (370 - 360) / 2) = (9, 5), which centres
                // it.
                changeSize(bitmap, 1, (width - 640) / 2, (height - 360) / 2);
            } else if (hBitmap < 360) { //高小于360
                // For 640x320 (b = 2.0), 360000 / 320 gives 1.125, so the image is scaled to
                // 720x360 and the crop starts at (40, 0).
                float bi = (float) (Math.round(360000 / hBitmap) / 1000.0);
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                changeSize(bitmap, 1, (width - 640) / 2, 0);
            }
        } else if (b < 1.77) {//高度比例大，所以要缩放高
            if (wBitmap >= 640) {//宽度大于640
                // For 1080x1920 (b = 0.56), 640000 / 1080 is 592, so the factor is 0.602. That
                // gives about 650x1156, cropped from (5, 398).
                float bi = (float) (Math.round(640000 / wBitmap) / 1000.0 + 0.01);
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                changeSize(bitmap, 1, (width - 640) / 2, (height - 360) / 2);
            } else if (wBitmap < 640) {//宽度小于640
                // For 400x400, the factor is 1600 / 1000.0 = 1.6, which gives 640x640 cropped from
                // (0, 140).
                float bi = (float) (Math.round(640000 / wBitmap) / 1000.0);
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                changeSize(bitmap, 1, 0, (height - 360) / 2);
            }
        }
    }

    /**
     * @param bm   要处理的图片
     * @param newb 缩放比例
     * @return 缩放后的图片
     */
    private Bitmap zoomImage(Bitmap bm, float newb) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(newb, newb);

        Log.d(TAG, "zoomImage: " + width + "===" + height);
        // One factor scales both axes, so the output is about width * newb by height * newb and
        // keeps the aspect ratio. Filtering is on for a smoother result.
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * 裁剪出640x360的图片，显示、保存并上传
     *
     * @param bitmap 图片
     * @param f      缩放比例
     * @param x      裁剪起点x
     * @param y      裁剪起点y
     */
    public void changeSize(Bitmap bitmap, float f, int x, int y) {
        // Every caller passes f = 1, so the matrix does not rescale. x and y must leave a full
        // 640x360 region inside the bitmap, or createBitmap throws IllegalArgumentException.
        Matrix matrix = new Matrix();
        matrix.setScale(f, f);
        bitmap = Bitmap.createBitmap(bitmap, x, y, 640, 360, matrix, true);
        Log.d(TAG, "changeSize: 测试2"+ bitmap.getByteCount());
        // Shows the crop, hands it to saveRomeBitmap, then uploads the file at the path the camera
        // writes to.
        appoint_upload_image.setImageBitmap(bitmap);
        com.renlarix.tools.utils.File.saveRomeBitmap(bitmap);
        HttpUtils.upLoadRomeFile(WebBean.PREFIX + WebBean.UPLOAD_FILE +
                        WebBean.LINK_TAG + SecretKey.getSecretKey(this),
                Environment.getExternalStorageDirectory()
                        + "/DCIM/appoint/appoint_theme.png", this);
    }
}
