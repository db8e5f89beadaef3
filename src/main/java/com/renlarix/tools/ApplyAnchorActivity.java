/*
 * Screen where a user can apply to become an anchor or log out. Apply opens AnchorApplyActivity
 * with request code 100. Logout wipes the stored login preferences and returns to LoginActivity.
 * On either success path this screen finishes with result code 100, so a caller waiting on code
 * 100 can also close.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renlarix.tools.utils.HiddenTopBar;

public class ApplyAnchorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_apply_anchor_activty);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_anchor_apply_bt:
                // The result comes back in onActivityResult under request code 100.
                startActivityForResult(new Intent(this, AnchorApplyActivity.class), 100);
                break;
            case R.id.apply_anchor_back_login_bt:
                // Logout clears three preference files; commit writes each one synchronously
                // before the screen switches.
                SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", MODE_MULTI_PROCESS);
                SharedPreferences imageHeaderUrl = getSharedPreferences("imageHeaderUrl", MODE_MULTI_PROCESS);
                SharedPreferences imageRomeUrl = getSharedPreferences("imageRomeUrl", MODE_MULTI_PROCESS);
                phoneNumber_info.edit().clear().commit();
                imageHeaderUrl.edit().clear().commit();
                imageRomeUrl.edit().clear().commit();
                //回到登录界面
                Toast.makeText(this, "您已退出", Toast.LENGTH_SHORT).show();
                // Result 100 makes a caller such as ApplyFailActivity finish as well, so the user
                // does not return to a stale screen after logout.
                setResult(100);
                finish();
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "ApplyAnchorActivity请求码: " + requestCode + "响应码" + resultCode);
//        requestCode==100  resultCode==100   表示申请成功
        if (requestCode == 100 && resultCode == 100) {
            // Passes the successful result on to this screen's own caller, so the chain of screens
            // closes together.
            setResult(100);
            finish();
        }
    }
}
