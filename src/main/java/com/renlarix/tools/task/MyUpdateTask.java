/*
 * Downloads the file at the first URL passed to execute into artTools.apk in the root of external
 * storage, on a background thread. It then hands true or false to the Complete callback. The
 * callback is skipped when the activity is already finishing.
 */
package com.renlarix.tools.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 SD 卡根目录的 artTools.apk
 */
public class MyUpdateTask extends AsyncTask<String, Integer, Boolean> {
    private final Activity activity;
    private final Complete complete;

    public MyUpdateTask(Activity activity, Complete complete) {
        this.activity = activity;
        this.complete = complete;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // One fixed name, so each successful run overwrites the previous download.
        File apk = new File(Environment.getExternalStorageDirectory(), "artTools.apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            // 20 s for connecting and for each read. A timeout throws and ends in the catch below,
            // which deletes the file.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Checked before the file is opened, so a non-200 reply leaves any earlier
            // artTools.apk untouched.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written file so that a failed download is not left looking
            // complete.
            apk.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isComplete) {
        // The install intent needs a screen that is still there.
        if (!activity.isFinishing()) {
            complete.downLoadComplete(isComplete);
        }
    }

    public interface Complete {
        void downLoadComplete(boolean isComplete);
    }
}
