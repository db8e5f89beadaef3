/*
 * Runs a form where a user applies to become an anchor. The user enters a name and an ID number,
 * supplies three ID-card photos, ticks an agreement and posts it all to the server. On start it
 * creates the DCIM/userId folder when storage permission allows and fetches a secret key on a pool
 * thread, which MyHandler stores on the main thread. Tapping a photo slot sets a camera/album tag
 * pair, and the capture or pick returns through onActivityResult. The image is then scaled,
 * cropped for the preview, saved as a JPEG under a fixed name and uploaded, and the server path
 * that comes back is kept for that slot. Registration posts only when every field, the agreement
 * and the network check pass; on success it shows a popup and hands the photo folder to a delete
 * helper.
 */
package com.renlarix.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.tools.bean.ConstantBean;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.parse.ParseImagePath;
import com.renlarix.tools.parse.ParseKey;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.HuaWeiPhone;
import com.renlarix.tools.utils.MySingle;
import com.renlarix.tools.utils.NetWork;
import com.renlarix.tools.utils.SdCard;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

//主播申请
public class AnchorApplyActivity extends Activity implements View.OnClickListener {
    private TextView anchor_ap_top_back, anchor_ap_agree_box, anchor_ap_agree_text;
    private EditText anchor_ap_name_et, anchor_ap_id_et;
    private ImageView anchor_ap_id_icon_negative, anchor_ap_id_icon_positive, anchor_ap_hand_id;
    private RelativeLayout anchor_ap_bottom_rela, anchor_ap_black_bg;
    private RelativeLayout anchor_ap_rootView;
    private View main;
    Pattern p;
    private ProgressBar anchor_ap_black_bg_bar;
    private Resources resources;
    private Intent album_intent, camera_intent;
    /**
     * Set in pairs by onClick: 1/2 for the front, 3/4 for the back and 5/6 for the hand-held
     * photo. The odd camera tag and the even album tag double as request codes and choose both the
     * file name and the preview view.
     */
    private int album_Tag, camera_Tag;
    /**
     * Set in onCreate only when SdCard reports a card; every photo that is saved, read back or
     * uploaded lives under this folder.
     */
    private String folderPath = "";
    /**
     * Name of the photo now being captured or picked. getCameraFileName writes it, and the save
     * and camera-read steps use it, so each new pick overwrites it.
     */
    private String fileName = "";

    /**
     * Created on the first camera read and then reused, with inSampleSize 2, so the decoded photo
     * has half the width and height of the file.
     */
    BitmapFactory.Options options;
    PopupWindow image_window;
    /**
     * Upload names by slot index: 0 front, 1 back, 2 hand-held. The order matches the names
     * getCameraFileName picks and the indexes postImageForUrl passes.
     */
    private List<String> list_fileName;
    /**
     * Server paths returned by the three uploads; the submit checks refuse to register while any
     * of them is empty.
     */
    private String positive_id_path = "";
    private String negative_id_path = "";
    private String hold_id_path = "";
    private Handler handler;
    /**
     * Filled on the main thread by MyHandler after the background fetch succeeds; the upload and
     * register URLs append it at the time they are built.
     */
    private String secret_key = "";
    private ExecutorService cachedThreadPool;
    PopupWindow un_result_window;
    PopupWindow result_window;
    /**
     * Agreement checkbox state, toggled in onClick and required before registering.
     */
    private boolean box_state = false;
    private String TAG = "TAG";
    private String anchorName = "";
    private String anchorIdNumber = "";
    /**
     * Built on the first submit and then kept, so its URL keeps the key value from that moment for
     * later submits.
     */
    private RequestParams registerParams;
    private Matrix matrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_anchor_apply);
        // Permission is checked first; if it is not yet granted, the folders are made later in
        // onRequestPermissionsResult instead.
        createFile();
        cachedThreadPool = Executors.newCachedThreadPool();
        if (SdCard.getSdCardState()) {
            folderPath = Environment.getExternalStorageDirectory() + "/DCIM/userId";
        }
        // initView creates the handler, so it must run before getNetWork starts the key fetch that
        // posts to it.
        initView();
        getNetWork();
    }

    //创建文件夹
    private void createFile() {
        Log.d(TAG, "onCreate: 请求权限");
        // Request code 110 ties this prompt to the matching case in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(AnchorApplyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "createFile: 请求权限的方法");
            ActivityCompat.requestPermissions(AnchorApplyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
        } else {
            doCreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: 请求权限的回调");
        switch (requestCode) {
            case 110:
                Log.d(TAG, "onRequestPermissionsResult: 进1");
                // Folders are created only when the first and only requested permission is
                // granted. A denial, or an interrupted request with no results, leaves them absent
                // until openCamera or saveBitmap makes the last level.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: 进2");
                    doCreate();
                }
                break;
        }
    }

    private void doCreate() {
        Log.d(TAG, "doCreate: 创建文件夹");
        // The parent is made first because mkdir creates only one level; making userId would fail
        // while DCIM is absent.
        File file2 = new File(Environment.getExternalStorageDirectory() + "/DCIM");
        if (file2.exists() == false) {
            file2.mkdir();
        }
        File file3 = new File(Environment.getExternalStorageDirectory() + "/DCIM/userId");
        if (file3.exists() == false) {
            file3.mkdir();
        }
    }

    //判断网络连接
    private void getNetWork() {
        // -1 means no connection and only shows a warning; 1, 2 and 3 all fetch the key; any other
        // value does nothing.
        int state = NetWork.GetNetype(this);
        switch (state) {
            case -1:
                Toast.makeText(this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                getSecretKey();
                break;
            case 2:
                getSecretKey();
                break;
            case 3:
                getSecretKey();
                break;
        }
    }

    //获取秘钥
    private void getSecretKey() {
        threadPool(1);
    }

    //线程池
    public void threadPool(final int index) {
        // The HTTP call blocks, so it runs on the cached pool rather than the main thread; only
        // index 1 has work.
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 1:
                        String result = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                        String s_key = ParseKey.parseSecretKey(result);
                        // A null parse sends no message, so secret_key keeps its initial value and
                        // later URLs carry that.
                        if (s_key != null) {
                            Message message = Message.obtain();
                            message.obj = s_key;
                            message.what = ConstantBean.GET_KEY_FROM_WEB;
                            // Passing the key through the handler moves it back to the main
                            // thread, where MyHandler assigns the field.
                            handler.sendMessage(message);
                        }
                        break;
                }
            }
        });
    }

    //初始化控件
    private void initView() {
        // The list order is the slot index that postImage and parseImagePath use.
        list_fileName = new ArrayList<>();
        list_fileName.add("urcardz.jpg");
        list_fileName.add("urcardf.jpg");
        list_fileName.add("urcards.jpg");
        anchor_ap_top_back = (TextView) findViewById(R.id.anchor_ap_top_back);
        anchor_ap_name_et = (EditText) findViewById(R.id.anchor_ap_name_et);
        anchor_ap_id_et = (EditText) findViewById(R.id.anchor_ap_id_et);
        anchor_ap_id_icon_positive = (ImageView) findViewById(R.id.anchor_ap_id_icon_positive);
        anchor_ap_id_icon_negative = (ImageView) findViewById(R.id.anchor_ap_id_icon_negative);
        anchor_ap_hand_id = (ImageView) findViewById(R.id.anchor_ap_hand_id);
        anchor_ap_agree_box = (TextView) findViewById(R.id.anchor_ap_agree_box);
        anchor_ap_agree_text = (TextView) findViewById(R.id.anchor_ap_agree_text);
        anchor_ap_bottom_rela = (RelativeLayout) findViewById(R.id.anchor_ap_bottom_rela);
        anchor_ap_black_bg = (RelativeLayout) findViewById(R.id.anchor_ap_black_bg);
        anchor_ap_rootView = (RelativeLayout) findViewById(R.id.anchor_ap_rootView);
        anchor_ap_black_bg_bar = (ProgressBar) findViewById(R.id.anchor_ap_black_bg_bar);
        anchor_ap_id_icon_positive.setOnClickListener(this);
        anchor_ap_id_icon_negative.setOnClickListener(this);
        anchor_ap_hand_id.setOnClickListener(this);
        anchor_ap_bottom_rela.setOnClickListener(this);
        anchor_ap_black_bg.setOnClickListener(this);
        anchor_ap_top_back.setTypeface(MySingle.getIconfont(this));
        anchor_ap_agree_box.setTypeface(MySingle.getIconfont(this));
        handler = new MyHandler();
        LayoutInflater inflater = LayoutInflater.from(this);
        //主页面
        main = inflater.inflate(R.layout.activity_anchor_apply, null);
        //图片选择窗口
        View image_rootView = inflater.inflate(R.layout.appoint_image_pop, null);
        image_window = new PopupWindow(image_rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        image_window.setAnimationStyle(R.style.AnimationStyle);
        //申请成功窗口
        result_window = new PopupWindow(inflater.inflate(R.layout.anchor_result_pop, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        result_window.setAnimationStyle(R.style.AnimationStyle);
        Log.d(TAG, "initView: 333333");
        anchor_ap_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannable = new SpannableStringBuilder(anchor_ap_agree_text.getText().toString());
        // Characters 8 to 13 of the agreement text become a link to the regulations page and take
        // the theme colour, so the layout text must be at least 14 characters long.
        spannable.setSpan(new TextClick(), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme)), 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置颜色
        anchor_ap_agree_text.setText(spannable);
        doHuaWei();
        Log.d(TAG, "initView: 初始化组件的方法");
    }

    //华为手机适配
    private void doHuaWei() {
        // A nonzero virtual bar height becomes the root's bottom margin so the bar does not cover
        // the bottom of the form; 0 leaves the layout as it is.
        int virtualBarHeigh = HuaWeiPhone.getVirtualBarHeigh(this);
        if (virtualBarHeigh != 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, virtualBarHeigh);
            anchor_ap_rootView.setLayoutParams(layoutParams);
        }
    }

    //注册主播
    private void registerAnchor() {
        postInfo();
    }

    //post请求
    private void postInfo() {
        // The same params object is used for every submit, and each call passes the current field
        // values to it again.
        if (registerParams == null) {
            registerParams = new RequestParams
                    (WebBean.PREFIX + WebBean.REGISTER_ANCHOR + WebBean.LINK_TAG + secret_key);
        }
        registerParams.addBodyParameter("urname", anchorName);
        registerParams.addBodyParameter("urcardno", anchorIdNumber);
        registerParams.addBodyParameter("urcardz", positive_id_path);
        registerParams.addBodyParameter("urcardf", negative_id_path);
        registerParams.addBodyParameter("urcards", hold_id_path);
        // The user id comes from the phoneNumber_info preferences, with an empty default when
        // nothing was stored.
        registerParams.addBodyParameter("userid", getSharedPreferences("phoneNumber_info", MODE_PRIVATE).getString("userid", ""));
        Log.d(TAG, "正面" + positive_id_path
                + "反面" + negative_id_path
                + "手持" + hold_id_path
                + "用户id" + getSharedPreferences("phoneNumber_info", MODE_PRIVATE).getString("userid", ""));
        x.http().request(HttpMethod.POST, registerParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The overlay and spinner are hidden for every reply before the text is matched.
                anchor_ap_black_bg.setVisibility(View.GONE);
                anchor_ap_black_bg_bar.setVisibility(View.GONE);
                Log.d(TAG, "onSuccess: " + result);
                // Replies are compared as whole strings. A reply matching none of these three
                // gives no message.
                if (result.equals("{\"error\":\"您提交的数据不完整\"}")) {
                    Toast.makeText(AnchorApplyActivity.this, "您提交的数据不完整,请查看信息重新填写", Toast.LENGTH_SHORT).show();
                } else if (result.equals("{\"success\":\"success\"}")) {
                    // closeBar hides the overlay, and showSuccessPop then shows it again behind
                    // the success popup.
                    closeBar();
                    Toast.makeText(AnchorApplyActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                    showSuccessPop();
                    // Once the application is accepted the local photos are no longer used, so the
                    // folder is passed to the project's File.delete helper.
                    com.renlarix.tools.utils.File.delete(new java.io.File(folderPath));
                } else if (result.equals("{\"error\":\"error_key\"}")) {
                    Toast.makeText(AnchorApplyActivity.this, "error_key", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only warns, and the form keeps its values for another try.
                Toast.makeText(AnchorApplyActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //显示成功的dialog
    private void showSuccessPop() {
        // The popup is anchored to the inflated copy; the overlay is made visible behind it.
        if (result_window != null) {
            result_window.showAtLocation(main, Gravity.CENTER, 0, 0);
        }
        anchor_ap_black_bg.setVisibility(View.VISIBLE);
    }

    //点击
    @Override
    public void onClick(View view) {
        // One listener serves both the form controls and the popup buttons; each id is routed to
        // its action.
        switch (view.getId()) {
            case R.id.result_pop_back:
                // Result code 100 tells the calling screen that the application was accepted.
                setResult(100);
                finish();
                break;
            //头部的左边 返回
            case R.id.anchor_ap_top_back_rela:
                finish();
                break;
            //点击正面身份证
            case R.id.anchor_ap_id_icon_positive:
                // The tags are set right after the popup opens but before any of its buttons can
                // be pressed, so openCamera and openAlbum see the new slot.
                showImagePopWindow();
                camera_Tag = 1;
                album_Tag = 2;
                break;
            //点击反面身份证
            case R.id.anchor_ap_id_icon_negative:
                showImagePopWindow();
                camera_Tag = 3;
                album_Tag = 4;
                break;
            //手持身份证
            case R.id.anchor_ap_hand_id:
                showImagePopWindow();
                camera_Tag = 5;
                album_Tag = 6;
                break;
            //同意的checkBox
            case R.id.anchor_ap_agree_box_rela:
                if (resources == null) {
                    resources = getResources();
                }
                // The box is a text glyph in the icon font: the default or the selected string is
                // swapped in, and the colour changes with it.
                if (box_state) {
                    anchor_ap_agree_box.setText(resources.getString(R.string.box_default));
                    anchor_ap_agree_box.setTextColor(Color.BLACK);
                    box_state = false;
                } else {
                    if (!box_state) {
                        anchor_ap_agree_box.setText(resources.getString(R.string.box_select));
                        anchor_ap_agree_box.setTextColor(resources.getColor(R.color.theme));
                        box_state = true;
                    }
                }
                break;
            //注册
            case R.id.anchor_ap_bottom_rela:
                if (p == null) {
                    p = Pattern.compile("[0-9]*");
                }
                p.matcher(anchorIdNumber);
                // Values are read at submit time, and the chain below stops at the first failing
                // check with its own message.
                anchorName = anchor_ap_name_et.getText().toString();
                anchorIdNumber = anchor_ap_id_et.getText().toString();
                if (anchorName == null || anchorName.length() == 0) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (anchorIdNumber.length() != 15 && anchorIdNumber.length() != 18) {
                    Toast.makeText(this, "身份证号码有误", Toast.LENGTH_SHORT).show();
                } else if (positive_id_path == null || positive_id_path.length() == 0) {
                    Toast.makeText(this, "正面身份证照片有误", Toast.LENGTH_SHORT).show();
                } else if (negative_id_path == null || negative_id_path.length() == 0) {
                    Toast.makeText(this, "反面身份证照片有误", Toast.LENGTH_SHORT).show();
                } else if (hold_id_path == null || hold_id_path.length() == 0) {
                    Toast.makeText(this, "手持身份证照片有误", Toast.LENGTH_SHORT).show();
                } else if (!box_state) {
                    Toast.makeText(this, "请同意主播规范条例", Toast.LENGTH_SHORT).show();
                } else if (NetWork.GetNetype(this) == -1) {
                    Toast.makeText(this, "请查看连接网络", Toast.LENGTH_SHORT).show();
                } else {
                    registerAnchor();
                    Log.d(TAG, "registerAnchor: 进来了吗");
                }
                break;
            //点击半透明窗口
            case R.id.anchor_ap_black_bg:
                closeImagePopWindow();
                break;
            //打开相册
            case R.id.open_image_list_rela:
                openAlbum();
                break;
            case R.id.open_image_list:
                openAlbum();
                break;
            //打开相机
            case R.id.open_camera_rela:
                // The camera writes its output under folderPath, so with no card reported the tap
                // does nothing.
                if (SdCard.getSdCardState()) {
                    openCamera(); //打开相机
                }
                break;
            case R.id.open_camera:
                if (SdCard.getSdCardState()) {
                    openCamera(); //打开相机
                }
                break;
            //关闭图片选择窗口
            case R.id.image_cancel_rela:
                closeImagePopWindow();
                break;
            //关闭图片选择窗口
            case R.id.image_cancel:
                closeImagePopWindow();
                break;
        }
    }

    //显示进度条
    private void showBar() {
        anchor_ap_black_bg.setVisibility(View.VISIBLE);
        anchor_ap_black_bg_bar.setVisibility(View.VISIBLE);
    }

    //关闭进度条
    private void closeBar() {
        anchor_ap_black_bg.setVisibility(View.GONE);
        anchor_ap_black_bg_bar.setVisibility(View.GONE);
    }

    //上传图片
    private void postImage(final int index) {
        // Uploads the saved JPEG for the slot index as the multipart field upfile, using whatever
        // key is held right now.
        String path = WebBean.PREFIX + WebBean.UPLOAD_FILE + WebBean.LINK_TAG + secret_key;
        AsyncHttpClient client = new AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        try {
            // Reads the file that saveBitmap has just written, so saving must come before this
            // call. A missing file throws and is only printed, and no upload is made.
            params.put("upfile", new java.io.File(folderPath + "/" + list_fileName.get(index)));
            client.post(path, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        // The body is decoded as UTF-8 text and handed to the parser together with
                        // the slot index.
                        String imageBackPath = new String(bytes, "UTF-8");
                        Log.d(TAG, "上传相机相册文件 得到的地址: " + imageBackPath);
                        parseImagePath(imageBackPath, index);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failed upload leaves the slot's path unchanged, so the submit check keeps
                    // failing for that slot until it is retried.
                    Toast.makeText(AnchorApplyActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //解析图片返回后的地址
    private void parseImagePath(String imageBackPath, int index) {
        // A null or empty parse keeps the slot's previous path, and indexes outside 0 to 2 change
        // nothing.
        String parseImagePath = ParseImagePath.parseImagePath(imageBackPath);
        if (parseImagePath != null && parseImagePath.length() > 0) {
            switch (index) {
                //正面
                case 0:
                    positive_id_path = parseImagePath;
                    break;
                //反面
                case 1:
                    negative_id_path = parseImagePath;
                    break;
                //手持
                case 2:
                    hold_id_path = parseImagePath;
                    break;
            }
        }
    }

    //获取相机相册文件名
    private String getCameraFileName() {
        // Both tags are set together, so the two switches give the same name. The album switch
        // runs last and would win if they ever differed. With neither tag set, the previous name
        // is returned.
        switch (camera_Tag) {
            case 1:
                fileName = "urcardz.jpg";
                break;
            case 3:
                fileName = "urcardf.jpg";
                break;
            case 5:
                fileName = "urcards.jpg";
                break;
        }
        switch (album_Tag) {
            case 2:
                fileName = "urcardz.jpg";
                break;
            case 4:
                fileName = "urcardf.jpg";
                break;
            case 6:
                fileName = "urcards.jpg";
                break;
        }
        return fileName;
    }

    //打开相机
    private void openCamera() {
        // Only this last folder level is created here, so it depends on DCIM already existing.
        java.io.File f = new java.io.File(folderPath);
        if (f.exists() == false) {
            f.mkdir();
        }
        String name = getCameraFileName();
        java.io.File myFile = new java.io.File(folderPath, name);
        if (camera_intent == null) {
            camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // The camera writes the full photo to folderPath/name through the app's FileProvider. The
        // odd camera tag is the request code that onActivityResult reads back.
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.renlarix.tools.fileprovider", myFile));
        startActivityForResult(camera_intent, camera_Tag);
        closeImagePopWindow();
    }

    //打开手机系统相册
    private void openAlbum() {
        // Called only for its effect on fileName, which names the file the picked image is saved
        // as.
        getCameraFileName();
        if (album_intent == null) {
            album_intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The even album tag is the request code, which sends the result to the album branch.
        startActivityForResult(album_intent, album_Tag);
        closeImagePopWindow();
    }

    //关闭图片选择窗口
    private void closeImagePopWindow() {
        // The overlay is hidden only when the popup was actually showing.
        if (image_window.isShowing()) {
            image_window.dismiss();
            anchor_ap_black_bg.setVisibility(View.GONE);
        }
    }

    //显示图片窗口
    private void showImagePopWindow() {
        // Shown 40 pixels up from the bottom. The overlay appears without its spinner, so tapping
        // it closes the popup through onClick.
        image_window.showAtLocation(main, Gravity.BOTTOM, 0, 40);
        anchor_ap_black_bg.setVisibility(View.VISIBLE);
        anchor_ap_black_bg_bar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending key message so MyHandler does not run after the activity is gone.
        // shutdown accepts no new tasks but lets a running fetch finish.
        handler.removeCallbacksAndMessages(null);
        cachedThreadPool.shutdown();
    }

    //onAct回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "相机相册的回调: " + resultCode);
        // Any result other than RESULT_OK, such as a cancel, leaves the slot unchanged. Odd codes
        // are camera captures read back from the saved file, and even codes are album picks read
        // through the Intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //相机的图片
                case 1:
                    zoomAndSaveBitmap();
                    break;
                //相册的图片
                case 2:
                    zoomAndSaveBitmapToo(data);
                    break;
                case 3:
                    zoomAndSaveBitmap();
                    break;
                case 4:
                    zoomAndSaveBitmapToo(data);
                    break;
                case 5:
                    zoomAndSaveBitmap();
                    break;
                case 6:
                    zoomAndSaveBitmapToo(data);
                    break;
            }
        }
    }

    //相册压缩和保存
    private void zoomAndSaveBitmapToo(Intent data) {
        Bitmap fileBitmapToo = getFileBitmapToo(data);
        // Album images are decoded at full size, so the smaller 0.18 scale is used: 4000x3000
        // becomes 720x540.
        Bitmap nowBitmap = zoomBitmap(fileBitmapToo, 0.18f); //压缩图片到指定大小
        // The full-size source is freed as soon as the scaled copy exists, to limit memory held at
        // once.
        fileBitmapToo.recycle();
        setImageBitmap(nowBitmap);
        // Saved before the upload call because postImage sends the file on disk, not the bitmap.
        saveBitmap(nowBitmap, folderPath, fileName); //保存图片
        postImageForUrl(album_Tag); //上传图片
        // Freed after saving; the preview shows the separate bitmap that reDealBitmap produced.
        nowBitmap.recycle();
        Log.d(TAG, "zoomAndSaveBitmapToo: " + (folderPath + "/" + fileName));
    }

    //取得相册的图片
    private Bitmap getFileBitmapToo(Intent data) {
        // The DATA column of the first row gives the picked image's file path, which is then
        // decoded straight from disk.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        Log.d(TAG, "onActivityResult: 相册图片路径" + filePath);
        return BitmapFactory.decodeFile(filePath);
    }

    //相机压缩和保存
    private void zoomAndSaveBitmap() {
        Bitmap fileBitmap = getFileBitmap(); //获取图片
        // Camera files are already halved on decode, so 0.3 is applied on top: 4000x3000 decodes
        // to 2000x1500 and scales to 600x450.
        Bitmap nowBitmap = zoomBitmap(fileBitmap, 0.3f); //压缩图片到指定大小
        fileBitmap.recycle();
        setImageBitmap(nowBitmap);
        saveBitmap(nowBitmap, folderPath, fileName); //保存图片
        // The odd camera tag drives the upload index in the same way the album tag does in the
        // other branch.
        postImageForUrl(camera_Tag); //上传图片
        Log.d(TAG, "zoomAndSaveBitmap: " + (folderPath + "/" + fileName));
    }

    //请求上传到服务器的图片地址
    private void postImageForUrl(int tag) {
        // The camera and album tags of a slot map to the same upload index: 1 and 2 to 0, 3 and 4
        // to 1, 5 and 6 to 2.
        switch (tag) {
            //相机
            case 1:
                postImage(0);
                break;
            //相册
            case 2:
                postImage(0);
                break;
            //相机
            case 3:
                postImage(1);
                break;
            //相册
            case 4:
                postImage(1);
                break;
            //相机
            case 5:
                postImage(2);
                break;
            //相册
            case 6:
                postImage(2);
                break;
        }
    }

    //设置图片
    private void setImageBitmap(Bitmap nowBitmap) {
        // The target view is chosen from the tag pair, the same way getCameraFileName chooses the
        // name, so the preview and the file always refer to the same slot.
        Bitmap dealedBitmap = reDealBitmap(nowBitmap);
        Log.d(TAG, "setImageBitmap: " + camera_Tag + "&&&&&&" + album_Tag);
        switch (camera_Tag) {
            //相机
            case 1:
                anchor_ap_id_icon_positive.setImageBitmap(dealedBitmap);
                break;
            //相机
            case 3:
                anchor_ap_id_icon_negative.setImageBitmap(dealedBitmap);
                break;
            //相机
            case 5:
                anchor_ap_hand_id.setImageBitmap(dealedBitmap);
                break;
        }
        switch (album_Tag) {
            //相册
            case 2:
                anchor_ap_id_icon_positive.setImageBitmap(dealedBitmap);
                break;
            //相册
            case 4:
                anchor_ap_id_icon_negative.setImageBitmap(dealedBitmap);
                break;
            //相册
            case 6:
                anchor_ap_hand_id.setImageBitmap(dealedBitmap);
                break;
        }
    }

    //处理图片，防止变形
    private Bitmap reDealBitmap(Bitmap dealedBitmap) {
        // Builds a display copy in a wide frame: a centred 562x316 cut for landscape images, or
        // full width by width*9/16 for portrait and square ones.
        Matrix m = new Matrix();
        m.setScale(1, 1);
        int width = dealedBitmap.getWidth();
        int height = dealedBitmap.getHeight();
        Bitmap bmpTransform = null;
        Log.d(TAG, "宽: " + width + "高" + height);
        Log.d(TAG, "reDealBitmap: " + (height - 263) / 2);
        Log.d(TAG, "reDealBitmap: " + (width));
        Log.d(TAG, "reDealBitmap: " + ((height - 263) / 2) + 263 + "");
        // Landscape example: 600x450 from the camera path gives offsets (600-562)/2=19 and
        // (450-316)/2=67, cutting the 562x316 frame around the centre.
        if (width > height) {//横屏照相
            if (width > 562 && height > 316) {
                int offset_horizontal = (width - 562) / 2;
                int offset_vertical = (height - 316) / 2;
                bmpTransform = Bitmap.createBitmap(dealedBitmap, offset_horizontal, offset_vertical, 562, 316, m, true); // 对图片裁剪，去除边缘。
                Log.d("TAG", "横屏照相切割后的 宽: " + bmpTransform.getHeight() + "qweqwe" + bmpTransform.getWidth());
            } else {
                // A copy, because the album path recycles the bitmap it was given.
                bmpTransform = dealedBitmap.copy(dealedBitmap.getConfig(), false);
            }
        } else {//竖屏照相，正方形同样处理
            // Portrait example: 450x600 starts at y=(600-263)/2=168 and keeps 450*9/16=253 rows,
            // from 168 to 421.
            if (height > 263) {
                bmpTransform = Bitmap.createBitmap(dealedBitmap, 0, (height - 263) / 2, width, width * 9 / 16, m, true);
                Log.d("TAG", "竖屏照相切割后的 宽: " + bmpTransform.getHeight() + "qweqwe" + bmpTransform.getWidth());
            } else {
                // Images 263 pixels tall or less keep the top band, starting at y 0.
                bmpTransform = Bitmap.createBitmap(dealedBitmap, 0, 0, width, width * 9 / 16, m, true);
            }
        }
        return bmpTransform;
    }

    //压缩图片
    private Bitmap zoomBitmap(Bitmap bitmap, float f) {
        // Scales both sides by f with filtering, e.g. f=0.18 turns 1000x800 into 180x144.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        matrix = new Matrix();
        matrix.postScale(f, f);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        matrix = null;
        return newbm;
    }

    //获取图片
    private Bitmap getFileBitmap() {
        // Opening the stream serves only as an existence check, since a missing file ends in null;
        // the decode itself goes through the path with the shared options.
        FileInputStream fis = null;
        java.io.File file = new java.io.File(folderPath, fileName);
        try {
            fis = new FileInputStream(file);
            if (options == null) {
                options = new BitmapFactory.Options();
                options.inSampleSize = 2; //压缩为原图的二分之一
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            Log.d(TAG, "照完照片后读取出来的图片的宽高和大小: " + "宽" + bitmap.getWidth() + "高" + bitmap.getHeight() + "大小" + bitmap.getByteCount());
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //保存图片
    public static void saveBitmap(Bitmap b, String strFilePath, String fileName) {
        // Encodes the image to JPEG at quality 95 in memory, then writes it over any file of that
        // name. Failures are only printed, so callers are never told about them.
        java.io.File dirFile = null;
        java.io.File myFile = null;
        ByteArrayOutputStream baos = null;
        java.io.FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            byte[] buffer = baos.toByteArray();
            dirFile = new java.io.File(strFilePath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            myFile = new java.io.File(strFilePath, fileName);
            // Deleting and then creating the file makes sure the new bytes start in an empty file.
            myFile.delete();
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            fos = new java.io.FileOutputStream(myFile);
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered stream flushes its bytes into fos before fos itself is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the main thread in initView, so messages from the pool thread are handled here;
     * only the key message is acted on.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantBean.GET_KEY_FROM_WEB:
                    secret_key = (String) msg.obj;
                    break;
            }
        }
    }

    //back
    @Override
    public void onBackPressed() {
        // Back first closes the picture popup if it is open, and only then leaves the screen.
        if (image_window.isShowing()) {
            image_window.dismiss();
            anchor_ap_black_bg.setVisibility(View.GONE);
        } else {
            // Back while the success popup is showing also returns result 100; the result is set
            // before finishing so that it is delivered.
            if (result_window != null && result_window.isShowing()) {
                setResult(100);
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Span handler for the agreement link; a tap opens the regulations screen and this form stays
     * underneath it.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            startActivity(new Intent(AnchorApplyActivity.this, AnchorRegulationsActivity.class));
        }
    }
}
