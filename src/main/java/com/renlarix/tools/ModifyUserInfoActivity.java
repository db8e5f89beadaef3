/*
 * Lets the signed-in user view and edit their profile. On creation it posts the stored phone and
 * code, fills the nickname, phone, sex, signature and avatar views from the parsed reply, and
 * keeps the returned token for the later save. Nickname and signature are edited in
 * ModifyInfoDetailActivity and come back through onActivityResult, and sex is picked on a wheel in
 * a bottom popup. A new avatar comes from the camera or the gallery, is scaled and center-cropped
 * to 300 by 300, then shown, saved and uploaded. The save button posts every field shown plus the
 * stored header URL, while logout clears three preference files and returns result code 101.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.tools.bean.UserInfoBean;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.config.Constant;
import com.renlarix.tools.parse.ParseUser;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.SdCard;
import com.renlarix.tools.utils.SecretKey;
import com.renlarix.tools.view.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Profile editor. Request codes: 1 = nickname and 4 = signature (both edited in
 * ModifyInfoDetailActivity), Constant.OPEN_CAMERA = camera, Constant.OPEN_ALBUM = album.
 */
public class ModifyUserInfoActivity extends Activity {
    private ImageView user_info_header;
    private TextView user_info_back;
    private TextView user_info_nickName, user_info_sex, user_info_phoneNum, user_info_autograph;
    private String TAG = "TAG";

    /**
     * Reused for every launch of ModifyInfoDetailActivity; onClick sets its target class on each
     * click and overwrites the "data" and "tag" extras before starting it.
     */
    private Intent intent;
    /**
     * Set only when getInfoFromWeb's reply arrives, and sent as "t" by changeInfo, so a save
     * before that reply carries no token.
     */
    private String usertoken;

    private WheelView wheelView;
    /**
     * Overlay made visible whenever either popup opens and hidden whenever one closes; clicking it
     * closes both popups.
     */
    private RelativeLayout pop_bg_two;
    private View popView, popImage;
    private PopupWindow sexWindow, imageWindow;
    /**
     * A separately inflated copy of this activity's layout, used only as the parent view passed to
     * showAtLocation for both popups.
     */
    private View main;

    /**
     * Index last reported by the sex wheel; reset to 0 before each showing so that confirming
     * without scrolling picks the first entry.
     */
    private int myIndex = 0;
    /**
     * Ten alternating sex options starting with 男 at index 0, so every even index maps to 男 and
     * every odd one to 女.
     */
    private List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        Log.d(TAG, "onCreate: 加载布局");
        // initView runs first because getInfoFromWeb's reply handler writes into the views it
        // looks up; initPopWindow also runs here so that onClick and onBackPressed always find
        // both popup fields set.
        initView();
        getInfoFromWeb();
        initPopWindow();
    }


    /**
     * 加载PopWindow
     */
    private void initPopWindow() {
        // Builds the wheel's option list and both popups once; the wheel itself is only configured
        // each time showSexPop runs.
        list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                list.add("男");
            } else {
                list.add("女");
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        main = inflater.inflate(R.layout.activity_modify_user_info, null);

        Log.d(TAG, "initPopWindow: pop1");
        popView = inflater.inflate(R.layout.sex_popwindow, null);
        sexWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sexWindow.setAnimationStyle(R.style.AnimationStyle);
        wheelView = (WheelView) popView.findViewById(R.id.sex_wheel);
        Log.d(TAG, "initPopWindow: pop2");

        popImage = inflater.inflate(R.layout.user_image_pop, null);
        imageWindow = new PopupWindow(popImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageWindow.setAnimationStyle(R.style.AnimationStyle);
    }


    /**
     * 更新用户信息
     */
    private void changeInfo() {
        // The URL joins the endpoint with the key from SecretKey; every text field is read from
        // the views as they stand, so values returned by the detail screen or picked on the wheel
        // are sent only at this point.
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.SET_USER_INFO + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        params.addBodyParameter("p", user_info_phoneNum.getText().toString());
        params.addBodyParameter("t", usertoken);
        params.addBodyParameter("username", user_info_nickName.getText().toString());
        SharedPreferences getImageHeaderUrl = getSharedPreferences("imageHeaderUrl", MODE_PRIVATE);
        // The avatar URL is not read from a view but from the "imageHeaderUrl" preferences,
        // falling back to an empty string when no header has been stored.
        params.addBodyParameter("userheadimg", getImageHeaderUrl.getString("imageHeaderPath", ""));
        params.addBodyParameter("usersex", user_info_sex.getText().toString());
        params.addBodyParameter("usersign", user_info_autograph.getText().toString());

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: ssssss" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a reply whose "success" value is exactly "success" counts as saved and
                    // closes the screen; any other value shows the failure toast, and a reply that
                    // is not JSON or lacks the key is only logged.
                    if (object.getString("success").equals("success")) {
                        Toast.makeText(ModifyUserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ModifyUserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failure, cancellation and completion have empty handlers, so a failed
            // request leaves the screen open with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 加载性别pop
     */
    private void showSexPop() {

        // Shows the popup first, then rebuilds the wheel from the shared list with 3 visible rows
        // starting at index 0; the listener copies each selection into myIndex, which the confirm
        // case in onClick reads.
        sexWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        wheelView.lists(list)
                .fontSize(40)
                .showCount(3)
                .selectTip("性")
                .select(0)
                .listener(new WheelView.OnWheelViewItemSelectListener() {
                    @Override
                    public void onItemSelect(int index) {
                        myIndex = index;
                    }
                })
                .build();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        user_info_back = (TextView) findViewById(R.id.user_back);
        user_info_header = (ImageView) findViewById(R.id.user_info_header);
        user_info_nickName = (TextView) findViewById(R.id.user_info_nickName);
        user_info_phoneNum = (TextView) findViewById(R.id.user_info_phoneNum);
        user_info_sex = (TextView) findViewById(R.id.user_info_sex);
        user_info_autograph = (TextView) findViewById(R.id.user_info_autograph);
        pop_bg_two = (RelativeLayout) findViewById(R.id.pop_bg_two);

        // The back label is drawn with the icon font loaded from the app's assets.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        user_info_back.setTypeface(iconfont);
        intent = new Intent();
    }

    /**
     * 从网络获取用户信息
     */
    private void getInfoFromWeb() {

        // The phone number and code come from the "phoneNumber_info" preferences, each defaulting
        // to an empty string when not stored.
        SharedPreferences share = getSharedPreferences("phoneNumber_info", MODE_PRIVATE);
        String userphone = share.getString("userphone", "");
        String code = share.getString("code", "");


        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.REGISTER_USER + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        params.addBodyParameter("p", userphone);
        params.addBodyParameter("c", code);
        Log.d("TAG", "getInfoFromWeb: " + userphone);

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);

                // Every profile view is overwritten from the parsed reply, and usertoken is set
                // here, which changeInfo later sends.
                UserInfoBean userInfoBean = ParseUser.parseUserInfo(result);
                String username = userInfoBean.getUsername();
                String userphone = userInfoBean.getUserphone();
                String usersex = userInfoBean.getUsersex();
                String usersign = userInfoBean.getUsersign();
                String userheadimg = userInfoBean.getUserheadimg();
                usertoken = userInfoBean.getUsertoken();

                user_info_nickName.setText(username);
                user_info_phoneNum.setText(userphone);
                user_info_sex.setText(usersex);
                user_info_autograph.setText(usersign);
                // Glide loads the avatar from the returned URL into the header view without
                // blocking this callback.
                Glide.with(ModifyUserInfoActivity.this).load(userheadimg).into(user_info_header);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 点击事件
     */
    public void onClick(View view) {
        // Every click sets the shared intent's target, but only the nickname and signature cases
        // start it; the header row and the header image both open the avatar popup, and each row
        // shares its action with its text view.
        intent.setClass(this, ModifyInfoDetailActivity.class);
        switch (view.getId()) {
            case R.id.user_info_back_rela:
                finish();
                break;
            case R.id.change_info_save:
                changeInfo();
                break;
            case R.id.change_info_header_rela:
                pop_bg_two.setVisibility(View.VISIBLE);
                showImageWindow();
                break;
            case R.id.user_info_header:
                pop_bg_two.setVisibility(View.VISIBLE);
                showImageWindow();
                break;
            case R.id.change_info_nickname_rela:
                intent.putExtra("data", user_info_nickName.getText().toString());
                intent.putExtra("tag", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.user_info_nickName:
                intent.putExtra("data", user_info_nickName.getText().toString());
                intent.putExtra("tag", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.change_info_phonenumber_rela:
                Toast.makeText(this, "手机号不能进行修改", Toast.LENGTH_SHORT).show();
                break;
            case R.id.user_info_phoneNum:
                Toast.makeText(this, "手机号暂不支持修改", Toast.LENGTH_SHORT).show();
                break;
            case R.id.change_info_sex_rela:
                // Resetting myIndex matches the wheel, which showSexPop restarts at index 0, so
                // confirming right away stores 男.
                myIndex = 0;
                showSexPop();
                pop_bg_two.setVisibility(View.VISIBLE);
                break;
            case R.id.user_info_sex:
                myIndex = 0;
                showSexPop();
                pop_bg_two.setVisibility(View.VISIBLE);
                break;
            case R.id.change_info_autograph_rela:
                intent.putExtra("data", user_info_autograph.getText().toString());
                intent.putExtra("tag", "4");
                startActivityForResult(intent, 4);
                break;
            case R.id.user_info_autograph:
                intent.putExtra("data", user_info_autograph.getText().toString());
                intent.putExtra("tag", "4");
                startActivityForResult(intent, 4);
                break;
            case R.id.back_login:
                // Result code 101 tells the calling screen the user logged out; the files cleared
                // next hold the phone and code read by getInfoFromWeb, the header URL read by
                // changeInfo, and imageRomeUrl, each written synchronously by commit before
                // finish.
                setResult(101, new Intent());
                SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", MODE_APPEND);
                SharedPreferences imageHeaderUrl = getSharedPreferences("imageHeaderUrl", MODE_APPEND);
                SharedPreferences imageRomeUrl = getSharedPreferences("imageRomeUrl", MODE_APPEND);

                phoneNumber_info.edit().clear().commit();
                imageHeaderUrl.edit().clear().commit();
                imageRomeUrl.edit().clear().commit();
                Toast.makeText(ModifyUserInfoActivity.this, "您已退出", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.pop_bg_two:
                // Both popups are checked because the one overlay sits behind either of them.
                if (sexWindow.isShowing()) {
                    sexWindow.dismiss();
                }
                if (imageWindow.isShowing()) {
                    imageWindow.dismiss();
                }
                pop_bg_two.setVisibility(View.GONE);
                break;
            case R.id.sex_change_left:
                sexWindow.dismiss();
                pop_bg_two.setVisibility(View.GONE);
                break;
            case R.id.sex_change_right:
                // Writes the option at the wheel's last index into the sex view; the server only
                // receives it when save is pressed.
                user_info_sex.setText(list.get(myIndex));
                sexWindow.dismiss();
                pop_bg_two.setVisibility(View.GONE);
                break;
            case R.id.user_open_image_list:
                openAlbum();
                break;
            case R.id.user_open_camera:
                // The camera opens only when SdCard reports usable storage, since the photo is
                // written to external storage; otherwise the tap does nothing.
                if (SdCard.getSdCardState()) {
                    openCamera();
                }
                break;
            case R.id.user_cancel:
                if (imageWindow.isShowing()) {
                    imageWindow.dismiss();
                    pop_bg_two.setVisibility(View.GONE);
                }
        }
    }

    //创建文件夹并打开相机
    private void openCamera() {
        // The camera writes to DCIM/header/header.png. onActivityResult (OPEN_CAMERA) and
        // changeSize's upload read from that same path, so all three must stay in step.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "header");
        // mkdir creates only the last folder, so this relies on DCIM already existing.
        if (!file.exists()) {
            file.mkdir();
        }
        String fileName = "header.png";
        File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "header", fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo location is passed as a content URI from FileProvider, whose authority string
        // must match a provider declared for this app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.renlarix.tools.fileprovider", myFile));
        startActivityForResult(intent, Constant.OPEN_CAMERA);
        // The popup and overlay close right after the camera is launched, without waiting for its
        // result.
        imageWindow.dismiss();
        pop_bg_two.setVisibility(View.GONE);
    }

    //打开相册
    private void openAlbum() {
        // Asks a gallery app for one image; the chosen URI comes back to onActivityResult under
        // OPEN_ALBUM.
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, Constant.OPEN_ALBUM);
        imageWindow.dismiss();
        pop_bg_two.setVisibility(View.GONE);
    }

    /***
     * 显示选择头像的pop
     */
    private void showImageWindow() {
        imageWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, the sex popup taking precedence, and leaves the screen
        // only when neither is showing.
        if (sexWindow.isShowing()) {
            sexWindow.dismiss();
            pop_bg_two.setVisibility(View.GONE);
        } else if (imageWindow.isShowing()) {
            imageWindow.dismiss();
            pop_bg_two.setVisibility(View.GONE);
        } else {
            pop_bg_two.setVisibility(View.GONE);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 500 is what the detail screen returns with the edited text in the "back"
        // extra; the request code, 1 or 4, decides which view receives it.
        if (resultCode == 500) {
            switch (requestCode) {
                case 1:
                    user_info_nickName.setText(data.getStringExtra("back"));
                    break;
                case 4:
                    user_info_autograph.setText(data.getStringExtra("back"));
                    break;
                default:
                    break;
            }
        }
        if (requestCode == Constant.OPEN_ALBUM && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            // The picked URI is resolved to a file path through the media DATA column, and that
            // file is decoded directly.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            Log.d(TAG, "onActivityResult: 图片路径" + filePath);
//将选到的图片显示到imageView上
            Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);
            dealBitmap(yourSelectedImage);//---------------裁剪图片*********************
        }
        if (requestCode == Constant.OPEN_CAMERA && resultCode == RESULT_OK) {
            // The photo is read back from the fixed path that openCamera handed to the camera.
            String saveDir = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "header";
            File file = new File(saveDir, "header.png");
            try {
                FileInputStream fis = new FileInputStream(file);//加载文件
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                dealBitmap(bitmap);//---------------裁剪图片*********************
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据图片高宽进行处理
     */
    private void dealBitmap(Bitmap yourSelectedImage) {
        // A pick that gives no readable image (no file path, or not an image) changes nothing.
        if (yourSelectedImage == null) {
            return;
        }
        int wBitmap = yourSelectedImage.getWidth();
        int hBitmap = yourSelectedImage.getHeight();
        // b is the width-to-height ratio kept to three decimals through integer division; for
        // example 800 by 600 gives 800000 / 600 = 1333, so b = 1.333 and the landscape branch
        // runs.
        float b = (float) (Math.round(wBitmap * 1000 / hBitmap) / 1000.0);//保留3位小数
        Log.d(TAG, "onActivityResult: " + b);
        if (b >= 1) {//宽大于等于高的
            if (hBitmap >= 300) {//如果高比设定的矩形的高大
                // The scale brings the short side to about 300, plus 0.01 to make up for the
                // truncated division: height 600 gives 300000 / 600 = 500, so 0.51, turning 800 by
                // 600 into about 408 by 306, which is cropped at x = (408 - 300) / 2 = 54, y = 3.
                float bi = (float) (Math.round(300 * 1000 / hBitmap) / 1000.0 + 0.01);//按这个比例进行缩放
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);//缩放图片
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                changeSize(bitmap, 1, (width - 300) / 2, (height - 300) / 2);
            } else if (hBitmap < 300) {
                // An image shorter than 300 is enlarged with no margin added: 400 by 200 gives
                // 300000 / 200 = 1500, so scale 1.5 and a 600 by 300 bitmap cropped at x = 150, y
                // = 0.
                float bi = (float) (Math.round(300 * 1000 / hBitmap) / 1000.0);
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);//缩放图片
                changeSize(bitmap, 1, (bitmap.getWidth() - 300) / 2, 0);
            }
        } else if (b < 1) {//宽小于高的
            // The portrait branches mirror the landscape ones with width as the short side, so the
            // crop is centered vertically instead.
            if (wBitmap >= 300) {//如果宽比设定的矩形的宽大
                float bi = (float) (Math.round(300 * 1000 / wBitmap) / 1000.0 + 0.01);//按这个比例进行缩放
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);//缩放图片
                int height = bitmap.getHeight();
                changeSize(bitmap, 1, (bitmap.getWidth() - 300) / 2, (height - 300) / 2);
            } else if (wBitmap < 300) {
                float bi = (float) (Math.round(300 * 1000 / wBitmap) / 1000.0);//按这个比例进行缩放
                Bitmap bitmap = zoomImage(yourSelectedImage, bi);//缩放图片
                changeSize(bitmap, 1, 0, (bitmap.getHeight() - 300) / 2);
            }
        }
    }

    /**
     * 等比例放大缩小图片
     */
    private Bitmap zoomImage(Bitmap bm, float b) {

        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio; createBitmap with filtering applies
        // it to the whole source bitmap.
        matrix.postScale(b, b);
        Log.d(TAG, "zoomImage: " + width + "===" + height);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    /**
     * 矩阵操作（裁剪和放大） 保证图片布局保持一致
     */
    public void changeSize(Bitmap bitmap, float f, int x, int y) {
        Matrix matrix = new Matrix();
        // Every caller passes f = 1, so this matrix leaves size unchanged and the step only cuts
        // the 300 by 300 square at (x, y), which has to lie inside the bitmap.
        matrix.setScale(f, f);
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, 300, 300, matrix, true);//裁剪图片
        Log.d(TAG, "changeSize: " + result.getHeight() + "===" + result.getWidth());
        // The cropped square is shown at once, then saved, then uploaded; the upload is given the
        // path DCIM/header/header.png, the same file openCamera writes.
        user_info_header.setImageBitmap(result);
        com.renlarix.tools.utils.File.saveHeadBitmap(result);

        HttpUtils.upLoadHeadFile(WebBean.PREFIX + WebBean.UPLOAD_FILE + WebBean.LINK_TAG + SecretKey.getSecretKey(this), Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "header" + File.separator + "header.png", this);

    }

}
