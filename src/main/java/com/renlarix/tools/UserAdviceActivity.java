/*
 * Sends user feedback. onCreate reads the request key from SecretKey, the phone number from the
 * "phoneNumber_info" preferences and the app's version, and postAdvice posts these with the typed
 * text when the post button is clicked. A reply whose "success" value is "success" clears the box
 * and closes the screen; any other reply, or one that fails to parse, shows a failure toast.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.MySingle;
import com.renlarix.tools.utils.SecretKey;
import com.renlarix.tools.utils.Version;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserAdviceActivity extends Activity implements View.OnClickListener {
    private TextView user_advice_back;
    private RelativeLayout ad_back_rela;
    private String user_phone = "", edit_text = "";
    private String secret_key = "";
    private Button post_button;
    private EditText user_advice_et;

    /**
     * Read once in onCreate and sent as the "v" field, converted with version + "" so a value such
     * as 1.2 becomes "1.2".
     */
    private float version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_user_advice);

        secret_key = SecretKey.getSecretKey(this);

        // The phone defaults to an empty string when none is stored, and feedback is then still
        // sent with an empty "p".
        SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", MODE_APPEND);
        user_phone = phoneNumber_info.getString("userphone", "");

        version = Version.getLocalVersion(this);

        initView();
    }


    private void initView() {
        user_advice_back = (TextView) findViewById(R.id.user_advice_back);
        ad_back_rela = (RelativeLayout) findViewById(R.id.ad_back_rela);
        post_button = (Button) findViewById(R.id.post_button);
        user_advice_et = (EditText) findViewById(R.id.user_advice_et);

        user_advice_back.setTypeface(MySingle.getIconfont(this));
        ad_back_rela.setOnClickListener(this);
        post_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_back_rela:
                finish();
                break;
            case R.id.post_button:
                postAdvice();
                break;
            default:

                break;
        }
    }

    /**
     * 提交意见
     */
    private void postAdvice() {
        edit_text = user_advice_et.getText().toString();
        // Only non-empty text is posted; text made only of spaces still passes this check, while
        // an empty box just shows the empty-feedback toast.
        if (edit_text != null && edit_text.length() > 0) {
            RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.USER_FEEDBACK + WebBean.LINK_TAG + secret_key);

            params.addBodyParameter("p", user_phone);
            params.addBodyParameter("c", edit_text);
            params.addBodyParameter("v", version + "");

            Log.d("TAG", "onClick: " + user_phone + "$$$" + user_advice_et.getText().toString() + "$$$" + version);

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("TAG", "onSuccess: " + result);
                    try {
                        JSONObject json1 = new JSONObject(result);
                        String success = json1.getString("success");
                        Log.d("TAG", "onSuccess: " + success);

                        if (success.equals("success")) {
                            Toast.makeText(UserAdviceActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                            user_advice_et.setText("");
                            finish();
                        } else {
                            Toast.makeText(UserAdviceActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(UserAdviceActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                    }
                }

                // Network errors and cancellation show no message and leave the typed text in
                // place.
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

        } else {
            Toast.makeText(UserAdviceActivity.this, "反馈为空", Toast.LENGTH_SHORT).show();
        }
    }

}
