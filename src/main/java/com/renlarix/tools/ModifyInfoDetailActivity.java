/*
 * Edits one text value for the calling screen and returns it as a result. The caller's intent
 * supplies the starting text as "data" and a tag that chooses the title and hint. On save, the
 * edited text is put under "back" on that same intent and returned with result code 500.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlarix.tools.utils.HiddenTopBar;

public class ModifyInfoDetailActivity extends Activity implements View.OnClickListener {

    private TextView change_info_detail_save, back;

    private TextView content_show;
    private TextView info_title;

    private EditText editText;

    private Intent intent;
    private String TAG = "TAG";

    String  tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiddenTopBar.ImmerseBar(this);

        setContentView(R.layout.activity_modify_info_detail);

        initView();

        dealIntent();
    }

    private void initView() {
        change_info_detail_save = (TextView) findViewById(R.id.change_info_detail_save);
        back = (TextView) findViewById(R.id.change_info_detail_back);
        content_show = (TextView) findViewById(R.id.content_show);
        info_title = (TextView) findViewById(R.id.info_title);
        editText = (EditText) findViewById(R.id.change_editText);
        // Only the save view gets this listener here; the back icon just receives the icon font.
        change_info_detail_save.setOnClickListener(this);
        Typeface iconfont = Typeface.createFromAsset(this.getAssets(), "iconfont.ttf");
        back.setTypeface(iconfont);
    }

    private void dealIntent() {
        intent = getIntent();

        String data = intent.getStringExtra("data");
        tag = intent.getStringExtra("tag");

        editText.setText(data);
        // Places the cursor after the existing text.
        editText.setSelection(data.length());

        Log.d("TAG", "修改信息的标志 "+tag);

        // Tag "1" titles a nickname, "4" a signature, and "5" and "6" a theme name with different
        // hints; any other tag leaves the layout's title.
        switch (tag){
            case "1":
                info_title.setText("昵称");
                break;
            case "4":
                info_title.setText("个性签名");
                content_show.setText("留下点什么吧");
                break;
            case "5":
                info_title.setText("主题名称");
                content_show.setText("");
                content_show.setHint("输入主题名称");
                break;
            case "6":
                info_title.setText("主题名称");
                content_show.setText("");
                content_show.setHint("修改主题名称");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_info_detail_back_rela:
                ModifyInfoDetailActivity.this.finish();
                break;
            case R.id.change_info_detail_save:
                // 保存并作为结果传回上一界面
                switch (tag) {
                    case "1":
                        intent.putExtra("tag", "1");
                        break;
                    case "4":
                        intent.putExtra("tag", "4");
                        break;
                }
                Log.d(TAG, "内容" + editText.getText().toString());
                intent.putExtra("back", editText.getText().toString());
                // Result code 500 goes back with the edited text under "back", and this screen
                // closes.
                setResult(500, intent);
                ModifyInfoDetailActivity.this.finish();
                break;
        }
    }
}
