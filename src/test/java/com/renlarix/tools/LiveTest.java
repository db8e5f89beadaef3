/*
 * Robolectric tests of going live: choosing an appointment, picking a preset in PushSetActivity,
 * streaming in StreamingActivity, and starting from a typed address in MyPushActivity. The long
 * test drives the chain main → set → live. It writes straight into the server's JSON room and
 * anchor records to make comments appear and then revoke the anchor. Each screen's result is
 * handed back to its caller by hand with receiveResult. The preset tests read the extras of the
 * intent that each start button sends, and the resolution index kept in the BCELive preferences.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.recorder.b.b.f;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renlarix.tools.push.MyPushActivity;
import com.renlarix.tools.push.PushSetActivity;
import com.renlarix.tools.push.StreamingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTest extends AppTestBase {

    /**
     * Rereads the server state on each call, so it can be polled inside waitFor and sees the
     * latest room record.
     */
    private JsonObject room(String romid) throws Exception {
        return server.readState().getAsJsonObject("rooms").getAsJsonObject(romid);
    }

    /** A due appointment goes live, shows what viewers send, and ends when the anchor is no longer approved. */
    @Test
    public void goLiveFromTheListAndEndOnRevokedAnchor() throws Exception {
        loggedIn("13800000007", "2");
        // The appointment time is one minute in the past, in seconds since the epoch, so it is
        // already due when the list loads.
        String romid = appointment("3", System.currentTimeMillis() / 1000 - 60, "直播间");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.appoint_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Tapping the first row opens PushSetActivity for a result.
        list.performItemClick(null, 0, 0);
        PushSetActivity set = startedForResult(main, PushSetActivity.class);
        set.findViewById(R.id.push_set_vertical).performClick();
        set.findViewById(R.id.push_set_start_live).performClick();
        // Choosing vertical must write oritation_landscape false to BCELive before the live screen
        // starts.
        assertFalse(set.getSharedPreferences("BCELive", 0).getBoolean("oritation_landscape", true));

        // Peeked, not taken, so the intent stays queued for startedForResult below; it is also
        // kept to hand live's result back to set at the end.
        Intent streamIntent = shadowOf(set).peekNextStartedActivityForResult().intent;
        StreamingActivity live = startedForResult(set, StreamingActivity.class);
        // The room's live flag turning "1" on the server shows that the stream start was reported.
        waitFor(() -> "1".equals(room(romid).get("live").getAsString()));

        // The recorder and its camera are private fields, so they are fetched by reflection to
        // push a preview frame through.
        f recorder = ReflectionHelpers.getField(live, "recorder");
        Camera camera = ReflectionHelpers.getField(recorder, "camera");
        // One 1280x720 frame at 1.5 bytes per pixel: 1280*720*3/2 = 1382400 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        assertEquals(1, recorder.getFrameCount());

        // Comments and an online count are written straight into the stored room, where the live
        // screen's polls will find them.
        JsonObject state = server.readState();
        JsonObject stored = state.getAsJsonObject("rooms").getAsJsonObject(romid);
        JsonArray comments = new JsonArray();
        comments.add("主播好");
        comments.add("这幅字写得真好看");
        stored.add("comments", comments);
        stored.addProperty("online", "12");
        server.writeState(state);
        ListView danmu = live.findViewById(R.id.streaming_danmu_list);
        waitFor(() -> {
            // Each poll advances the main looper by 3 seconds, so work posted with a delay on it
            // gets to run.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Polls overlap, so a reply sent before the comments may still arrive after them.
            return danmu.getAdapter().getCount() == 2 && "在线 12".equals(text(live, R.id.streaming_online))
                    && "评论 2".equals(text(live, R.id.streaming_textnum));
        });

        state = server.readState();
        // Setting anchor 7's checkstatus to "0" is the change the live screen must notice and end
        // on.
        state.getAsJsonObject("anchors").getAsJsonObject("7").addProperty("checkstatus", "0");
        server.writeState(state);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return live.isFinishing();
        });
        // The live screen finishes with result code 666.
        assertEquals(666, shadowOf(live).getResultCode());
        waitFor(() -> "0".equals(room(romid).get("live").getAsString()));
        // After the end, the room is marked not live and its status is set to "2".
        assertEquals("2", room(romid).get("status").getAsString());

        // Results are passed up by hand: set gets 666 and finishes, then main gets set's result
        // code, finishes and drops the stored userid.
        shadowOf(set).receiveResult(streamIntent, 666, null);
        assertTrue(set.isFinishing());
        shadowOf(main).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), null);
        assertTrue(main.isFinishing());
        assertFalse(app().getSharedPreferences("phoneNumber_info", 0).contains("userid"));
    }

    /** The preset buttons pick width, height, frame rate and bitrate from PushSet's tables. */
    @Test
    public void pushSetPresetsGiveTheirTables() {
        PushSetActivity set = Robolectric.buildActivity(PushSetActivity.class,
                new Intent().putExtra("romid", "9")).setup().get();
        // With no preset button pressed, start sends the standard preset: 1280x720 at bitrate 800,
        // landscape, with the romid passed through.
        set.findViewById(R.id.push_set_start_live).performClick();
        Intent standard = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(1280, standard.getIntExtra("res_w", 0));
        assertEquals(720, standard.getIntExtra("res_h", 0));
        assertEquals(800, standard.getIntExtra("bitrate", 0));
        assertTrue(standard.getBooleanExtra("oritation_landscape", false));
        assertEquals("9", standard.getStringExtra("romid"));
        // Button one gives 480x360 at bitrate 600.
        set.findViewById(R.id.push_set_button_one).performClick();
        set.findViewById(R.id.push_set_start_live).performClick();
        Intent high = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(480, high.getIntExtra("res_w", 0));
        assertEquals(360, high.getIntExtra("res_h", 0));
        assertEquals(600, high.getIntExtra("bitrate", 0));
        // Button three gives width 1920 at bitrate 1800 and stores resolution index 2 in BCELive.
        set.findViewById(R.id.push_set_button_three).performClick();
        set.findViewById(R.id.push_set_start_live).performClick();
        Intent best = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(1920, best.getIntExtra("res_w", 0));
        assertEquals(1800, best.getIntExtra("bitrate", 0));
        assertEquals(2, set.getSharedPreferences("BCELive", 0).getInt("resolution", -1));
    }

    /** The typed address, resolution and orientation start the live screen; an empty address does not. */
    @Test
    public void typedAddressStartsStreaming() {
        Activity push = Robolectric.buildActivity(MyPushActivity.class, new Intent().putExtra("romid", "5")).setup().get();
        EditText address = push.findViewById(R.id.et_streamurl);
        // The address field is prefilled with a URL built from the romid, so "5" appears as the
        // path segment /5?.
        assertTrue(address.getText().toString().contains("/5?"));
        address.setText("");
        // An empty address is refused with a toast and starts nothing.
        push.findViewById(R.id.btn_start).performClick();
        assertEquals("注意：推流地址不能为空！！", ShadowToast.getTextOfLatestToast());
        address.setText("rtmp://127.0.0.1/live/abc");
        ((RadioButton) push.findViewById(R.id.radio360p)).setChecked(true);
        ((RadioButton) push.findViewById(R.id.radioPortrait)).setChecked(true);
        // With 360p and portrait checked, start must send 480x360 at bitrate 600, not landscape,
        // and store resolution index 3.
        push.findViewById(R.id.btn_start).performClick();
        // Idling the main looper lets the posted start run before the intent is read.
        ShadowLooper.idleMainLooper();
        Intent streaming = shadowOf(push).getNextStartedActivityForResult().intent;
        assertEquals(StreamingActivity.class.getName(), streaming.getComponent().getClassName());
        assertEquals("rtmp://127.0.0.1/live/abc", streaming.getStringExtra("push_url"));
        assertEquals(480, streaming.getIntExtra("res_w", 0));
        assertEquals(360, streaming.getIntExtra("res_h", 0));
        assertEquals(600, streaming.getIntExtra("bitrate", 0));
        assertFalse(streaming.getBooleanExtra("oritation_landscape", true));
        assertEquals(3, push.getSharedPreferences("BCELive", 0).getInt("resolution", -1));
    }
}
