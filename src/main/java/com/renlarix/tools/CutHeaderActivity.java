/*
 * Lets the user crop a picture into a header image and then uploads the crop. onCreate reads
 * filePath and secret_key from the launching intent, decodes the picture at half resolution,
 * shrinks it to 0.35 and hands it to the clip layout. Tapping the bottom bar clips the image,
 * scales it to 0.45, saves it through the app's File utility and posts the saved file as the
 * multipart field upfile. A successful reply is parsed into an image URL and passed through
 * handler, whose message 1 writes it into the launching intent, returns result code 500 and closes
 * the screen. A failed upload only shows a toast.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.parse.ParseImagePath;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HuaWeiPhone;
import com.renlarix.tools.utils.MySingle;
import com.renlarix.tools.view.clip.MyClipImageLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class CutHeaderActivity extends Activity {

    private String filePath = "";
    private MyClipImageLayout cut_header_mClipImageLayout;
    Bitmap newbm;
    private Matrix matrix;
    /**
     * Created on the first decode and then kept; inSampleSize 2 makes the decoder return half the
     * width and half the height, e.g. 4000x3000 decodes as 2000x1500.
     */
    BitmapFactory.Options options;
    private RelativeLayout cut_header_top_back_rela;
    private TextView cut_header_top_back_tv;
    private FrameLayout.LayoutParams params;
    private View cut_ac_rootView;
    private Intent intent;
    /**
     * Overwritten by dealIntent with the intent extra of the same name and appended to the upload
     * URL.
     */
    private String secret_key = "";
    private String imagePath = "";
    private String imageUrl = "";

    /**
     * A Handler built with no Looper binds to the thread that constructs the activity, so
     * handleMessage, setResult and finish run on that thread and not inside the HTTP callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is acted on; its obj carries the path parsed from the upload reply.
            switch (msg.what) {
                case 1:
                    imageUrl = (String) msg.obj;
                    // intent is the launching intent kept by dealIntent, so the result still
                    // carries filePath and secret_key next to imageUrl and tag "5".
                    intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("tag", "5");
                    setResult(500, intent);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_cut_header);
        this.cut_ac_rootView = findViewById(R.id.cut_header_rootView);
        // Order matters: dealIntent sets filePath before getCameraImage opens it, and initView
        // finds the clip layout before dealBitmap hands it the picture.
        dealIntent();
        initView();
        getCameraImage();
        doHuaWei();
    }

    private void dealIntent() {
        intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        secret_key = intent.getStringExtra("secret_key");
        Log.d("TAG", "传过来的图片地址: " + filePath);
    }


    private void initView() {
        cut_header_mClipImageLayout = (MyClipImageLayout) findViewById(R.id.cut_header_mClipImageLayout);
        cut_header_top_back_rela = (RelativeLayout) findViewById(R.id.cut_header_top_back_rela);
        cut_header_top_back_tv = (TextView) findViewById(R.id.cut_header_top_back_tv);
        cut_header_top_back_tv.setTypeface(MySingle.getIconfont(this));
    }

    private void getCameraImage() {
        File picFile = new File(filePath);
        FileInputStream picFileFis = null;
        try {
            // Opening the stream makes a missing file throw FileNotFoundException, which skips
            // decoding and closes the screen. decodeFile opens the path on its own and never reads
            // this stream; a file that is no image closes the screen too.
            picFileFis = new FileInputStream(picFile);
            if (options == null) {
                options = new BitmapFactory.Options();
                options.inSampleSize = 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
            if (bitmap == null) {
                finish();
                return;
            }
            Log.d("TAG", "取出图片的高1: " + bitmap.getWidth() + "取出图片的高"+ bitmap.getHeight());
            dealBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
        } finally {
            // The stream is closed in finally on every path, including the early return after a
            // failed decode.
            if (picFileFis != null) {
                try {
                    picFileFis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 华为特别处理手机
     */
    private void doHuaWei() {
        int h = HuaWeiPhone.getVirtualBarHeigh(this);
        // A nonzero virtual bar height gives the root that bottom margin.
        if (h != 0) {
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            params.setMargins(0, 0, 0, h);
            cut_ac_rootView.setLayoutParams(params);
        }
    }

    private void dealBitmap(Bitmap bitmap) {
            // With inSampleSize 2 and then 0.35, a 4000x3000 file reaches the clip layout as
            // 700x525.
            zoomImage(bitmap, 0.35f);
    }

    private void zoomImage(Bitmap bitmap, float f) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The matrix is made once, and postScale multiplies onto whatever scale it already holds;
        // onCreate reaches this method once, so the matrix holds just f.
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.postScale(f, f);
        // The source is recycled right after this copy, so only newbm may be used from here on.
        newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.d("TAG", "压缩过的高 宽2: " + newbm.getHeight() + "qweqwe" + newbm.getWidth());
        bitmap.recycle();
        cut_header_mClipImageLayout.setImage(newbm);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cut_header_top_back_rela:
                finish();
                break;
            case R.id.cut_header_bottom_rela:
                Bitmap bitmap = cut_header_mClipImageLayout.clip();
                Log.d("TAG", "裁剪高 宽: " + bitmap.getHeight() + "qweqwe" + bitmap.getWidth());
                // The clip is scaled to 0.45, e.g. 1000x1000 becomes 450x450, saved and uploaded,
                // whatever the screen's size.
                changeSize(bitmap, 0.45f, 0, 0);
                break;
        }

    }

    private void changeSize(Bitmap bitmap, float f, int w, int h) {
        Matrix matrix = new Matrix();
        // setScale replaces any earlier scale on this local matrix, unlike the shared field that
        // zoomImage uses.
        matrix.setScale(f, f);
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Log.d("TAG", "切割后的 宽: " + bm.getHeight() + "qweqwe" + bm.getWidth());
        // The save goes through the app's File utility class, not java.io.File; the next line
        // takes the saved file to be DCIM/header/header.png on external storage.
        com.renlarix.tools.utils.File.saveHeadBitmap(bm);
        imagePath = Environment.getExternalStorageDirectory() + "/DCIM/header/header.png";
        // bm is recycled once saved; the upload reads the file on disk, not the bitmap.
        bm.recycle();
        postImage();
    }

    private void postImage() {
        // If the intent had no secret_key extra, the field is null and string concatenation
        // appends the text "null".
        String url = WebBean.PREFIX + WebBean.UPLOAD_FILE + WebBean.LINK_TAG + secret_key;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            File file = new File(imagePath);
            // Putting a File sends it as the multipart field upfile; a missing file throws here,
            // the catch below swallows it, nothing is posted and the screen stays open.
            params.put("upfile", file);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str = null;
                    try {
                        // The reply is decoded as UTF-8 before parsing; the parsed path then
                        // travels to the UI thread as message 1.
                        str = new String(responseBody, "UTF-8");
                        String imagePath = ParseImagePath.parseImagePath(str);
                        Log.d("TAG", "上传的图片返回值: " + imagePath);
                        Message message = handler.obtainMessage();
                        message.obj = imagePath;
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The screen stays open after the toast, so tapping the bottom bar again
                    // repeats the clip, save and upload.
                    Toast.makeText(CutHeaderActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing null removes every queued message, so a reply already queued can't run setResult
        // or finish after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);

    }
}
