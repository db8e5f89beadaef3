/*
 * Lets the user crop a picture into a 640x360 image stored on external storage. onCreate reads
 * filePath from the launching intent, decodes the picture at half resolution, scales it by
 * orientation and gives it to the clip layout. Tapping the bottom bar clips the image. A clip at
 * least 640 wide and 360 tall is cut to its top-left 640x360 region, and a smaller one is
 * stretched to exactly 640x360. Either way the result is saved through the app's File utility, and
 * the launching intent returns with result code 500 and filePath pointing to
 * DCIM/appoint/appoint_theme.png.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HuaWeiPhone;
import com.renlarix.tools.utils.MySingle;
import com.renlarix.tools.view.clip.ClipImageLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CutImageActivity extends Activity {

    private String filePath;
    private ClipImageLayout cut_ac_mClipImageLayout;
    Bitmap newbm;
    /**
     * Shared by zoomImage and zoom; both postScale onto it, so the scales multiply if both run.
     */
    private Matrix matrix;
    /**
     * Created on the first decode and then kept; inSampleSize 2 halves width and height, e.g.
     * 3000x4000 decodes as 1500x2000.
     */
    BitmapFactory.Options options;

    private RelativeLayout cut_ac_top_back_rela;
    private TextView cut_ac_top_back_tv;
    private RelativeLayout cut_ac_bottom_rela;
    private View cut_ac_rootView;

    private FrameLayout.LayoutParams params;

    private Intent intent;
    String TAG = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_cut_image);
        this.cut_ac_rootView = findViewById(R.id.cut_ac_rootView);
        // dealIntent must run before getCameraImage, which opens filePath, and initView before
        // dealBitmap, which needs the clip layout.
        dealIntent();
        initView();
        getCameraImage();
        doHuaWei();
    }


    /**
     * 华为特别处理手机
     */
    private void doHuaWei() {
        int h = HuaWeiPhone.getVirtualBarHeigh(this);
        // A nonzero h from HuaWeiPhone.getVirtualBarHeigh becomes the root's bottom margin; params
        // is created once and reused.
        if (h != 0) {
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            params.setMargins(0, 0, 0, h);
            cut_ac_rootView.setLayoutParams(params);
        }
    }


    private void initView() {
        cut_ac_top_back_rela = (RelativeLayout) findViewById(R.id.cut_ac_top_back_rela);
        cut_ac_top_back_tv = (TextView) findViewById(R.id.cut_ac_top_back_tv);
        cut_ac_mClipImageLayout = (ClipImageLayout) findViewById(R.id.cut_ac_mClipImageLayout);
        cut_ac_top_back_tv.setTypeface(MySingle.getIconfont(this));
    }

    private void dealIntent() {
        intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        Log.d("TAG", "传过来的图片地址: " + filePath);
    }

    private void getCameraImage() {
        File appointFile = new File(filePath);
        FileInputStream appointThemeFis = null;
        try {
            // Opening the stream makes a missing file throw FileNotFoundException, which skips
            // decoding and closes the screen. decodeFile reads the path itself; a file that is no
            // image also closes the screen, with no result.
            appointThemeFis = new FileInputStream(appointFile);
            if (options == null) {
                options = new BitmapFactory.Options();
                options.inSampleSize = 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(appointFile.getAbsolutePath(), options);
            if (bitmap == null) {
                finish();
                return;
            }
            Log.d(TAG, "读取图片: "  + bitmap.getByteCount());
            dealBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
        } finally {
            if (appointThemeFis != null) {
                try {
                    appointThemeFis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dealBitmap(Bitmap bitmap) {
        DisplayMetrics dm = new DisplayMetrics();
        // The screen size is read only for logging and plays no part in the scale chosen below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Log.d(TAG, "widthPixels: " + screenWidth);
        Log.d(TAG, "heightPixels: " + screenHeight);
        // The scale depends on orientation alone, on any screen: 0.43 for portrait and 0.3 for
        // landscape or square, e.g. 1500x2000 becomes 645x860.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            zoomImage(bitmap, 0.43f, 0.43f);
        } else {
            zoomImage(bitmap, 0.3f, 0.3f);
        }
        Log.d(TAG, "处理 得到的图片 切割压缩后，存储: ");
    }

    private void zoomImage(Bitmap bitmap, float f, float g) {
        Log.d("TAG", "zoomImage: " + f + "////" + g);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (matrix == null) {
            matrix = new Matrix();
        }
        // postScale multiplies onto the shared matrix; onCreate reaches this method once, so the
        // matrix holds f and g alone.
        matrix.postScale(f, g);
        newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.d("TAG", "压缩过的高 宽: " + newbm.getHeight() + "qweqwe" + newbm.getWidth());
        // The source is recycled; newbm is what the clip layout shows and later clips.
        bitmap.recycle();
        cut_ac_mClipImageLayout.setImage(newbm);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cut_ac_top_back_rela:
                finish();
                break;
            case R.id.cut_ac_bottom_rela:
                Bitmap bitmap = cut_ac_mClipImageLayout.clip();
                Log.d("TAG", "裁剪高 宽: " + bitmap.getHeight() + "qweqwe" + bitmap.getWidth());
                // Both sides must reach the target: 700x400 goes to changeSize, while 1000x300
                // fails on height and is stretched instead.
                if ((bitmap.getHeight() >= 360 && bitmap.getWidth() >= 640)) {
                    changeSize(bitmap, 1f, 0, 0);
                } else {
                    // createScaledBitmap ignores the aspect ratio, e.g. a 400x400 clip becomes
                    // 640x360 and is squashed vertically.
                    Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap,640,360,true);
                    Log.d(TAG, "onClick: " + "宽" + mBitmap.getWidth() +"高"+mBitmap.getHeight());
                    com.renlarix.tools.utils.File.saveRomeBitmap(mBitmap);
                    // This replaces the filePath extra the screen was started with, so the caller
                    // finds the saved image's path in the same intent.
                    intent.putExtra("filePath", Environment.getExternalStorageDirectory() + "/DCIM/appoint/appoint_theme.png");
                    setResult(500, intent);
                    finish();
                    // finish only schedules the close, so the recycle after it still runs.
                    mBitmap.recycle();
                }
                break;
        }
    }


    /**
     * onClick passes f as 1, so createBitmap takes the top-left 640x360 pixels unscaled; a
     * 1000x800 clip loses everything right of x 640 and below y 360, and the source must be at
     * least 640x360 or createBitmap throws.
     */
    public void changeSize(Bitmap bitmap, float f, int w, int h) {
        Matrix matrix = new Matrix();
        matrix.setScale(f, f);
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, 640, 360, matrix, true);
        Log.d("TAG", "切割后的 宽: " + bm.getHeight() + "qweqwe" + bm.getWidth());
        com.renlarix.tools.utils.File.saveRomeBitmap(bm);
        intent.putExtra("filePath", Environment.getExternalStorageDirectory() + "/DCIM/appoint/appoint_theme.png");
        setResult(500, intent);
        finish();
    }

    /**
     * Scales the bitmap like zoomImage but returns the copy instead of showing it; the input is
     * recycled.
     */
    private Bitmap zoom(Bitmap bitmap, float f, float g) {
        Log.d("TAG", "zoomImage: " + f + "////" + g);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.postScale(f, g);
        newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.d("TAG", "2压缩过的高 宽: " + newbm.getHeight() + "qweqwe" + newbm.getWidth());
        bitmap.recycle();
        return newbm;
    }

}
