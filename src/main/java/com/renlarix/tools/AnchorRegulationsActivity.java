/*
 * Full-screen page that shows a remote regulations web page inside a WebView. onCreate binds the
 * views, loads the page and sets its options, and it keeps every link click inside the same view.
 * The hardware back key steps back through the WebView history before it leaves the screen.
 * onDestroy takes the WebView apart once the activity closes.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.MySingle;

public class AnchorRegulationsActivity extends Activity implements View.OnClickListener {
    private WebView anchor_regulation_webView;
    private RelativeLayout anchor_regulation_back_rela;
    private TextView anchor_regulation_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_anchor_regulations);
        initView();
        // 加载需要显示的网页
        anchor_regulation_webView.loadUrl("http://content.example/api/html/tiaoli.html");
        // These settings are applied after loadUrl has already started the load.
        anchor_regulation_webView.getSettings().setDomStorageEnabled(true);
        // 设置支持Javascript
        anchor_regulation_webView.getSettings().setJavaScriptEnabled(true);
        anchor_regulation_webView.getSettings().setAppCacheEnabled(true);
// 设置缓存模式
        anchor_regulation_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置WebViewClient
        anchor_regulation_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each clicked link in this same WebView and returns true, so links never
                // open in an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initView() {
        anchor_regulation_webView = (WebView) findViewById(R.id.anchor_regulation_webView);
        anchor_regulation_back_rela = (RelativeLayout) findViewById(R.id.anchor_regulation_back_rela);
        anchor_regulation_back = (TextView) findViewById(R.id.anchor_regulation_back);
        //设置返回图标
        anchor_regulation_back.setTypeface(MySingle.getIconfont(this));
        anchor_regulation_back_rela.setOnClickListener(this);
    }

    //监听物理按钮是否点击
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean re;
        // Back goes to the previous page while the WebView has history; once history is empty, the
        // default handling runs, which normally closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && anchor_regulation_webView.canGoBack()) {
            anchor_regulation_webView.goBack();// 返回前一个页面
            re = true;
        } else {
            re = super.onKeyDown(keyCode, event);
        }
        return re;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both clients and turns off JavaScript first, so no callbacks reach this
        // activity during teardown; clearCache(true) also removes disk cache files. destroy comes
        // last because the WebView must not be used after it.
        anchor_regulation_webView.setWebChromeClient(null);
        anchor_regulation_webView.setWebViewClient(null);
        anchor_regulation_webView.getSettings().setJavaScriptEnabled(false);
        anchor_regulation_webView.clearCache(true);
        anchor_regulation_webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back row has the only listener set here, so it is the only case.
            case R.id.anchor_regulation_back_rela:
                finish();
                break;
        }
    }
}
