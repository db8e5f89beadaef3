/*
 * Runs one live session. onCreate reads the push address, user id, room id, orientation and video
 * sizes from the intent, then asks the server to open the room. It starts recorder on the preview
 * surface and begins a poll. Each poll posts the room and user to the danmu endpoint, and the
 * parsed reply fills the like, comment and online counts and the message list. The close button,
 * back, a failed status check and onDestroy all go through endLive. Its ended flag lets it stop
 * the poll and recorder, request the room's closing and finish only once.
 */
package com.renlarix.tools.push;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.recorder.b.b.f;
import com.renlarix.tools.R;
import com.renlarix.tools.bean.DanmuBean;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.parse.ParseDanmu;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.HiddenTopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 直播界面：打开房间，相机预览并推流，定时拉取点赞、评论数、在线人数和弹幕；结束时关闭房间。
 * 主播状态不再是审核通过（"2"）时结束直播，并以 666 返回（退出登录）。
 */
public class StreamingActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "StreamingActivity";
    /** 弹幕轮询间隔 */
    private static final int DANMU_INTERVAL = 3000;

    private String pushUrl;
    private String userId;
    private String roomId;
    private f recorder;
    /**
     * Set when endLive first runs. It blocks a second end, and it makes showDanmu drop poll
     * replies that arrive afterwards.
     */
    private boolean ended = false;

    private TextView streaming_zan;
    private TextView streaming_textnum;
    private TextView streaming_online;
    /**
     * The adapter keeps a reference to this list, so showDanmu changes it in place with clear and
     * addAll instead of assigning a new list.
     */
    private final List<String> danmuList = new ArrayList<>();
    private ArrayAdapter<String> danmuAdapter;

    /**
     * Created while the activity is constructed on the main thread, so pollDanmu runs there too.
     */
    private final Handler handler = new Handler();
    /**
     * Reschedules itself after each request. Polls therefore start DANMU_INTERVAL (3000 ms) apart
     * whether or not the previous reply has come back.
     */
    private final Runnable pollDanmu = new Runnable() {
        @Override
        public void run() {
            request(WebBean.LIVE_DANMU_GET);
            handler.postDelayed(this, DANMU_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pushUrl = intent.getStringExtra("push_url");
        userId = intent.getStringExtra("userid");
        roomId = intent.getStringExtra("romid");
        // With no orientation extra the screen is locked to landscape.
        setRequestedOrientation(intent.getBooleanExtra("oritation_landscape", true)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_streaming);
        streaming_zan = (TextView) findViewById(R.id.streaming_zan);
        streaming_textnum = (TextView) findViewById(R.id.streaming_textnum);
        streaming_online = (TextView) findViewById(R.id.streaming_online);
        danmuAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, danmuList);
        ((ListView) findViewById(R.id.streaming_danmu_list)).setAdapter(danmuAdapter);
        findViewById(R.id.streaming_close).setOnClickListener(this);

        Log.d(TAG, "push " + pushUrl + " " + intent.getIntExtra("res_w", 0) + "x" + intent.getIntExtra("res_h", 0)
                + " " + intent.getIntExtra("frame_rate", 0) + "fps " + intent.getIntExtra("bitrate", 0) + "kbps");
        // The open request is asynchronous; recorder starts straight away without waiting for its
        // reply.
        request(WebBean.LIVE_PUSH_OPEN_ROOM);
        // Missing size extras fall back to 1280 x 720 here, while the log line above prints 0 for
        // them.
        recorder = new f(pushUrl, intent.getIntExtra("res_w", 1280), intent.getIntExtra("res_h", 720));
        recorder.start(((SurfaceView) findViewById(R.id.streaming_preview)).getHolder());
        // post rather than postDelayed, so the first poll runs on the next pass of the message
        // loop.
        handler.post(pollDanmu);
    }

    /** 直播间请求：打开、关闭房间，或获取弹幕和计数 */
    private void request(final String path) {
        // Every request sends the same two POST body fields, romid and userid; only the path
        // differs.
        RequestParams params = new RequestParams(HttpUtils.getWebUrl(path, this));
        params.addBodyParameter("romid", roomId);
        params.addBodyParameter("userid", userId);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, path + ": " + result);
                // Only the danmu reply is parsed. Open and close replies are just logged, and
                // errors and cancellations are ignored.
                if (path.equals(WebBean.LIVE_DANMU_GET)) {
                    showDanmu(ParseDanmu.getDanmuContent(result));
                }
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

    private void showDanmu(DanmuBean bean) {
        // The ended check stops a reply that was in flight when endLive ran from updating views or
        // calling endLive again.
        if (bean == null || ended) {
            return;
        }
        streaming_zan.setText("点赞 " + bean.getZan());
        streaming_textnum.setText("评论 " + bean.getTextnum());
        streaming_online.setText("在线 " + bean.getOnline());
        // A reply without a list leaves the previous messages on screen while the counts still
        // update.
        if (bean.getList() != null) {
            danmuList.clear();
            danmuList.addAll(bean.getList());
            danmuAdapter.notifyDataSetChanged();
        }
        // Written as "2".equals(...) so that a null status does not throw; a missing status also
        // ends the live.
        if (!"2".equals(bean.getUserstatus())) {
            // The anchor is no longer approved: end the live and log out.
            endLive(666);
        }
    }

    /** 结束直播：停止推流和轮询，关闭直播间 */
    private void endLive(int resultCode) {
        // onDestroy calls this again after the close button or back, and returns here.
        // RESULT_CANCELED therefore never replaces the code set by the first call.
        if (ended) {
            return;
        }
        ended = true;
        // Removing the callback stops future polls; replies already in flight are caught by the
        // ended check in showDanmu.
        handler.removeCallbacks(pollDanmu);
        recorder.stop();
        request(WebBean.LIVE_PUSH_CLOSE_ROOM);
        setResult(resultCode);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.streaming_close) {
            endLive(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        endLive(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        // Reached with ended still false only when the activity is destroyed without a prior
        // close, back or status end; the result is then RESULT_CANCELED.
        endLive(RESULT_CANCELED);
        super.onDestroy();
    }
}
