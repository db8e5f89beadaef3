package com.renlarix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.host.Host;
import com.renlarix.tools.utils.Version;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server on loopback, with WebBean.PREFIX pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // As on a device for an app that targets Android 7 or later.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        // Each test has its own storage folder, which FileProvider would otherwise keep from the first.
        ReflectionHelpers.<Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        server = new ApiServer(Files.createTempDirectory("stub-server"), 0);
        server.start();
        WebBean.PREFIX = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, as the app's callbacks arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets the main looper take what arrives in the next half second. */
    protected static void settle() throws Exception {
        Host.settle(500);
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A user that has logged in: the server knows them with the given anchor status, the app holds their profile and a key. */
    protected JsonObject loggedIn(String phone, String anchorStatus) throws Exception {
        JsonObject state = server.readState();
        JsonObject user = new JsonObject();
        String[][] fields = {{"userid", "7"}, {"usertoken", "tok7"}, {"username", "主播七"}, {"userphone", phone},
                {"userheadimg", ""}, {"addtime", "1700000000"}, {"usersex", "男"}, {"usersign", "你好"}};
        for (String[] field : fields) {
            user.addProperty(field[0], field[1]);
        }
        state.getAsJsonObject("users").add(phone, user);
        state.getAsJsonObject("codes").addProperty(phone, "1234");
        state.getAsJsonArray("keys").add("key7");
        if (anchorStatus != null) {
            JsonObject anchor = new JsonObject();
            anchor.addProperty("userid", "7");
            anchor.addProperty("checkstatus", anchorStatus);
            anchor.addProperty("checkremark", "照片不清晰");
            state.getAsJsonObject("anchors").add("7", anchor);
        }
        server.writeState(state);
        SharedPreferences.Editor edit = app().getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).edit();
        for (String[] field : fields) {
            edit.putString(field[0], field[1]);
        }
        edit.putString("code", "1234").commit();
        app().getSharedPreferences("key_info", Context.MODE_PRIVATE).edit().putString("secret_key", "key7").commit();
        Version.saveLocalVersion(app(), 11.005f);
        return state;
    }

    /** Adds an appointment of user 7 to the server's state and returns its romid. */
    protected String appointment(String status, long startime, String romname) throws Exception {
        JsonObject state = server.readState();
        JsonObject rooms = state.getAsJsonObject("rooms");
        String romid = String.valueOf(rooms.size() + 1);
        JsonObject room = new JsonObject();
        String[][] fields = {{"romid", romid}, {"userid", "7"}, {"romname", romname}, {"startime", String.valueOf(startime)},
                {"duration", "90"}, {"status", status}, {"romimg", server.baseUrl() + "uploads/cover.png"}, {"addtime", "1700000000"}, {"livestartime", "0"},
                {"money", "0"}, {"vurl", ""}, {"zan", "5"}, {"direction", "0"}, {"romclass", "展览"}, {"isdel", "0"}, {"online", "0"}};
        for (String[] field : fields) {
            room.addProperty(field[0], field[1]);
        }
        room.add("comments", new com.google.gson.JsonArray());
        rooms.add(romid, room);
        server.writeState(state);
        return romid;
    }

    /** A photo of the given size on the device, as the camera leaves it. */
    protected static File photo(String name, int width, int height) throws Exception {
        File file = new File(app().getExternalFilesDir(null), name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        g.fillRect(0, 0, width / 2, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The user picks the given file in the album that the activity opened. */
    protected static void pickFromAlbum(Activity activity, File image) {
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/" + image.getName().hashCode());
        Album.files.put(uri, image.getAbsolutePath());
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The device's photo album: the file behind each picked image. */
    public static class Album extends ContentProvider {
        static final Map<Uri, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{files.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts, as the system would, the activity that the given one started for a result. */
    protected static <T extends Activity> T startedForResult(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The content of the pop-up window shown last. */
    protected static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** A finger drag on a view from its middle by dy pixels. */
    protected static void drag(View view, float dy) {
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
    }

    /** One row of a picker, in pixels. */
    protected static float row() {
        return 40 * app().getResources().getDisplayMetrics().density;
    }
}
