/*
 * Tests an anchor's appointment screens: MainActivity's list, NewAddAppointActivity for booking
 * and editing, the CutImageActivity cover crop, and the older AddAppointActivity. Each test seeds
 * rooms with appointment(), then drives the UI through taps, pop-up pickers dragged by whole rows,
 * and results passed back by hand with receiveResult, because Robolectric only records started
 * activities. Outcomes are checked in toasts, list rows and the server's JSON rooms, where times
 * are Unix seconds stored as strings.
 */
package com.renlarix.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renlarix.tools.old.AddAppointActivity;
import com.renlarix.tools.push.PushSetActivity;
import com.renlarix.tools.view.PickerScrollView;
import com.renlarix.tools.widget.CustomDatePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppointmentTest extends AppTestBase {
    /**
     * Both constants are computed once when the class loads, in seconds, and shared by every test.
     * With a clock at 1,700,000,000 s, PAST is 1,699,999,400 and FUTURE is 1,700,086,400.
     */
    private static final long PAST = System.currentTimeMillis() / 1000 - 600;
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 86400;

    @Before
    public void anchor() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // User 7 gets an anchor record with checkstatus "2", and the storage state and permissions
        // that the cover photo steps need.
        loggedIn("13800000007", "2");
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.appoint_listView);
    }

    /**
     * A list with header or footer views wraps its adapter, and those views would be counted as
     * rows, so only the wrapped adapter's count is used. Before any adapter is set the count is 0.
     */
    private static int rows(MainActivity main) {
        ListAdapter adapter = list(main).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first load ends either with rows or with the "没有预约" toast. Waiting for one of the
        // two keeps a test from asserting on a list still loading.
        waitFor(() -> rows(main) > 0 || "没有预约".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    /** The list pages by 20, loads more at the end, and routes a tap by the row's status. */
    @Test
    public void appointmentListPagesAndRoutesTaps() throws Exception {
        // Twenty rooms fill the first page exactly, so the twenty-first, a status "3" room that
        // has already started, needs a second load.
        for (int i = 1; i <= 20; i++) {
            appointment("1", FUTURE, "预约" + i);
        }
        String due = appointment("3", PAST, "开播了");
        MainActivity main = main();
        assertEquals(20, rows(main));
        // The list's scroll listener is taken by reflection and called directly. First visible 1
        // plus 20 visible equals the total of 21, which puts the last row in view. The idle state
        // change that follows must bring in the 21st row.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list(main), "mOnScrollListener");
        scroll.onScroll(list(main), 1, 20, 21);
        scroll.onScrollStateChanged(list(main), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(main) == 21);

        // Row 1 is a status "1" room and only gets the review toast. Row 0 must be the started
        // room, since tapping it opens PushSetActivity with that room's romid.
        list(main).performItemClick(null, 1, 1);
        assertEquals("请等待审核", ShadowToast.getTextOfLatestToast());
        list(main).performItemClick(null, 0, 0);
        Intent push = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PushSetActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(due, push.getStringExtra("romid"));
    }

    @Test
    public void emptyListSaysSo() throws Exception {
        MainActivity main = main();
        assertEquals("没有预约", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.appoint_empty_none_tv).isShown());
    }

    @Test
    public void withoutNetworkTheListShowsPlaceholderRows() {
        // With no active network, the list must show 20 rows as soon as setup ends, with no wait
        // for the server.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(20, rows(main));
    }

    /** "+" opens a new appointment; its theme, kind, time, duration and cover are booked. */
    @Test
    public void newAppointmentIsBookedAndListed() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.appointment_add).performClick();
        NewAddAppointActivity form = startedForResult(main, NewAddAppointActivity.class);

        form.findViewById(R.id.appoint_theme_name_rela).performClick();
        ((EditText) popup().findViewById(R.id.theme_pop_et)).setText("书法讲座");
        popup().findViewById(R.id.theme_pop_right).performClick();

        // Dragging the kind picker up by one row selects the entry after the first, which the
        // server later stores as "展览".
        form.findViewById(R.id.appoint_theme_kind_rela).performClick();
        drag(popup().findViewById(R.id.kind_pop_picker_view), -row());
        popup().findViewById(R.id.kind_pop_right).performClick();

        form.findViewById(R.id.appoint_theme_starttime_rela).performClick();
        // The pickers open at now; the same time next year.
        drag(popup().findViewById(R.id.year_picker_view), -row());
        popup().findViewById(R.id.start_pop_right).performClick();
        String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertTrue(text(form, R.id.appoint_theme_choice_time).startsWith(nextYear + "-"));

        form.findViewById(R.id.appoint_theme_playtime_rela).performClick();
        // The hour picker moves one row and the minute picker fifteen rows. The asserted 135
        // minutes is (1 + 1) × 60 + 15, so the pickers open at one hour and zero minutes.
        drag(popup().findViewById(R.id.play_time_picker_hour), -row());
        drag(popup().findViewById(R.id.play_time_picker_minute), -15 * row());
        popup().findViewById(R.id.play_time_pop_right).performClick();
        assertEquals("135分钟", text(form, R.id.appoint_theme_play_time));

        cover(form);
        form.findViewById(R.id.appoint_theme_now_appoint).performClick();
        waitForToast("预约成功");
        JsonObject room = server.readState().getAsJsonObject("rooms").getAsJsonObject("1");
        assertEquals("书法讲座", room.get("romname").getAsString());
        assertEquals("展览", room.get("romclass").getAsString());
        assertEquals("135", room.get("duration").getAsString());
        assertEquals("1", room.get("status").getAsString());
        // Only the start time's direction is checked, since it comes from the picker's now plus
        // one year, not from FUTURE.
        assertTrue(Long.parseLong(room.get("startime").getAsString()) > System.currentTimeMillis() / 1000);
        // On a fresh server the cover is the first upload, so it is saved as uploads/1.png.
        assertTrue(room.get("romimg").getAsString().endsWith("/uploads/1.png"));

        // The form's result code is passed back to main by hand. The list must then reload and
        // show the single new room.
        shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        waitFor(() -> rows(main) == 1);
    }

    /** The cover: album, 640x360 crop, upload. */
    private void cover(Activity form) throws Exception {
        // Opens the album from the cover pop-up and answers it with a 4000x3000 photo. The form
        // then starts CutImageActivity for a result with that photo.
        form.findViewById(R.id.appoint_theme_image_rela).performClick();
        popup().findViewById(R.id.open_image_list).performClick();
        pickFromAlbum(form, photo("cover.jpg", 4000, 3000));
        CutImageActivity cut = startedForResult(form, CutImageActivity.class);
        cut.findViewById(R.id.cut_ac_bottom_rela).performClick();
        // The crop screen's confirm sets result code 500. That code and its result intent are
        // given back to the form, which uploads the crop.
        assertEquals(500, shadowOf(cut).getResultCode());
        shadowOf(form).receiveResult(cut.getIntent(), 500, shadowOf(cut).getResultIntent());
        File uploaded = server.stateFile().resolveSibling("uploads/1.png").toFile();
        // The test waits for the file to appear, then gives the upload half a second more before
        // ImageIO reads it and checks the 640x360 size.
        waitFor(uploaded::exists);
        settle();
        BufferedImage image = ImageIO.read(uploaded);
        assertEquals(Arrays.asList(640, 360), Arrays.asList(image.getWidth(), image.getHeight()));
    }

    /** An appointment's edit button loads it; a saved edit keeps its start time and takes the new duration. */
    @Test
    public void appointmentIsEditedKeepingItsStartTime() throws Exception {
        String romid = appointment("3", FUTURE, "旧主题");
        MainActivity main = main();
        // getView builds row 0 outside the list so its edit button can be reached and tapped, as
        // the list would do.
        list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.appoint_item_edit_tv).performClick();
        NewAddAppointActivity form = startedForResult(main, NewAddAppointActivity.class);
        // The form fills its fields only after its own request for the room returns, hence the
        // wait before reading the kind.
        waitFor(() -> "旧主题".equals(text(form, R.id.appoint_theme_write_themeName)));
        assertEquals("展览", text(form, R.id.appoint_theme_kind));
        form.findViewById(R.id.appoint_theme_name_rela).performClick();
        ((EditText) popup().findViewById(R.id.theme_pop_et)).setText("新主题");
        popup().findViewById(R.id.theme_pop_right).performClick();
        form.findViewById(R.id.appoint_theme_playtime_rela).performClick();
        // One more hour on the loaded 90 minutes gives the asserted 150. The start time is not
        // touched, so it must still equal FUTURE.
        drag(popup().findViewById(R.id.play_time_picker_hour), -row());
        popup().findViewById(R.id.play_time_pop_right).performClick();
        form.findViewById(R.id.appoint_theme_now_appoint).performClick();
        waitForToast("修改成功");
        JsonObject room = server.readState().getAsJsonObject("rooms").getAsJsonObject(romid);
        assertEquals("新主题", room.get("romname").getAsString());
        assertEquals(String.valueOf(FUTURE), room.get("startime").getAsString());
        assertEquals("150", room.get("duration").getAsString());
    }

    /** A loaded duration of an hour or less still gives the duration pickers their rows. */
    @Test
    public void shortAppointmentKeepsItsDurationPickers() throws Exception {
        String romid = appointment("1", FUTURE, "短的");
        JsonObject state = server.readState();
        // The stored duration is changed to 45 before the form opens. The editTag "1" and roomId
        // extras make the form load that room.
        state.getAsJsonObject("rooms").getAsJsonObject(romid).addProperty("duration", "45");
        server.writeState(state);
        NewAddAppointActivity form = Robolectric.buildActivity(NewAddAppointActivity.class,
                new Intent().putExtra("editTag", "1").putExtra("roomId", romid)).setup().get();
        waitFor(() -> "45分钟".equals(text(form, R.id.appoint_theme_play_time)));
        form.findViewById(R.id.appoint_theme_playtime_rela).performClick();
        drag(popup().findViewById(R.id.play_time_picker_hour), -row());
        popup().findViewById(R.id.play_time_pop_right).performClick();
        // The asserted 120 is two whole hours, not 45 + 60 = 105.
        assertEquals("120分钟", text(form, R.id.appoint_theme_play_time));
    }

    /** The cover crop takes a square photo as any other, and closes on a file that is no image. */
    @Test
    public void coverCropTakesASquarePhotoAndClosesOnAFileThatIsNoImage() throws Exception {
        // A 1600x1600 photo goes through the same crop. The saved PNG's pixel at (10, 180) must
        // have alpha 255: the unsigned shift by 24 leaves only the alpha byte.
        CutImageActivity cut = Robolectric.buildActivity(CutImageActivity.class,
                new Intent().putExtra("filePath", photo("square.jpg", 1600, 1600).getPath())).setup().get();
        cut.findViewById(R.id.cut_ac_bottom_rela).performClick();
        assertEquals(500, shadowOf(cut).getResultCode());
        BufferedImage saved = ImageIO.read(new File(Environment.getExternalStorageDirectory(), "DCIM/appoint/appoint_theme.png"));
        assertEquals(255, saved.getRGB(10, 180) >>> 24);

        // A .jpg file holding plain text must make the crop screen finish during setup.
        File junk = new File(app().getExternalFilesDir(null), "junk.jpg");
        java.nio.file.Files.write(junk.toPath(), "no image".getBytes("UTF-8"));
        CutImageActivity none = Robolectric.buildActivity(CutImageActivity.class,
                new Intent().putExtra("filePath", junk.getPath())).setup().get();
        assertTrue(none.isFinishing());
    }

    /** When the server fails, the list stops refreshing and a cover upload says so. */
    @Test
    public void serverFailuresAreToldToTheUser() throws Exception {
        MainActivity main = main();
        // The server is stopped after the first load. The refresh listener is then called through
        // reflection, as a swipe would call it. The test expects the network toast and a stopped
        // spinner.
        server.stop();
        SwipeRefreshLayout swipe = main.findViewById(R.id.appoint_swipe);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitForToast("当前没有网络，或者网络状况不好！");
        assertFalse(swipe.isRefreshing());

        // A cover upload made while the server is down must end in the "请检查网络链接" toast.
        NewAddAppointActivity form = Robolectric.buildActivity(NewAddAppointActivity.class,
                new Intent().putExtra("editTag", "10")).setup().get();
        form.findViewById(R.id.appoint_theme_image_rela).performClick();
        popup().findViewById(R.id.open_image_list).performClick();
        pickFromAlbum(form, photo("cover.jpg", 1600, 900));
        CutImageActivity cut = startedForResult(form, CutImageActivity.class);
        cut.findViewById(R.id.cut_ac_bottom_rela).performClick();
        shadowOf(form).receiveResult(cut.getIntent(), 500, shadowOf(cut).getResultIntent());
        waitForToast("请检查网络链接");
    }

    /** A status "4" row (approved, as "3") opens for editing on the first tap of its edit button. */
    @Test
    public void approvedStatusFourAppointmentOpensForEditing() throws Exception {
        // A status "4" room opens the form titled "修改预约" from the first tap on its edit button,
        // then loads the room's theme.
        appointment("4", FUTURE, "待开播");
        MainActivity main = main();
        list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.appoint_item_edit_tv).performClick();
        NewAddAppointActivity form = startedForResult(main, NewAddAppointActivity.class);
        assertEquals("修改预约", text(form, R.id.appoint_title));
        waitFor(() -> "待开播".equals(text(form, R.id.appoint_theme_write_themeName)));
    }

    @Test
    public void appointmentIsCancelledWithTheThreeDots() throws Exception {
        String romid = appointment("1", FUTURE, "不要了");
        NewAddAppointActivity form = Robolectric.buildActivity(NewAddAppointActivity.class,
                new Intent().putExtra("editTag", "1").putExtra("roomId", romid)).setup().get();
        waitFor(() -> "不要了".equals(text(form, R.id.appoint_theme_write_themeName)));
        // The three-dots row must reveal the top-right button whose tap deletes the room. The room
        // stays in the state with isdel "1", and the form's result is 200.
        form.findViewById(R.id.point_point_point_rela).performClick();
        form.findViewById(R.id.top_right_image_rela).performClick();
        waitForToast("删除成功");
        assertEquals("1", server.readState().getAsJsonObject("rooms").getAsJsonObject(romid).get("isdel").getAsString());
        assertEquals(200, shadowOf(form).getResultCode());
    }

    /** The old screen opens with the values it is given, joins its pickers and books. */
    @Test
    public void oldAppointmentScreenJoinsItsFields() throws Exception {
        // The old screen takes its title and room name straight from these extras.
        AddAppointActivity old = Robolectric.buildActivity(AddAppointActivity.class, new Intent()
                .putExtra("title", "修改预约").putExtra("romname", "茶艺").putExtra("startime", String.valueOf(FUTURE))
                .putExtra("duration", "90").putExtra("romimg", "")).setup().get();
        assertEquals("修改预约", text(old, R.id.appoint_title));
        assertEquals("茶艺", text(old, R.id.add_rome_mane));

        old.findViewById(R.id.appoint_theme_name_rela).performClick();
        // The name row starts an editor for a result with tag "6". Its "back" extra, returned with
        // code 500, must replace the shown name.
        Intent edit = shadowOf(old).getNextStartedActivityForResult().intent;
        assertEquals("6", edit.getStringExtra("tag"));
        shadowOf(old).receiveResult(edit, 500, new Intent().putExtra("back", "花艺"));
        assertEquals("花艺", text(old, R.id.add_rome_mane));

        old.findViewById(R.id.appoint_theme_playtime_rela).performClick();
        // Two rows on the hour wheel and thirty on the minute wheel give "2小时30分钟", later stored
        // as 2 × 60 + 30 = 150.
        drag(popup().findViewById(R.id.minute_wheel), -2 * row());
        drag(popup().findViewById(R.id.second_wheel), -30 * row());
        popup().findViewById(R.id.play_time_right).performClick();
        assertEquals("2小时30分钟", text(old, R.id.appoint_play_time));

        old.findViewById(R.id.appoint_theme_image_rela).performClick();
        popup().findViewById(R.id.open_image_list).performClick();
        pickFromAlbum(old, photo("old.jpg", 1920, 1080));
        // The picked photo is uploaded, and a non-empty imageRomePath preference marks that the
        // upload finished.
        waitFor(() -> !app().getSharedPreferences("imageRomeUrl", 0).getString("imageRomePath", "").isEmpty());
        // A picked item with no file behind it changes nothing.
        old.findViewById(R.id.appoint_theme_image_rela).performClick();
        popup().findViewById(R.id.open_image_list).performClick();
        // URI id 0 has no entry in Album.files, so the album's query returns a row with a null
        // path.
        shadowOf(old).receiveResult(shadowOf(old).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/0")));

        // A time two hours after opening, picked column by column in the date picker.
        old.findViewById(R.id.appoint_theme_starttime_rela).performClick();
        // The picker's selected time and columns are read by reflection. Each column is dragged by
        // the target minus the selected value in its field. At 23:30 the target is 01:30 the next
        // day: the day column moves +1 row, and the hour column moves 1 − 23 = −22 rows, a
        // downward drag of 22 rows.
        CustomDatePicker picker = ReflectionHelpers.getField(old, "customDatePicker");
        Calendar selected = ReflectionHelpers.getField(picker, "selected");
        Calendar target = (Calendar) selected.clone();
        target.add(Calendar.HOUR_OF_DAY, 2);
        PickerScrollView[] columns = ReflectionHelpers.getField(picker, "columns");
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        for (int i = 0; i < fields.length; i++) {
            drag(columns[i], -(target.get(fields[i]) - selected.get(fields[i])) * row());
        }
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm button is found by its text in the latest dialog. No toast afterwards means
        // the picked time was accepted.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A refused submit can be sent again.
        app().getSharedPreferences("key_info", 0).edit().putString("secret_key", "stale").commit();
        old.findViewById(R.id.submit_appoint).performClick();
        waitForToast("审核失败");
        app().getSharedPreferences("key_info", 0).edit().putString("secret_key", "key7").commit();
        old.findViewById(R.id.submit_appoint).performClick();
        waitForToast("正在审核");
        JsonObject room = server.readState().getAsJsonObject("rooms").getAsJsonObject("1");
        assertEquals("花艺", room.get("romname").getAsString());
        // The stored start time is the target cut to whole minutes, in seconds. For
        // 1,700,007,234,567 ms this is 28,333,453 minutes, or 1,700,007,180 s.
        assertEquals(String.valueOf(target.getTimeInMillis() / 60000 * 60), room.get("startime").getAsString());
        assertEquals("150", room.get("duration").getAsString());
        assertTrue(room.get("romimg").getAsString().endsWith("/uploads/1.png"));
        // A successful submit must set result 200 and finish the old screen.
        assertEquals(200, shadowOf(old).getResultCode());
        assertTrue(old.isFinishing());
    }
}
