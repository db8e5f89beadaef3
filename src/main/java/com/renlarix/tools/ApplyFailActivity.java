/*
 * Screen shown when an anchor application fails. It displays the reason passed in the
 * "trialExplain" extra and adds a bottom margin for a virtual navigation bar. It also offers a
 * button that opens ApplyAnchorActivity with request code 100. When that screen returns result
 * 100, after a logout or a successful reapplication, this screen finishes too.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HuaWeiPhone;

public class ApplyFailActivity extends Activity {
    private Intent intent;
    private RelativeLayout apply_fail_root_view;
    TextView apply_fail_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_apply_fail);

        //初始化布局
        apply_fail_tv= (TextView) findViewById(R.id.apply_fail_tv);
        apply_fail_root_view= (RelativeLayout) findViewById(R.id.apply_fail_root_view);
        String trialExplain = getIntent().getStringExtra("trialExplain");
        apply_fail_tv.setText(trialExplain);
        /**
         * 华为手机的虚拟按键
         */
        doHuaWei();
    }

    /**
     * 华为手机的虚拟按键
     */
    private void doHuaWei() {
        int navigationHeight = HuaWeiPhone.getVirtualBarHeigh(this);//获取华为底部虚拟键的高度
        // A nonzero bar height becomes the bottom margin of the root layout. For example, a height
        // of 144 px gives margins (0, 0, 0, 144), so the content stays above the bar; a height of
        // 0 leaves the layout as it is.
        if (navigationHeight!=0){//如果高度不为零说明是华为手机，那就把相对布局的底部加个高度的margin
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, navigationHeight); // left, top, right, bottom
            apply_fail_root_view.setLayoutParams(lp);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_fail_bottom_rela:
                // The Intent is created once, on the first click, and reused on later clicks, and
                // only its target class is set.
                if (intent==null){
                    intent=new Intent();
                }
                intent.setClass(this,ApplyAnchorActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "ApplyFailActivity请求码: " + requestCode + "响应码" + resultCode);
        // Any other result, such as a plain back press from ApplyAnchorActivity, keeps this screen
        // open.
        if (requestCode==100&&resultCode==100) {
            finish();
        }
    }
}
