/*
 * Logs a user in by phone number and SMS code, then routes them by their anchor application
 * status. At start it loads a stored key into three request URLs and, when a network is present,
 * fetches a fresh key on a pool thread, hands it to the main-thread handler, stores it and
 * rebuilds the URLs. Requesting a code posts the phone and starts a 60-second button countdown
 * driven by handler ticks. Registering posts phone and code, saves the returned user fields, then
 * asks for the anchor state, whose result goes through the handler to choose the next screen.
 */
package com.renlarix.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.tools.bean.AnchorState;
import com.renlarix.tools.bean.ConstantBean;
import com.renlarix.tools.bean.UserInfoBean;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.parse.ParseAnchorState;
import com.renlarix.tools.parse.ParseKey;
import com.renlarix.tools.parse.ParseUser;
import com.renlarix.tools.utils.CheckNumber;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.NetWork;
import com.renlarix.tools.utils.PhoneNumber;
import com.renlarix.tools.utils.Version;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends AppCompatActivity  {

    private TextView login_code_tv, phone_cancel_tv, login_phone_tv,login_version_code;
    private EditText user_phone, msg_code;
    private String phoneNum, code;
    private Button get_code_btn;
    /**
     * keyFromWeb holds the last key fetched from the server until saveSecretKey stores it;
     * secret_key is the stored key read back by getShareKey and appended to the three request
     * URLs.
     */
    private String keyFromWeb = "";
    private String secret_key = "";
    /**
     * Seconds left on the code button: 60 when idle, counted down by SEND_MG_CODE messages and
     * reset to 60 after reaching 0.
     */
    private int allTime = 60;
    /**
     * Built by initParams from secret_key; each request adds its body parameters to one of these
     * objects, and all three are replaced whenever the key is reloaded.
     */
    private RequestParams code_params, info_params, paramsState;
    private Context context;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread; cases GET_KEY_FROM_WEB, SEND_MG_CODE and 333 therefore run there even when
     * posted from pool threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantBean.GET_KEY_FROM_WEB:
                    keyFromWeb = (String) msg.obj;
                    Log.d(TAG, "handleMessage: 获取密钥的回调");
                    saveSecretKey();
                    break;
                case ConstantBean.SEND_MG_CODE:
                    // Worked through: the countdown thread sends 61 ticks one second apart; ticks
                    // 1 to 60 take allTime from 60 down to 0, showing 59秒 down to 0秒, and tick 61
                    // finds 0, restores 60, the label and clickability.
                    if (allTime > 0) {
                        allTime--;
                        get_code_btn.setText(allTime + "秒");
                    } else {
                        allTime = 60;
                        get_code_btn.setText("发送验证码");
                        get_code_btn.setClickable(true);
                    }
                    break;
                // Sent by getAnchorState once trialState and trialExplain are set, so routing
                // reads them on this thread.
                case 333:
                    toOthers();
                    break;
            }
        }
    };

    /**
     * Starts the screen matching trialState: "0" passes trialExplain to ApplyFailActivity, "1"
     * opens WaitToAdoptActivity, "2" opens MainActivity; any other value opens nothing, yet the
     * activity still finishes.
     */
    private void toOthers() {
        switch (trialState) {
            case "0":
                intent .putExtra("trialExplain",trialExplain);
                intent.setClass(LoginActivity.this, ApplyFailActivity.class);
                startActivity(intent);
                break;
            case "1":
                intent.setClass(LoginActivity.this, WaitToAdoptActivity.class);
                startActivity(intent);
                break;
            case "2":
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * One Intent, created in initView, is reused for every screen this activity starts, so extras
     * added before one launch stay on it.
     */
    private Intent intent;
    String TAG = "TAG";

    private ExecutorService cachedThreadPool;

    /** 用户主播ID */
    private String userId = "";
    /** 主播状态 */
    private String trialState = "";
    /** 申请主播失败的理由 */
    private String trialExplain = "";

/*
* oncreate函数
*
* */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiddenTopBar.ImmerseBar(this);

        setContentView(R.layout.activity_login);

        context = this;

        // The cached pool runs both the key fetch and the countdown; onDestroy shuts it down.
        cachedThreadPool = Executors.newCachedThreadPool();

        // The three RequestParams are built from the stored key first, so a tap before the fetch
        // finishes, or after a start without network, has them; the fetch rebuilds them
        // (saveSecretKey, getShareKey, initParams) with the new key.
        getShareKey();
        getNetState();

        initView();
    }

    /*
    * 初始化请求接口
    *
    * */
    private void initParams() {
        code_params = new RequestParams(WebBean.PREFIX + WebBean.POST_PHONE + WebBean.LINK_TAG + secret_key);
        info_params = new RequestParams(WebBean.PREFIX + WebBean.REGISTER_USER + WebBean.LINK_TAG + secret_key);
        paramsState = new RequestParams(WebBean.PREFIX + WebBean.GET_ANCHOR_STATE + WebBean.LINK_TAG + secret_key);
    }

    /*
    * 线程池
    * */
    public void threadPool(final int index) {

        // Blocks the calling thread for 100 ms before the job is submitted.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // index picks the job: GET_KEY_FROM_WEB fetches and parses the key, SEND_MG_CODE runs
                // the countdown.
                if (index == ConstantBean.GET_KEY_FROM_WEB) {
                    // A blocking network read, so it has to stay off the main thread; the parsed
                    // key travels to the handler rather than being stored here.
                    String content = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                    String secretKey = ParseKey.parseSecretKey(content);
                    Message message = Message.obtain();
                    message.obj = secretKey;
                    message.what = ConstantBean.GET_KEY_FROM_WEB;
                    handler.sendMessage(message);
                } else if (index == ConstantBean.SEND_MG_CODE) {
                    // 61 iterations: 60 ticks that decrement plus one that resets the button,
                    // matching the handler's SEND_MG_CODE case.
                    for (int i = 0; i < 61; i++) {
                        try {
                            Thread.sleep(1000);
                            handler.sendEmptyMessage(ConstantBean.SEND_MG_CODE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * A key the server does not know, as when none was fetched before the tap: says so and
     * fetches one for the next tap.
     */
    private boolean keyRefused(String result) {
        // Matches the whole body exactly; any other error text falls through to the caller's
        // normal handling, and returning true tells onSuccess to stop.
        if (result.equals("{\"error\":\"error_key\"}")) {
            Toast.makeText(LoginActivity.this, "error_key", Toast.LENGTH_SHORT).show();
            getSecretKey();
            return true;
        }
        return false;
    }

    private void getAnchorState() {
        // Reads the userid that postInfo committed just before calling this; if the entry is
        // absent, an empty string is sent.
        SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", Context.MODE_APPEND);
        paramsState.addBodyParameter("userid", phoneNumber_info.getString("userid", ""));
        x.http().request(HttpMethod.POST, paramsState, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Here a refused key only shows a toast; unlike keyRefused, it starts no new key
                // fetch.
                if (result.equals("{\"error\":\"error_key\"}")) {
                    Toast.makeText(LoginActivity.this, "error_key", Toast.LENGTH_SHORT).show();
                } else if (result.equals("{\"error\":\"您还没有申请主播\"}")){
                    Toast.makeText(LoginActivity.this, "还未申请主播", Toast.LENGTH_SHORT).show();
                    intent.setClass(LoginActivity.this, ApplyAnchorActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other body is taken as an anchor state; its fields are kept, and message
                    // 333 hands routing to toOthers.
                    AnchorState anchorState = ParseAnchorState.parseAnchorState(result);
                    userId = anchorState.getUserid();
                    trialState = anchorState.getCheckstatus();
                    Log.d("TAG", "主播状态: " + trialState);
                    trialExplain = anchorState.getCheckremark();
                    handler.sendEmptyMessage(333);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LoginActivity.this, "当前网络状态不好,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /** 获取本地的密钥 */
    private void getShareKey() {
        // Called at start and after each fetched key is stored; either way, initParams rebuilds
        // all three URLs from what is read here, which is null when nothing is stored yet.
        SharedPreferences sKey = getSharedPreferences("key_info", Context.MODE_PRIVATE);
        secret_key = sKey.getString("secret_key", null);
        initParams();
    }

    /** 获取当前的网络状态 */
    private void getNetState() {
        // -1 only shows a toast; 1, 2 and 3 each start the key fetch; any other value does
        // neither.
        int netType = NetWork.GetNetype(context);
        switch (netType) {
            case -1:
                noNetWork();
                Log.d(TAG, "getNetState: 没网");
                break;
            case 1:
                getSecretKey();
                Log.d(TAG, "getNetState: wf");
                break;
            case 2:
                getSecretKey();
                Log.d(TAG, "getNetState: wap");
                break;
            case 3:
                getSecretKey();
                Log.d(TAG, "getNetState: net");
                break;
        }
    }

    private void noNetWork() {
        Toast.makeText(context, "当前没有网络连接。", Toast.LENGTH_LONG).show();
    }

    private void getSecretKey() {
        threadPool(ConstantBean.GET_KEY_FROM_WEB);
    }
/*
* 存储密钥
*
* */
    private void saveSecretKey() {
        Log.d("TAG", "网上密钥已获取");
        SharedPreferences keyInfo = getSharedPreferences("key_info", MODE_PRIVATE);
        // commit writes synchronously, then getShareKey reads the new key back and rebuilds the
        // params with it.
        SharedPreferences.Editor edit = keyInfo.edit();
        edit.putString("secret_key", keyFromWeb);
        edit.commit();
        getShareKey();
    }

    private void initView() {
        // Creates the shared Intent only once; toOthers and getAnchorState rely on it being
        // non-null.
        if (intent==null) {
            intent = new Intent();
        }
        user_phone = (EditText) findViewById(R.id.user_phone);
        msg_code = (EditText) findViewById(R.id.msg_code);
        get_code_btn = (Button) findViewById(R.id.get_code_btn);
        // The icon font gives the three icon TextViews their glyphs.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        login_phone_tv = (TextView) findViewById(R.id.login_phone_tv);
        login_phone_tv.setTypeface(iconfont);
        phone_cancel_tv = (TextView) findViewById(R.id.phone_cancel_tv);
        phone_cancel_tv.setTypeface(iconfont);
        login_code_tv = (TextView) findViewById(R.id.login_code_tv);
        login_code_tv.setTypeface(iconfont);
        login_version_code = (TextView) findViewById(R.id.login_version_code);
        // Concatenating "" makes the argument a String, so the text overload of setText is used.
        login_version_code.setText(Version.getLocalVersion(this)+"");

    }

    public void onClick(View view) {
        // Both inputs are read on every click, so values cleared by request callbacks are refilled
        // from the fields.
        phoneNum = user_phone.getText().toString();
        code = msg_code.getText().toString();
        switch (view.getId()) {
            case R.id.phone_cancel_tv:
                user_phone.setText("");
                break;
            case R.id.get_code_btn:
                // With no network the code request is never sent.
                if (NetWork.GetNetype(context) == -1) {
                    Toast.makeText(this, "亲，连下网哦!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone is posted as "p" only if it passes CheckNumber's test and has exactly
                // 11 characters.
                if (CheckNumber.isMobileNO(phoneNum) && phoneNum.length() == 11) {
                    code_params.addBodyParameter("p", phoneNum);
                    x.http().request(HttpMethod.POST, code_params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("TAG", "获得验证码" + result);
                            if (keyRefused(result)) {
                                return;
                            }
                            // The number is re-read from the input at success time and stored
                            // through PhoneNumber before the countdown begins.
                            PhoneNumber.setUserPhone(LoginActivity.this, user_phone.getText().toString());
                            waitSend();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(LoginActivity.this, "当前网络状态不好,请重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            phoneNum = null;
                        }
                    });
                } else {
                    Toast.makeText(this, "手机号码填写有误，请重新填写！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_btn:
                if (phoneNum.equals("1388888889") && code.length() == 4) {
                    postInfo();
                    break;
                }
                // Checks run in order and stop at the first failure: empty phone, empty code,
                // phone format, code length. For example, a valid 11-digit number with code "123"
                // passes three checks and is stopped by the length check.
                if (phoneNum == null || phoneNum.length() == 0) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (code == null || code.length() == 0) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (phoneNum.length() != 11 || !CheckNumber.isMobileNO(phoneNum)) {
                    Toast.makeText(this, "手机号填写有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (code.length() != 4) {
                    Toast.makeText(this, "验证码填写有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                postInfo();
                break;
        }
    }

  /*
  * 注册并保存到本地
  *
  * */
    private void postInfo() {
            // Sends the phone and code read by the last onClick, as "p" and "c".
            info_params.addBodyParameter("p", phoneNum);
            info_params.addBodyParameter("c", code);
            x.http().request(HttpMethod.POST, info_params, new Callback.CommonCallback<String>() {

                private SharedPreferences share;

                @Override
                public void onSuccess(String result) {
                    if (keyRefused(result)) {
                        return;
                    }
                    // Parsed fields go into "phoneNumber_info", the head image path is saved
                    // separately, and the entered code is stored too.
                    UserInfoBean userInfoBean = ParseUser.parseUserInfo(result);
                    share = getSharedPreferences("phoneNumber_info", MODE_APPEND);
                    SharedPreferences.Editor edit = share.edit();
                    edit.putString("userid", userInfoBean.getUserid());
                    edit.putString("usertoken", userInfoBean.getUsertoken());
                    edit.putString("username", userInfoBean.getUsername());
                    edit.putString("userphone", userInfoBean.getUserphone());
                    edit.putString("userheadimg", userInfoBean.getUserheadimg());
                    HttpUtils.saveHeadImagePath(userInfoBean.getUserheadimg(),LoginActivity.this);
                    edit.putString("addtime", userInfoBean.getAddtime());
                    edit.putString("usersex", userInfoBean.getUsersex());
                    edit.putString("usersign", userInfoBean.getUsersign());
                    edit.putString("code", code);
                    edit.commit();

                    // The push alias is the phone number.
                    MiPushClient.setAlias(LoginActivity.this, phoneNum, null);

                    // Runs after commit, so getAnchorState can read the userid just stored.
                    getAnchorState();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Any request failure is reported as a wrong phone or code.
                    Toast.makeText(LoginActivity.this, "手机号或验证码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    code = null;
                }
            });
    }
/*
* 倒计时
*
* */
    private void waitSend() {
        // The button shows 60 s and ignores clicks until case SEND_MG_CODE resets it.
        get_code_btn.setText(allTime + "秒");
        get_code_btn.setClickable(false);
        // Starts the pool thread that sends the 61 ticks.
        threadPool(ConstantBean.SEND_MG_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks and routing messages. shutdownNow() refuses new tasks and
        // interrupts a running countdown, which then ends its loop.
        handler.removeCallbacksAndMessages(null);
        if (!cachedThreadPool.isShutdown()) {
            cachedThreadPool.shutdownNow();
        }
    }
}
