/*
 * Fetches text and images over HTTP and uploads a local image file as the multipart field "upfile"
 * through an async client. Each upload follows its own chain: upLoadHeadFile calls
 * parseHeadImagePath, which calls saveHeadImagePath; upLoadRomeFile does the same with the Rome
 * methods. Each parse step reads content.img from the JSON reply, and the save step stores it in
 * SharedPreferences and then passes a DCIM folder to File.delete. Failures are printed and not
 * rethrown, so callers get null or see no result at all.
 */
package com.renlarix.tools.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.renlarix.tools.bean.WebBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public static String getWebUrl(String path, Activity activity) {
        // The URL is joined as PREFIX, then path, then LINK_TAG, then the stored key; if no key is
        // stored, Java string concatenation appends the text "null".
        return WebBean.PREFIX + path + WebBean.LINK_TAG + SecretKey.getSecretKey(activity);
    }

    /**
     * 请求地址并读取返回的文本
     *
     * @param path
     * @return 返回的字符串，失败时为 null
     */
    public static String getString(String path) {
        // Both are declared outside the try so that the finally block can close them on every
        // path.
        HttpURLConnection conn = null;

        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 20 seconds; a timeout throws, is caught below,
            // and the method returns null.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only status 200 reads the body; any other code falls through to return null once
            // finally has cleaned up.
            if (responseCode == 200) {
                // With no charset given, InputStreamReader decodes with the platform default
                // charset.
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuffer temp = new StringBuffer();
                String line = bufferedReader.readLine();
                // readLine strips line terminators, so a multi-line reply is joined with no
                // breaks: "a\nb" comes back as "ab".
                while (line != null) {
                    temp.append(line);
                    line = bufferedReader.readLine();
                }
                return temp.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Finally also runs after the return inside the try, so the success path closes the
            // reader and disconnects too.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    public static String Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // ISO-8859-1 keeps one char per byte, so the PNG bytes come back whole from getBytes.
        return new String(baos.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * 上传用户头像
     *
     * @param path     服务器的文件路径
     * @param fileName 本地文件名
     */
    public static void upLoadHeadFile(String path, String fileName, final Activity activity) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            // File here is java.io.File, written out in full because the bare name File in this
            // class refers to another class. RequestParams.put throws FileNotFoundException for a
            // missing file; that is caught below, so no request is sent.
            params.put("upfile", new java.io.File(fileName));
            // post returns at once and the reply arrives later in these callbacks, so this method
            // returns before anything is saved.
            client.post(path, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    try {
                        String sendString = new String(binaryData, "UTF-8");
                        parseHeadImagePath(sendString, activity);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                // Failure is ignored: the stored path stays as it was and the caller gets no
                // report.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析图片的地址
     *
     * @param imagePath
     */
    private static void parseHeadImagePath(String imagePath, Activity activity) {

        try {
            // The reply must look like {"content":{"img":"..."}}; text that is not JSON or lacks
            // either key throws JSONException, which is printed, and nothing is saved.
            JSONObject tempJsonObject = new JSONObject(imagePath);

            JSONObject jsonObject = tempJsonObject.getJSONObject("content");

            String img = jsonObject.getString("img");

            saveHeadImagePath(img, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存图片的地址
     *
     * @param imagePath 服务器的图片地址
     */

    public static void saveHeadImagePath(String imagePath, Activity activity) {
        // The path goes into the preference file "imageHeaderUrl" under the key "imageHeaderPath".
        SharedPreferences mySharedPreferences = activity.getSharedPreferences(
                "imageHeaderUrl", Activity.MODE_APPEND);
        // 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString("imageHeaderPath", imagePath);
        // 提交当前数据
        editor.commit();
        // After the new path is committed, the DCIM/header folder on external storage is handed to
        // File.delete.
        java.io.File file = new java.io.File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/header");
        File.delete(file);
    }

    /**
     * 上传约会背景
     *
     * @param path     服务器的文件路径
     * @param fileName 本地文件名
     */
    public static void upLoadRomeFile(String path, String fileName, final Activity activity) {
        // Works like upLoadHeadFile; only the parse and save methods called from the reply differ.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("upfile", new java.io.File(fileName));
            client.post(path, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    try {
                        String sendString = new String(binaryData, "UTF-8");
                        parseRomeImagePath(sendString, activity);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析图片的地址
     *
     * @param imagePath
     */
    private static void parseRomeImagePath(String imagePath, Activity activity) {

        try {
            JSONObject tempJsonObject = new JSONObject(imagePath);

            JSONObject jsonObject = tempJsonObject.getJSONObject("content");

            String img = jsonObject.getString("img");

            saveRomeImagePath(img, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存图片的地址
     *
     * @param imagePath 服务器的图片地址
     */

    public static void saveRomeImagePath(String imagePath, Activity activity) {
        // The path goes into the preference file "imageRomeUrl" under the key "imageRomePath"; the
        // folder passed to File.delete below is DCIM/appoint.
        SharedPreferences mySharedPreferences = activity.getSharedPreferences(
                "imageRomeUrl", Activity.MODE_APPEND);
        // 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString("imageRomePath", imagePath);
        // 提交当前数据
        editor.commit();
        java.io.File file = new java.io.File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()+"/DCIM/appoint");
        File.delete(file);
    }

    /**
     * 获取图片
     *
     * @param imagePath 服务器图片的地址
     * @return 图片
     */
    public static Bitmap getBitap(String imagePath) {
        // The result stays null if any exception is thrown or if decodeStream cannot decode the
        // stream.
        Bitmap bitmap = null;
        try {
            URL url = new URL(imagePath);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // This blocks until the whole image is read, so callers should run it off the main
            // thread.
            bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Does the same fetch as getBitap, with debug logging. Only MalformedURLException and
     * IOException are caught; any other exception reaches the caller.
     */
    public static Bitmap getBitmapFromWeb(final String imagePath) {
        Log.d("TAG", "run: 3");

        HttpURLConnection conn = null;
        Log.d("TAG", "run: 4");
        try {
            Log.d("TAG", "网络图片地址: " + imagePath);
            URL url = new URL(imagePath);
            Log.d("TAG", "run: 5");
            conn = (HttpURLConnection) url.openConnection();
            Log.d("TAG", "run: 6");
            Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            // Logs the bitmap's byte count, or 0 when decoding returned null.
            Log.d("TAG", "获得的bitmap: " + (bitmap != null ? bitmap.getByteCount() : 0));
            conn.disconnect();
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception; the connection is closed if it was opened.
        if (conn != null) {
            conn.disconnect();
        }
        return null;
    }
}
