/*
 * Shows a splash image that fades in over 2.5 seconds while it works out where to send the user.
 * onCreate reads two preference files and sets login from a stored phone number. When a network is
 * present, it also runs a worker that fetches a secret key. The key comes back through the
 * handler, which then posts the user id to the anchor-state endpoint, and that response fills
 * result_back, login, isApplyed, trialState and trialExplain. When the fade ends, message 200 is
 * sent only if a response has arrived, and the handler picks the login, apply, wait, fail or main
 * screen from those fields.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlarix.tools.bean.AnchorState;
import com.renlarix.tools.bean.ConstantBean;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.parse.ParseAnchorState;
import com.renlarix.tools.parse.ParseKey;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.NetWork;
import com.renlarix.tools.utils.Version;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WelcomeActivity extends Activity {
    private AlphaAnimation alpha;
    private ImageView velCome_image;
    private int all_time = 3;
    private SharedPreferences registerShare;//注册
    private SharedPreferences shareLocal;
    private String localNumber = "";//本地手机号
    /**
     * Set first from whether a phone number is stored, then overwritten by the anchor-state
     * response: true for a parsed state, false for the incomplete-data error.
     */
    private boolean login = false;
    /**
     * Stays false unless a response parses as an anchor state; the not-applied error sets it false
     * again.
     */
    private boolean isApplyed = false;//请求返回的是否注册
    private String isRegister = "";//是否是第一次进入
    /**
     * One Intent is reused for every routing target; only its class and, for the fail screen, the
     * trialExplain extra are set before it is started.
     */
    private Intent intent;
    private ExecutorService threadPool;
    /**
     * Set only by the GET_KEY_FROM_WEB message; the worker's local variable of the same name is a
     * separate value.
     */
    private String secret_key = "";
    private String userId = "";
    private RequestParams params;
    /**
     * Empty until a response parses, and read only by the handler's switch when message 200
     * arrives.
     */
    private String trialState = "";
    private String trialExplain = "";
    private String TAG = "TAG";
    /**
     * Created on the main thread, so both messages are handled there. Message GET_KEY_FROM_WEB
     * carries the secret key from the worker thread, and message 200 does the routing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantBean.GET_KEY_FROM_WEB:
                    secret_key = (String) msg.obj;
                    getAnchorState();//请求主播的状态
                    break;
                case 200:
                    if (login) {//存有手机号
                        if (isApplyed) {
                            // Reached only after a response parsed, since that is the one place
                            // isApplyed becomes true; a trialState other than "0", "1" or "2"
                            // matches no case and starts no activity.
                            switch (trialState) {
                                case "0":
                                    //主播申请失败，考察信息不通过
                                    intent.putExtra("trialExplain", trialExplain);
                                    intent.setClass(WelcomeActivity.this, ApplyFailActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case "1":
                                    //审核中
                                    intent.setClass(WelcomeActivity.this, WaitToAdoptActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case "2":
                                    //申请成功
                                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                            }
                        } else {
                            //还没有申请过
                            intent.setClass(WelcomeActivity.this, ApplyAnchorActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // login is false here either because no phone number was stored and no
                        // response parsed, or because the server answered with the incomplete-data
                        // error.
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    }
                    break;
            }
        }
    };

    //判断当前主播的状态
    private String result_back = "";

    /**
     * Posts the stored userid to the anchor-state URL, whose tail is the secret key. params is
     * built only once, so the URL keeps the key from the first call. The three known error bodies
     * are matched by exact string, and any other body is parsed as an anchor state and sets both
     * flags true. Error, cancel and finish do nothing, so result_back stays empty and the fade's
     * end only shows a toast.
     */
    private void getAnchorState() {
        if (null == params) {
            params = new RequestParams(WebBean.PREFIX + WebBean.GET_ANCHOR_STATE + WebBean.LINK_TAG + this.secret_key);
        }

        // The userid comes from the same phoneNumber_info preferences that isLogin opens, so
        // isLogin must run first to set shareLocal.
        params.addBodyParameter("userid", shareLocal.getString("userid", ""));

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                result_back = result;
                // An error_key body leaves login and isApplyed unchanged, but result_back is now
                // non-empty, so routing still happens when the fade ends, based on the
                // stored-phone login.
                if (result.equals("{\"error\":\"error_key\"}")) {
                    //secret_key无效，不改变状态
                } else if (result.equals("{\"error\":\"您还没有申请主播\"}")) {
                    //该userId下没有主播信息（未申请主播）
                    isApplyed = false;//证明没有审核主播
                } else if (result.equals("{\"error\":\"您提交的数据不完整\"}")) {
                    //没有登录
                    login = false;
                } else {
                    login = true;
                    isApplyed = true;
                    AnchorState anchorState = ParseAnchorState.parseAnchorState(result);
                    userId = anchorState.getUserid();
                    //0-不通过，1-审核中，2-通过
                    trialState = anchorState.getCheckstatus();
                    Log.d(TAG, "主播状态: " + trialState);
                    //考察信息失败的说明
                    trialExplain = anchorState.getCheckremark();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.hidden(this);
        setContentView(R.layout.activity_welcome);
        // initSomething must come first, because it creates the thread pool and shareLocal that
        // the network path uses.
        initSomething();
        // -1 is treated as no connection. threadPool(3) matches no case in MyRunnable, so no
        // request is made.
        if (NetWork.GetNetype(this) != -1) {
            doNetWork();
        } else {
            Toast.makeText(WelcomeActivity.this, "当前没有网络,请链接网重试", Toast.LENGTH_SHORT).show();
            threadPool(3);
        }
        // The fade runs for 2500 ms whatever the network does. Its end is the only place routing
        // is triggered, so a response that arrives after it starts nothing.
        alpha = new AlphaAnimation(0f, 1f);
        //透明度渐渐增大
        alpha.setDuration(2500);
        velCome_image.setAnimation(alpha);
        //是否停在动画结束时的状态
        alpha.setFillAfter(false);
        //设置动画的监听
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //主播状态没有返回时，直接提示
                if (result_back == null || (result_back != null && result_back.length() <= 0)) {
                    Toast.makeText(WelcomeActivity.this, "当前网络状态不好,请重试", Toast.LENGTH_SHORT).show();
                } else {
                    // If the network drops between the response and the end of the fade, message
                    // 200 is skipped and no toast is shown.
                    if (NetWork.GetNetype(WelcomeActivity.this) != -1) {
                        handler.sendEmptyMessage(200);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //获得系统版本和手机登录状态
    private void initSomething() {
        velCome_image = (ImageView) findViewById(R.id.velCome_image);
        initShare();
        saveVersion();
        isLogin();
    }

    private void doNetWork() {
        //获取加密信息
        threadPool(1);
    }

    /**
     * The blocking key request runs off the main thread. Message GET_KEY_FROM_WEB is posted only
     * for a non-empty key. Otherwise result_back stays empty.
     */
    private class MyRunnable implements Runnable {
        private int i;

        MyRunnable(int i) {
            this.i = i;
        }

        @Override
        public void run() {
            switch (i) {
                case 1:
                    // The body is fetched on a pool thread and the key is parsed from it there;
                    // only the parsed key crosses to the main thread.
                    String back = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                    String secret_key = ParseKey.parseSecretKey(back);
                    if (secret_key != null && secret_key.length() > 0) {
                        //拿到secret_key后再请求主播状态
                        Message message = Message.obtain();
                        message.obj = secret_key;
                        message.what = ConstantBean.GET_KEY_FROM_WEB;
                        handler.sendMessage(message);
                    }
                    break;
                case 2:
                    break;
            }
        }
    }

    public void threadPool(int i) {
        threadPool.execute(new MyRunnable(i));
    }

    private void initShare() {
        registerShare = getSharedPreferences("register_ok", MODE_PRIVATE);
        isRegister = registerShare.getString("isRegister", "");
        intent = new Intent();
        // A cached pool starts a new thread when none is idle; threadPool() depends on this field
        // being set before its first call.
        threadPool = Executors.newCachedThreadPool();
    }


    //保存应用当前版本
    private void saveVersion() {
        // Stores the fixed version value on every launch, before any network work starts.
        Version.saveLocalVersion(WelcomeActivity.this, 11.005f);
    }

    //判断是否登录
    private void isLogin() {
        shareLocal = getSharedPreferences("phoneNumber_info", MODE_PRIVATE);
        localNumber = shareLocal.getString("userphone", "");
        // A null or empty stored number counts as logged out, and any non-empty string counts as
        // logged in until the server response says otherwise.
        if (localNumber != null && localNumber.length() > 0) {
            login = true;
        } else {
            login = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending GET_KEY_FROM_WEB or 200 so nothing is requested or started after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
