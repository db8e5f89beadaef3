/*
 * Screen with two exits: one simply closes it, the other logs out by clearing three stored
 * preference files and opening LoginActivity. On creation it applies HiddenTopBar's immersive bar
 * and, when HuaWeiPhone reports a virtual navigation bar, lifts the root layout above it.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HuaWeiPhone;

public class WaitToAdoptActivity extends Activity implements View.OnClickListener {
    private Button wait_adopt_back_desktop;
    private Button wait_adopt_back_login_bt;
    private RelativeLayout wait_adopt_root_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiddenTopBar.ImmerseBar(WaitToAdoptActivity.this);
        setContentView(R.layout.activity_wait_to_adopt);

        // initView must run before doHuaWei, which sets layout params on the root view that
        // initView looks up.
        initView();

        doHuaWei();
    }


    /**
     * 对华为手机做适配
     */
    private void doHuaWei() {
        // A non-zero height means a virtual bar is present; the root view then gets a bottom
        // margin of that height so its content is not covered, while zero leaves the layout as
        // inflated.
        int barHeigh = HuaWeiPhone.getVirtualBarHeigh(WaitToAdoptActivity.this);
        if (barHeigh != 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, barHeigh);
            wait_adopt_root_view.setLayoutParams(layoutParams);
        }
    }


    /**
     * 初始化控件
     */
    private void initView() {
        wait_adopt_root_view = (RelativeLayout) findViewById(R.id.wait_adopt_root_view);

        wait_adopt_back_desktop = (Button) findViewById(R.id.wait_adopt_back_desktop);
        wait_adopt_back_login_bt = (Button) findViewById(R.id.wait_adopt_back_login_bt);

        wait_adopt_back_desktop.setOnClickListener(this);
        wait_adopt_back_login_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wait_adopt_back_desktop:
                finish();
                break;
            case R.id.wait_adopt_back_login_bt:
                SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", MODE_APPEND);
                SharedPreferences imageHeaderUrl = getSharedPreferences("imageHeaderUrl", MODE_APPEND);
                SharedPreferences imageRomeUrl = getSharedPreferences("imageRomeUrl", MODE_APPEND);

                // commit writes each cleared file synchronously, so the login screen started next
                // finds none of the three files' values.
                phoneNumber_info.edit().clear().commit();
                imageHeaderUrl.edit().clear().commit();
                imageRomeUrl.edit().clear().commit();
                Toast.makeText(WaitToAdoptActivity.this, "您已退出", Toast.LENGTH_SHORT).show();

                startActivity(new Intent(WaitToAdoptActivity.this, LoginActivity.class));
                // Finishing after starting the login screen removes this screen from the back
                // stack.
                finish();
                break;
        }
    }

}
