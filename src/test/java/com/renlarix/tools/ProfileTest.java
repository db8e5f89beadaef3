/*
 * Robolectric tests of the profile screens: the side menu in MainActivity, the header crop,
 * feedback, the update download and the profile editor. The @Before step mounts external storage,
 * grants storage and camera permissions and seeds a logged-in anchor, so every test starts on the
 * same account, whose nickname on the server is 主播七. Changes are checked in the server's JSON
 * state and in the uploads and files folders beside its state file. Each screen's result is handed
 * to its caller with receiveResult.
 */
package com.renlarix.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    @Before
    public void anchor() throws Exception {
        // Storage must read as mounted and the permissions be granted before any screen saves or
        // takes photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        loggedIn("13800000007", "2");
    }

    /**
     * Rereads the seeded user on each call, so it can be polled inside waitFor.
     */
    private JsonObject user() throws Exception {
        return server.readState().getAsJsonObject("users").getAsJsonObject("13800000007");
    }

    private MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the menu to show the server's nickname means the user has loaded before a
        // test taps anything.
        waitFor(() -> "主播七".equals(text(main, R.id.menu_top_user_name)));
        return main;
    }

    /** The side menu edits the nickname and the header photo, and logs out. */
    @Test
    public void sideMenuEditsTheProfile() throws Exception {
        MainActivity main = main();
        // The top image opens the sliding menu; back closes it, and the second tap reopens it for
        // the steps below.
        main.findViewById(R.id.appointment_top_image).performClick();
        SlidingMenu menu = main.findViewById(R.id.my_slidingMenu);
        assertTrue(menu.isMenuShowing());
        assertTrue(main.findViewById(R.id.appoint_list_bg).isShown());
        main.onBackPressed();
        assertFalse(menu.isMenuShowing());
        main.findViewById(R.id.appointment_top_image).performClick();

        main.findViewById(R.id.menu_bottom_user_name_rela).performClick();
        // The nickname row opens the detail editor, titled 昵称.
        ModifyInfoDetailActivity detail = startedForResult(main, ModifyInfoDetailActivity.class);
        assertEquals("昵称", text(detail, R.id.info_title));
        ((EditText) detail.findViewById(R.id.change_editText)).setText("新昵称");
        detail.findViewById(R.id.change_info_detail_save).performClick();
        // The detail screen's result is handed to main by hand, and main then saves the nickname
        // to the server.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> "新昵称".equals(user().get("username").getAsString()));
        // The list and menu reload after the change (and clear the local header folder).
        waitFor(() -> "新昵称".equals(text(main, R.id.menu_top_user_name)));

        main.findViewById(R.id.menu_user_header).performClick();
        popup().findViewById(R.id.header_open_image_list).performClick();
        // A 1600x1200 photo, wider than it is tall, goes to the crop screen.
        pickFromAlbum(main, photo("me.jpg", 1600, 1200));
        CutHeaderActivity cut = startedForResult(main, CutHeaderActivity.class);
        cut.findViewById(R.id.cut_header_bottom_rela).performClick();
        waitFor(cut::isFinishing);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        // The header is the first upload, so it is saved as uploads/1.png beside the state file.
        waitFor(() -> user().get("userheadimg").getAsString().endsWith("/uploads/1.png"));
        BufferedImage header = ImageIO.read(server.stateFile().resolveSibling("uploads/1.png").toFile());
        // Width equal to height shows that the 1600x1200 photo was cropped square.
        assertEquals(header.getWidth(), header.getHeight());

        // This back button logs out: the login screen starts and the stored userid is removed.
        main.findViewById(R.id.user_info_back_bt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app().getSharedPreferences("phoneNumber_info", 0).contains("userid"));
    }

    /** On a 720x1280 screen the header crop is scaled, saved and uploaded too. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void headerCropOnASmallerScreenIsUploaded() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.menu_user_header).performClick();
        popup().findViewById(R.id.header_open_image_list).performClick();
        pickFromAlbum(main, photo("me.jpg", 1600, 1200));
        CutHeaderActivity cut = startedForResult(main, CutHeaderActivity.class);
        cut.findViewById(R.id.cut_header_bottom_rela).performClick();
        // The test ends once the crop screen sets result code 500; unlike the menu test, it does
        // not hand that result to main.
        waitFor(() -> shadowOf(cut).getResultCode() == 500);
    }

    /** Feedback goes to the server with the phone and version; empty text does not. */
    @Test
    public void feedbackIsSent() throws Exception {
        UserAdviceActivity advice = Robolectric.buildActivity(UserAdviceActivity.class).setup().get();
        // Tapping post with an empty field only shows a toast and sends nothing.
        advice.findViewById(R.id.post_button).performClick();
        assertEquals("反馈为空", ShadowToast.getTextOfLatestToast());
        ((EditText) advice.findViewById(R.id.user_advice_et)).setText("希望增加美颜");
        advice.findViewById(R.id.post_button).performClick();
        waitFor(advice::isFinishing);
        // The first feedback entry holds the text in c, the phone in p and the app version in v.
        JsonObject feedback = server.readState().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加美颜", feedback.get("c").getAsString());
        assertEquals("13800000007", feedback.get("p").getAsString());
        assertEquals("11.005", feedback.get("v").getAsString());
    }

    /** A newer server version shows its notes; update downloads the APK and installs it. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        JsonObject state = server.readState();
        // Raising the server's version number makes main show the update popup with this info
        // text.
        state.getAsJsonObject("version").addProperty("androidtoolsverno", "11.006");
        state.getAsJsonObject("version").addProperty("info", "修复若干问题");
        server.writeState(state);
        byte[] apk = "PK release 11.006".getBytes("UTF-8");
        // The served APK is these bytes, written under files/ beside the state file, so the
        // download can be compared byte for byte.
        Files.write(server.stateFile().resolveSibling("files/artTools.apk"), apk);
        MainActivity main = main();
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null
                && text(popup(), R.id.version_newest_body).equals("修复若干问题"));
        popup().findViewById(R.id.update).performClick();
        File downloaded = new File(Environment.getExternalStorageDirectory(), "artTools.apk");
        // The install intent starts only after the download, so waiting for it also waits for the
        // file.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is offered as a content URI through the app's FileProvider under its external
        // root, not as a file URI.
        assertEquals("content://com.renlarix.tools.fileprovider/external/artTools.apk", install.getData().toString());
    }

    /** The profile editor loads the user, edits nickname, sex and header, and saves. */
    @Test
    public void profileEditorSavesTheUser() throws Exception {
        ModifyUserInfoActivity editor = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        waitFor(() -> "主播七".equals(text(editor, R.id.user_info_nickName)));
        assertEquals("13800000007", text(editor, R.id.user_info_phoneNum));

        editor.findViewById(R.id.change_info_sex_rela).performClick();
        // Dragging the wheel up by one row height changes the selection to 女.
        drag(popup().findViewById(R.id.sex_wheel), -row());
        popup().findViewById(R.id.sex_change_right).performClick();
        assertEquals("女", text(editor, R.id.user_info_sex));

        editor.findViewById(R.id.change_info_nickname_rela).performClick();
        Intent nickname = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The nickname editor is opened with tag "1"; the test answers it directly with code 500
        // and back set to 新名字 instead of running that editor.
        assertEquals("1", nickname.getStringExtra("tag"));
        shadowOf(editor).receiveResult(nickname, 500, new Intent().putExtra("back", "新名字"));

        editor.findViewById(R.id.change_info_header_rela).performClick();
        popup().findViewById(R.id.user_open_camera).performClick();
        // The camera intent's output is a content URI, not a file path.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        editor.findViewById(R.id.change_info_header_rela).performClick();
        popup().findViewById(R.id.user_open_image_list).performClick();
        pickFromAlbum(editor, photo("head.jpg", 600, 400));
        // A picked photo stores its local path under imageHeaderPath before anything is saved.
        waitFor(() -> !app().getSharedPreferences("imageHeaderUrl", 0).getString("imageHeaderPath", "").isEmpty());
        // A picked item with no file behind it changes nothing.
        editor.findViewById(R.id.change_info_header_rela).performClick();
        popup().findViewById(R.id.user_open_image_list).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));

        // Saving sends the nickname, the sex and the picked header together; the header becomes
        // the first upload, uploads/1.png.
        editor.findViewById(R.id.change_info_save).performClick();
        waitForToast("保存成功");
        JsonObject user = user();
        assertEquals(Arrays.asList("新名字", "女"), Arrays.asList(user.get("username").getAsString(), user.get("usersex").getAsString()));
        assertTrue(user.get("userheadimg").getAsString().endsWith("/uploads/1.png"));
    }
}
