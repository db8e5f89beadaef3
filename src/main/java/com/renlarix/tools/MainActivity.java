/*
 * Drives the main screen after login. It fetches an access key from the server, loads the user's
 * profile using the stored phone and token, and then loads the appointment list a page at a time.
 * A side menu shows the profile and lets the user edit the name, signature and head image, or log
 * out; the app version is also compared with the server's to offer a download and install.
 * Blocking work runs on a pool or plain threads and hands results to `handler` on the main thread.
 * The key, the `num` paging offset, the `refresh` flag and `list` are shared by all these steps,
 * and their order matters: key, then profile, then list, then the version check.
 */
package com.renlarix.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.tools.adapter.AppointAdapter;
import com.renlarix.tools.bean.Appoint_bean;
import com.renlarix.tools.bean.ConstantBean;
import com.renlarix.tools.bean.UserInfoBean;
import com.renlarix.tools.bean.WebBean;
import com.renlarix.tools.old.AddAppointActivity;
import com.renlarix.tools.parse.ParseAppoint;
import com.renlarix.tools.parse.ParseKey;
import com.renlarix.tools.parse.ParseUser;
import com.renlarix.tools.push.PushSetActivity;
import com.renlarix.tools.task.MyUpdateTask;
import com.renlarix.tools.utils.HiddenTopBar;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.HuaWeiPhone;
import com.renlarix.tools.utils.MySingle;
import com.renlarix.tools.utils.NetWork;
import com.renlarix.tools.utils.ResolvingPower;
import com.renlarix.tools.utils.SdCard;
import com.renlarix.tools.utils.SecretKey;
import com.renlarix.tools.utils.Version;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every click from the screen, the popups and the side menu goes through the one `onClick`,
 * dispatched by view id. `downLoadComplete` is the callback that `MyUpdateTask` calls when a
 * download ends.
 */
public class MainActivity extends AppCompatActivity implements MyUpdateTask.Complete,View.OnClickListener {
    private String TAG = "TAG";
    /**
     * Stays empty until the GET_KEY_FROM_WEB message stores the fetched key. Requests built from
     * it append it after `WebBean.LINK_TAG`.
     */
    private String secret_key = "";
    private AppointAdapter adapter;


    private LayoutInflater inflater;
    private View main;
    private RelativeLayout appoint_list_bg;
    private TextView appoint_footer_tv;
    private SwipeRefreshLayout appoint_swipe;
    private ListView appoint_listView;
    private TextView appointment_add;
    private Intent addIntent;
    private PopupWindow window;
    private PopupWindow window1;
    private Intent changeInfoIntent;

    /**
     * Backing list shared with `adapter`. `getData` and `getNewData` append to it and
     * `refreshData` clears it. It must be changed in place and never replaced, because the adapter
     * keeps this same reference.
     */
    private List<Appoint_bean> list;
    /**
     * Built once by the first `getData` call, with the key held at that moment, and then reused.
     * `getNewData` uses it without a null check, so `getData` must have run before any load-more.
     */
    RequestParams listView_params;
    /**
     * Offset sent as body field "n": 0 for the first page or a refresh, then raised by 20 on each
     * load-more (0, 20, 40...).
     */
    private int num = 0;
    private TextView appoint_empty_none_tv;
    private ImageView appoint_empty_none;
    /**
     * Set by `onScroll` when the last visible row is the last adapter row, the footer included.
     * The scroll listener reads it to decide whether to load more.
     */
    private boolean isLast = false;
    private View footView;
    private View empty_view;
    /**
     * Records whether `footView` is currently attached to the ListView, so `getData` adds or
     * removes it only once. It starts true because `initView` adds the footer.
     */
    private boolean isAdd = true;

    private String romid = "";
    private String userid = "";
    private String startime = "";
    private String duration = "";
    private String romimg = "";
    private String money = "";
    private String romname = "";
    private String web_version = "";
    private String web_introduce = "";
    /**
     * Download URL from handler message 500. If the storage permission had to be requested first,
     * `onRequestPermissionsResult` uses a non-empty value here to start the download after the
     * grant.
     */
    private String androidurl = "";

    private SharedPreferences user_share;
    private TextView newestIntroduce1;
    /**
     * False on the first profile load, so that load also runs the version check. `refreshData` and
     * a returning "add appointment" screen set it true, so later reloads skip the check.
     */
    private boolean refresh = false;
    private float local_version;

    /**
     * Created on the first `changeInfo` call, with the key read from `SecretKey`, and reused after
     * that; its body fields are set again on each call.
     */
    private RequestParams changeParams;
    /**
     * These six profile fields are filled from the server in `getUserInfoFromWeb`. An edit
     * overwrites one of them, and `changeInfo` then sends all six, so the unchanged fields keep
     * their last loaded values.
     */
    private String userPhone;
    private String userToken ;
    private String userName;
    private String userHeader ;
    private String userSex ;
    private String userSign;
    private SharedPreferences phoneNumber_info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.slidingmenu_layout);
        ResolvingPower.getInstance(this);
        hole_menu_rootView = findViewById(R.id.hole_menu_rootView);
        // Cached pool: it creates threads as needed for the indexed tasks queued by
        // `threadPool(int)`.
        threadPool = Executors.newCachedThreadPool();
        createFile();
        initView();
        setListener();
        if(NetWork.GetNetype(this) == -1) {
            noNetWork();
        }else{
            getSecretKey();
        }
        dealShare();
        doHuaWei();
    }

    /**
     * If storage access is already granted, the folders and file are created at once; otherwise
     * the request uses code 110 and `onRequestPermissionsResult` creates them. The camera request
     * uses code 120, which that callback sends to its default branch, so nothing runs after a
     * camera grant.
     */
    private void createFile() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
        } else {
            doCreate();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //调用动态权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 120);
        }

    }

    /**
     * `mkdir` creates only one level, so DCIM is made before DCIM/header. Deleting and then
     * creating header.png leaves an empty file at the path that `openCamera` gives the camera as
     * its output, and that `cameraZoomAndSave` later reads.
     */
    private void doCreate() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
        if (!file.exists()) {
            file.mkdir();
        }
        File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/header");
        if (!file1.exists()) {
            file1.mkdir();
        }
        File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/header", fileName);
        myFile.delete();
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 110:  //接受返回的权限请求码
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doCreate();
                    // An update that asked for the permission starts its download now.
                    if (androidurl.length() > 0) {
                        downLoad(androidurl);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the helper reports a non-zero virtual navigation bar height, the root view gets new
     * FrameLayout params that fill the parent with a bottom margin of that height. For example, a
     * 120 px bar gives margins (0, 0, 0, 120), which keeps the content above the bar.
     */
    private void doHuaWei() {
        int virtualBarHeigh = HuaWeiPhone.getVirtualBarHeigh(MainActivity.this);
        if (virtualBarHeigh != 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, virtualBarHeigh);
            hole_menu_rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the stored user id, or null when none is stored. `getData` sends this value as the
     * "uid" field.
     */
    private void dealShare() {
        user_share = getSharedPreferences("phoneNumber_info", MODE_PRIVATE);
        userid = user_share.getString("userid", null);
    }

    private ImageView menu_user_header;
    private TextView menu_top_user_name;
    private TextView menu_top_user_introduce;
    private TextView menu_bottom_user_left;
    private TextView menu_bottom_user_introduce_left;
    private TextView menu_bottom_user_back_advice_left;
    private RelativeLayout menu_bottom_user_name_rela;
    private RelativeLayout menu_bottom_user_introduce_rela;


    /**
     * Binds the views of the inflated side-menu layout, applies the icon font to the three icon
     * labels, and routes every menu click to `onClick`. `changeInfoIntent` is built once here; its
     * "tag" and "data" extras are overwritten on each edit click.
     */
    private void initMenuView(View inMenu) {
        changeInfoIntent = new Intent(this, ModifyInfoDetailActivity.class);
        menu_user_header = (ImageView) inMenu.findViewById(R.id.menu_user_header);
        menu_top_user_name = ((TextView) inMenu.findViewById(R.id.menu_top_user_name));
        menu_top_user_introduce = ((TextView) inMenu.findViewById(R.id.menu_top_user_introduce));
        menu_bottom_user_left = ((TextView) inMenu.findViewById(R.id.menu_bottom_user_left));
        menu_bottom_user_introduce_left = ((TextView) inMenu.findViewById(R.id.menu_bottom_user_introduce_left));
        menu_bottom_user_back_advice_left = (TextView) inMenu.findViewById(R.id.menu_bottom_user_back_advice_left);
        menu_bottom_user_name_rela = ((RelativeLayout) inMenu.findViewById(R.id.menu_bottom_user_name_rela));
        menu_bottom_user_introduce_rela = ((RelativeLayout) inMenu.findViewById(R.id.menu_bottom_user_introduce_rela));
        menu_bottom_user_back_advice_rela = (RelativeLayout) inMenu.findViewById(R.id.menu_bottom_user_back_advice_rela);
        user_info_back_bt = (Button) inMenu.findViewById(R.id.user_info_back_bt);
        menu_black_rela = (RelativeLayout) inMenu.findViewById(R.id.menu_black_rela);

        menu_bottom_user_left.setTypeface(MySingle.getIconfont(this));
        menu_bottom_user_introduce_left.setTypeface(MySingle.getIconfont(this));
        menu_bottom_user_back_advice_left.setTypeface(MySingle.getIconfont(this));
        menu_user_header.setOnClickListener(this);
        menu_top_user_name.setOnClickListener(this);
        menu_top_user_introduce.setOnClickListener(this);
        menu_bottom_user_name_rela.setOnClickListener(this);
        menu_bottom_user_introduce_rela.setOnClickListener(this);
        menu_bottom_user_back_advice_rela.setOnClickListener(this);
        user_info_back_bt.setOnClickListener(this);
        menu_black_rela.setOnClickListener(this);

    }

    /**
     * The footer is added here, before any adapter is set; `addAdapter` only sets the adapter
     * later. The head-image chooser popup is created once. Both its row containers and their text
     * labels are registered, so a tap on either part does the same thing. The side menu opens from
     * the left and takes four fifths of the screen width.
     */
    private void initView() {
        image_cut = new Intent(this, CutHeaderActivity.class);
        appointment_top_image = (ImageView) findViewById(R.id.appointment_top_image);
        appointment_add = ((TextView) findViewById(R.id.appointment_add));
        appoint_swipe = (SwipeRefreshLayout) findViewById(R.id.appoint_swipe);
        appoint_listView = (ListView) findViewById(R.id.appoint_listView);
        inflater = LayoutInflater.from(this);
        footView = inflater.inflate(R.layout.appoint_footer, null);
        appoint_footer_tv = (TextView) footView.findViewById(R.id.appoint_footer_tv);
        appoint_listView.addFooterView(footView);
        empty_view = findViewById(R.id.appoint_empty_view);
        appoint_empty_none = ((ImageView) findViewById(R.id.appoint_empty_none));
        appoint_empty_none_tv = ((TextView) findViewById(R.id.appoint_empty_none_tv));
        appoint_listView.setEmptyView(empty_view);
        appoint_list_bg = ((RelativeLayout) findViewById(R.id.appoint_list_bg));
        list = new ArrayList<>();
        appointment_add.setTypeface(MySingle.getIconfont(this));
        // A detached copy of the layout, used only as the anchor passed to `showAtLocation` in
        // `showPopWindow`.
        main = inflater.inflate(R.layout.slidingmenu_layout, null);
        upImageView = inflater.inflate(R.layout.change_user_header, null);
        upImagePopwindow = new PopupWindow(upImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        upImagePopwindow.setAnimationStyle(R.style.AnimationStyle);
        header_open_image_list_rela = ((RelativeLayout) upImageView.findViewById(R.id.header_open_image_list_rela));
        header_open_camera_rela = ((RelativeLayout) upImageView.findViewById(R.id.header_open_camera_rela));
        header_image_cancel_rela = (RelativeLayout) upImageView.findViewById(R.id.header_image_cancel_rela);
        header_open_image_list = ((TextView) upImageView.findViewById(R.id.header_open_image_list));
        header_open_camera = ((TextView) upImageView.findViewById(R.id.header_open_camera));
        header_image_cancel = (TextView) upImageView.findViewById(R.id.header_image_cancel);
        header_open_image_list_rela.setOnClickListener(this);
        header_open_camera_rela.setOnClickListener(this);
        header_image_cancel_rela.setOnClickListener(this);
        header_open_image_list.setOnClickListener(this);
        header_open_camera.setOnClickListener(this);
        header_image_cancel.setOnClickListener(this);
        View view = getLayoutInflater().inflate(R.layout.slidingmenu_in, null, false);
        menu = (SlidingMenu) findViewById(R.id.my_slidingMenu);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer arithmetic: a 1080 px wide screen gives 1080 * 4 / 5 = 864 px.
        menu.setBehindWidth(dm.widthPixels * 4 / 5);
        //设置slidingmenu滑动时的渐变程度
        menu.setFadeDegree(0.35f);
        initMenuView(view);
        menu.setMenu(view);
        // Opening or closing the menu shows or hides the dim layer `appoint_list_bg` over the
        // list.
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                appoint_list_bg.setVisibility(View.VISIBLE);
            }
        });
        menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                appoint_list_bg.setVisibility(View.GONE);
            }
        });
    }

    private RelativeLayout header_open_image_list_rela;
    private RelativeLayout header_open_camera_rela;
    private RelativeLayout header_image_cancel_rela;
    private TextView header_open_image_list;
    private TextView header_open_camera;
    private TextView header_image_cancel;
    private ImageView appointment_top_image;
    private RelativeLayout menu_bottom_user_back_advice_rela;
    private Button user_info_back_bt;
    private View upImageView;
    private PopupWindow upImagePopwindow;
    private RelativeLayout menu_black_rela;


    private SlidingMenu menu;

    private void setListener() {

        // A pull-down refresh clears the list and reloads the profile first; the list follows from
        // the profile callback.
        appoint_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        appoint_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer row has position `list.size()`, so this check ignores taps on it.
                if (position < list.size()) {
                    String status = list.get(position).getStatus();
                    // Status "3" or "4" opens the stream setup screen only when the row's
                    // start-time text is the "please start live" prompt. Status "1" shows "wait
                    // for review", "2" shows "live ended" and "0" shows "review not passed".
                    if (status.equals("3") || status.equals("4")) {
                        if (list.get(position).getStartime_str().equals("请开始直播")) {
                            Intent intent = new Intent(MainActivity.this, PushSetActivity.class);
                            intent.putExtra("imageUrl", list.get(position).getRomimg());
                            intent.putExtra("romid", list.get(position).getRomid());
                            // Result code 666 from this screen clears the stored login and closes
                            // this activity; see `onActivityResult`.
                            startActivityForResult(intent, 666);
                        }

                    } else if(status.equals("1")){
                        Toast.makeText(MainActivity.this, "请等待审核", Toast.LENGTH_SHORT).show();
                    }else if(status.equals("2")){
                        Toast.makeText(MainActivity.this, "直播结束", Toast.LENGTH_SHORT).show();
                    }else if(status.equals("0")){
                        Toast.makeText(MainActivity.this, "审核未通过", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        appoint_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A page is loaded only once scrolling has stopped with the last row in view. Each
                // such stop moves the offset on by 20, so the request asks for the next block.
                if (isLast && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    appoint_footer_tv.setText("正在努力加载...");
                    num = num + 20;
                    getNewData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with rows 10 to 19 visible (first 10, count 10) and 20 rows in
                // total, 10 + 10 == 20, so `isLast` becomes true.
                isLast = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

    }

    /**
     * 刷新数据的方法
     */
    private void refreshData() {
        if(NetWork.GetNetype(this) == -1) {
            pretendLoad();
        }else{
            refresh  = true;
            list.clear();
            num = 0;
            getUserInfoFromWeb();
            Log.d(TAG, "refreshData: 修改1");
        }
    }

    /**
     * 请求网络的函数
     */
    private void getSecretKey() {

            Log.d(TAG, "getSecretKey: 11111111111111111111");
            threadPool(1);



    }

    /**
     * 无网络的情况下进行加载假数据
     */
    private void noNetWork() {
        for (int i = 0; i < 20; i++) {
            Appoint_bean bean = new Appoint_bean("", "", "", "", "", "", "", "", "", "", "", "", "","","");
            list.add(bean);
        }
        addAdapter();
    }

    /**
     * The adapter is created once over the shared `list`; later calls only notify it of changes.
     * The list is enabled here again because `onActivityResult` disables it while a reload is
     * pending.
     */
    private void addAdapter() {
        if (adapter == null) {
            adapter = new AppointAdapter(list, this, this);
            appoint_listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        appoint_listView.setFocusable(true);
        appoint_listView.setEnabled(true);
    }

    /**
     * 请求预约数据的方法，封装了xutils3
     */

    private void getData() {

        if(listView_params == null){
            listView_params = new RequestParams(WebBean.PREFIX + WebBean.APPOINTMENT_LIST + WebBean.LINK_TAG + secret_key);
        }
        listView_params.addBodyParameter("n", "" + num);
        listView_params.addBodyParameter("uid", userid);
        x.http().request(HttpMethod.POST, listView_params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "列表数据: " + s);
                Log.d(TAG, "refreshData: 修改4");
                List<Appoint_bean> list_bean = ParseAppoint.parseLiveInfo(s);
                if (list_bean != null && list_bean.size() > 0) {
                    // A page with fewer than 4 items is treated as the end. For example, 3 items
                    // removes the footer and sets `isAdd` false; a later page of 4 or more
                    // attaches the footer again.
                    if (list_bean.size() < 4) {
                        appoint_listView.removeFooterView(footView);
                        footView.setVisibility(View.GONE);
                        isAdd = false;
                    } else {
                        if (!isAdd) {
                            appoint_listView.addFooterView(footView);
                            isAdd = true;
                            footView.setVisibility(View.VISIBLE);
                        }
                    }
                    // `refreshData` cleared the list before this load, so a refresh shows only the
                    // new page.
                    list.addAll(list_bean);

                    addAdapter();
                    appoint_empty_none.setVisibility(View.GONE);
                    appoint_empty_none_tv.setVisibility(View.GONE);
                } else {
                    addAdapter();
                    appoint_empty_none.setVisibility(View.VISIBLE);
                    appoint_empty_none_tv.setVisibility(View.VISIBLE);
                    // Hiding `empty_view` here lets the "no appointments" image and text stand
                    // alone.
                    empty_view.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "没有预约", Toast.LENGTH_SHORT).show();
                }
                appoint_swipe.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors go through `handler` so that the spinner and the toast are handled on the
                // main thread.
                handler.sendEmptyMessage(ConstantBean.NO_NETWORK_TOAST);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 无网络情况下假装加载数据
     */
    private void pretendLoad() {
        threadPool(2);
    }

    /**
     * 加载PopupWindow
     */
    private void showPopWindow() {
        if (!window.isShowing()) {
            window.showAtLocation(main, Gravity.BOTTOM, 0, 0);
            appoint_list_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载更多的方法，封装了xutils3
     */
    private void getNewData() {

        listView_params.addBodyParameter("n", "" + num);
        listView_params.addBodyParameter("uid", userid);
        x.http().request(HttpMethod.POST, listView_params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                List<Appoint_bean> bean = ParseAppoint.parseLiveInfo(s);
                if (bean != null && bean.size() != 0) {
                    list.addAll(bean);
                    // `list.size()` is the total number of rows loaded, not the page size. For
                    // example, 20 + 7 = 27 rows keeps the footer text visible.
                    if (list.size() < 20) {
                        appoint_footer_tv.setVisibility(View.GONE);
                    } else {
                        appoint_footer_tv.setVisibility(View.VISIBLE);
                    }
                    addAdapter();
                } else {
                    appoint_footer_tv.setText("没有更多数据了");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appointment_top_image:
                menu.showMenu();
                break;
            case R.id.appointment_add:
                // The intent is built once with the extras "editTag" and "roomId" set to "10". A
                // result code of 200 triggers a delayed refresh in `onActivityResult`.
                if(addIntent == null){
                    addIntent= new Intent(this, NewAddAppointActivity.class);
                    addIntent.putExtra("editTag","10");
                    addIntent.putExtra("roomId","10");
                }
                startActivityForResult(addIntent, 200);
                break;
            // Tapping the dim layer hides it only when the action popup is open, and then
            // dismisses the popup.
            case R.id.appoint_list_bg:
                if (window.isShowing()) {
                    appoint_list_bg.setVisibility(View.GONE);
                }
                window.dismiss();
                break;
            // Closes the popup before the delete request. The request's success handler refreshes
            // the list.
            case R.id.cancel_appoint:
                appoint_list_bg.setVisibility(View.GONE);
                window.dismiss();
                deleteAppoint();
                break;
            case R.id.change_appoint:
                changeAppoint();
                window.dismiss();
                appoint_list_bg.setVisibility(View.GONE);
                break;
            case R.id.cancel_cancel:
                window.dismiss();
                appoint_list_bg.setVisibility(View.GONE);
                break;
            case R.id.header_open_image_list_rela://打开相册
                openAlbum();
                break;
            case R.id.header_open_image_list://打开相册
                openAlbum();
                break;
            case R.id.header_open_camera_rela://打开相机
                openCamera();
                break;
            case R.id.header_open_camera://打开相机
                openCamera();
                break;
            case R.id.header_image_cancel_rela:
                closePop();
                break;
            case R.id.header_image_cancel:
                closePop();
                break;
            // Buttons of the update popup: "cancel" only closes it; "update" closes it and fetches
            // the download URL.
            case R.id.cancel:
                window1.dismiss();
                break;
            case R.id.update:
                window1.dismiss();
                getDownLoadUrl();
                break;
            case R.id.menu_user_header:
                // Shows the head-image chooser at the bottom of the root view, with the dim layer
                // `menu_black_rela` behind it. `closePop` hides both.
                if(!upImagePopwindow.isShowing()){
                    upImagePopwindow.showAtLocation(hole_menu_rootView, Gravity.BOTTOM, 0, 0);
                    Log.d(TAG, "onClick: 过去了吗");
                    menu_black_rela.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onClick: 进来了吗");
                }
                break;
            // Tag "1" edits the name and tag "4" edits the signature. Both use request code 400
            // and pass the current text as "data"; `onActivityResult` reads the edited value back
            // when the result code is 500.
            case R.id.menu_top_user_name :
                changeInfoIntent.putExtra("tag","1");
                changeInfoIntent.putExtra("data",menu_top_user_name.getText().toString());
                startActivityForResult(changeInfoIntent,400);
                break;
            case R.id.menu_top_user_introduce :
                changeInfoIntent.putExtra("tag","4");
                changeInfoIntent.putExtra("data",menu_top_user_introduce.getText().toString());
                startActivityForResult(changeInfoIntent,400);
                break;
            case R.id.menu_bottom_user_name_rela :
                Log.d(TAG, "昵称的点击"+menu_top_user_name.getText().toString());
                changeInfoIntent.putExtra("tag","1");
                changeInfoIntent.putExtra("data",menu_top_user_name.getText().toString());
                startActivityForResult(changeInfoIntent,400);
                break;
            case R.id.menu_bottom_user_introduce_rela :
                changeInfoIntent.putExtra("tag","4");
                changeInfoIntent.putExtra("data",menu_top_user_introduce.getText().toString());
                startActivityForResult(changeInfoIntent,400);
                break;
            case R.id.menu_bottom_user_back_advice_rela :
                startActivity(new Intent(this,UserAdviceActivity.class));
                break;
            // Logout: sets result 101 for any caller, clears the three preference files, then
            // closes this screen and opens the login screen.
            case R.id.user_info_back_bt :
                setResult(101,new Intent());
                SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", Activity.MODE_APPEND);
                SharedPreferences imageHeaderUrl = getSharedPreferences("imageHeaderUrl", Activity.MODE_APPEND);
                SharedPreferences imageRomeUrl = getSharedPreferences("imageRomeUrl", Activity.MODE_APPEND);
                phoneNumber_info.edit().clear().commit();
                imageHeaderUrl.edit().clear().commit();
                imageRomeUrl.edit().clear().commit();
                Toast.makeText(MainActivity.this, "您已退出", Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                break;
            case R.id.menu_black_rela :
                closePop();
                break;
            default:
                break;
        }
    }

    private Intent camera_intent;
    private Intent album_intent;

    /**
     * Picks an image from the external media store; the result comes back under `album_Tag`. The
     * intent is built once and reused.
     */
    private void openAlbum() {
        if (album_intent == null) {
            album_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(album_intent, album_Tag);//跳转到文件相册并且返回结果码为album_Tag
        closePop();
    }

    /**
     * Dismisses the head-image chooser and its dim layer together, and only if the chooser is
     * showing.
     */
    private void closePop(){
        if(upImagePopwindow.isShowing()){
            upImagePopwindow.dismiss();
            menu_black_rela.setVisibility(View.GONE);
        }
    }

    /**
     * When `folderPath` is empty and `SdCard.getSdCardState()` returns true, it becomes the
     * DCIM/header folder on external storage. The camera writes to header.png there through the
     * FileProvider authority, and `cameraZoomAndSave` later reads that same path.
     */
    private void openCamera() {
        if ((folderPath == null || folderPath.length() == 0) && SdCard.getSdCardState()) {
            folderPath = Environment.getExternalStorageDirectory() + "/DCIM/header";
        }
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File myFile = new File(folderPath, fileName);
        if (camera_intent == null) {
            camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.renlarix.tools.fileprovider", myFile));
        startActivityForResult(camera_intent, camera_Tag);//跳转到文件相机并且返回结果码为camera_Tag
        closePop();
    }

    /**
     * The blocking HTTP call runs on a new thread. The URL is read from content.androidurl and
     * posted as message 500, so `downLoad` runs on the main thread. If the JSON parse fails,
     * nothing is posted.
     */
    private void getDownLoadUrl() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String s = HttpUtils.getString(WebBean.PREFIX + WebBean.GET_VERSION_UPDATE_URL + WebBean.LINK_TAG + secret_key);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String androidurl = jsonObject.getJSONObject("content").getString("androidurl");
                    Message message = Message.obtain();
                    message.obj = androidurl;
                    message.what = 500;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens the older edit screen, pre-filled from the room fields of this activity.
     */
    private void changeAppoint() {
        Intent intent = new Intent();
        intent.setClass(this, AddAppointActivity.class);
        intent.putExtra("title", "修改预约");
        intent.putExtra("romname", romname);
        intent.putExtra("startime", startime);
        intent.putExtra("duration", duration);
        intent.putExtra("romimg", romimg);
        startActivity(intent);
    }

    /**
     * Takes the key from the `SecretKey` store instead of the field. A successful delete reloads
     * the profile and then the list.
     */
    private void deleteAppoint() {
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.DELETE_APPOINT + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        params.addBodyParameter("romid", romid);
        params.addBodyParameter("userid", userid);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                refreshData();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        if (upImagePopwindow.isShowing()){
            upImagePopwindow.dismiss();
            menu_black_rela.setVisibility(View.GONE);
        }else if (menu.isMenuShowing()) {
            menu.toggle();
        } else {
            if (back == 0) {
                Toast.makeText(this, "再按一次退出艺次元助手", Toast.LENGTH_SHORT).show();
                back = 1;
                threadPool(4);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "main列表请求值: " + requestCode + "返回值" + resultCode);
        if (requestCode == 3 && resultCode == 101) {
            finish();
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
        if (requestCode == 200 && resultCode == 200) {
            refresh = true;
            threadPool(3);
            appoint_listView.setFocusable(false);
            appoint_listView.setEnabled(false);
        }
        if (requestCode == 400 && resultCode == 500){
           // Request code 400 is shared by the text editor and the crop screen, so the returned
           // "tag" tells them apart: "1" is the name, "4" the signature and "5" an uploaded head
           // image URL. Each case updates one field and resends the whole profile.
           switch (data.getStringExtra("tag")){
               case "1" :
                   userName = data.getStringExtra("back");
                   Log.d(TAG, "昵称: "+data.getStringExtra("back"));
                   changeInfo();
                   break;
               case "4" :
                   userSign = data.getStringExtra("back");
                   changeInfo();
                   Log.d(TAG, "个签: "+data.getStringExtra("back"));
                   break;
               case "5"://拍照返回传值
                   Log.d(TAG, "这是相机相册的回调: ");
                   Log.d(TAG, "这是头像网址: "+userHeader);
                   userHeader =  data.getStringExtra("imageUrl");
                   changeInfo();
                   break;
            default:
                break;
           }
        }
        if (requestCode == album_Tag && resultCode == RESULT_OK) {//相册的传值回调
            // The picked item's URI is turned into a file path by reading the media store's DATA
            // column from the first cursor row.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};//可选择多个,这里选择图片库中的图片
            //查询我们需要的数据
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);//constructe 参数分别为  文件位置  所需内容  where语句  ？参数  order
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);//获得用户选择的图片的保存位置
            Log.d(TAG, "相册的路径 " + filePath);
            albumZoomAndSave(filePath);//相册照片裁剪保存
            cursor.close();
        }
        if (requestCode == camera_Tag && resultCode == RESULT_OK) {//相机的传值回调
            // The camera wrote to the fixed path given in `openCamera`, so no data needs to be
            // read from the result intent.
            cameraZoomAndSave();//相机照片裁剪保存
        }
        if (requestCode == 666 && resultCode == 666) {
            SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", Activity.MODE_APPEND);
            SharedPreferences imageHeaderUrl = getSharedPreferences("imageHeaderUrl", Activity.MODE_APPEND);
            SharedPreferences imageRomeUrl = getSharedPreferences("imageRomeUrl", Activity.MODE_APPEND);
            phoneNumber_info.edit().clear().commit();
            imageHeaderUrl.edit().clear().commit();
            imageRomeUrl.edit().clear().commit();
            finish();
        }
    }

    /**
     * Request codes for the album and camera results, taken from `ConstantBean`.
     */
    private int album_Tag = ConstantBean.OPEN_ALBUM;
    private int camera_Tag = ConstantBean.OPEN_CAMERA;
    /**
     * Empty until `openCamera` sets it. `cameraZoomAndSave` joins it with `fileName` to find the
     * photo.
     */
    private String folderPath = "";
    /**
     * Shared by `doCreate`, `openCamera` and `cameraZoomAndSave`, so all three refer to the same
     * file.
     */
    private String fileName = "header.png";
    private Intent image_cut;

    /**
     * The crop intent is built once and reused. "tag" 1 marks an album path and 2 a camera path,
     * and the key is passed on. Its result returns under request code 400.
     */
    private void albumZoomAndSave(String filePath) {


        image_cut.putExtra("filePath", filePath);
        image_cut.putExtra("tag", 1);
        image_cut.putExtra("secret_key", secret_key);
        startActivityForResult(image_cut, 400);
    }

    private void cameraZoomAndSave() {


        image_cut.putExtra("filePath", folderPath + "/" + fileName);
        image_cut.putExtra("tag", 2);
        image_cut.putExtra("secret_key", secret_key);
        startActivityForResult(image_cut, 400);
    }

    /**
     * Sends all six profile fields on each call. A reply is a success when its "success" field
     * holds the text "success"; the profile and list are then reloaded through `refreshData`. A
     * reply that is not valid JSON is only logged.
     */
    private void changeInfo() {
        if(changeParams == null){
            changeParams = new RequestParams(WebBean.PREFIX + WebBean.SET_USER_INFO + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        }

        changeParams.addBodyParameter("p", userPhone);
        changeParams.addBodyParameter("t", userToken);
        changeParams.addBodyParameter("username", userName);
        changeParams.addBodyParameter("userheadimg", userHeader);
        changeParams.addBodyParameter("usersex", userSex);
        changeParams.addBodyParameter("usersign", userSign);
        x.http().request(HttpMethod.POST, changeParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsobject = new JSONObject(s);
                    String status = jsobject.getString("success");
                    if (status.equals("success")){
                        Toast.makeText(MainActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        refreshData();
                    }else{
                        Toast.makeText(MainActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The download needs write access to storage. Without it, the request uses code 110, and the
     * stored `androidurl` lets `onRequestPermissionsResult` start the download after the grant.
     * `MyUpdateTask` reports back through `downLoadComplete`.
     */
    private void downLoad(String androidurl) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
        } else {
            Toast.makeText(MainActivity.this,"开始下载",Toast.LENGTH_SHORT).show();
            new MyUpdateTask(MainActivity.this,this).execute(androidurl);
        }
    }

    @Override
    public void downLoadComplete(boolean isComplete) {
        if (isComplete){
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.renlarix.tools.fileprovider", new File(Environment.getExternalStorageDirectory(), "artTools.apk")), "application/vnd.android.package-archive");
            startActivity(intent);//安装应用
        }
    }
    private View hole_menu_rootView;


    /**
     * Runs the indexed background tasks of `threadPool(int)`.
     */
    private ExecutorService threadPool;
/**
 * Double-press exit flag. It is set to 1 on the main thread and set back to 0 by pool task 4.
 */
private int back = 0;
    /**
     * Each index selects one background job. 1 fetches the key, 2 fakes a load, 3 waits 1 s and
     * posts message 10 to refresh, and 4 clears the exit flag after 2 s. These jobs touch the UI
     * only by posting to `handler`.
     */
    public void threadPool(final int index) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                switch (index){
                    case 1 :
                        String s = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                        String secretKey = ParseKey.parseSecretKey(s);
                        // A null or empty key posts no message, so the profile and list loads
                        // never start.
                        if (secretKey != null && secretKey.length() > 0) {
                            Message message = Message.obtain();
                            message.obj = secretKey;
                            message.what = ConstantBean.GET_KEY_FROM_WEB;
                            handler.sendMessage(message);
                        }
                        break;
                    case 2 :
                        try {
                            Thread.sleep(2500);
                            handler.sendEmptyMessage(ConstantBean.NO_NETWORK_TOAST);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3 :
                        try {
                            Thread.sleep(1000);
                            handler.sendEmptyMessage(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4 :
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }finally {
                            back = 0;
                        }
                        break;
                    default:
                        break;

                }
            }
        });
    }


    /**
     * Created during field setup on the main thread, so the no-argument `Handler` handles messages
     * on the main looper. All UI updates from the background jobs pass through here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // Resets `refresh` so the profile load that follows also runs the version check,
                // and saves the key for code that reads it from `SecretKey`.
                case ConstantBean.GET_KEY_FROM_WEB:
                refresh = false;
                    secret_key = (String) msg.obj;
                    saveSecretKey();
                    getUserInfoFromWeb();

                    break;
                case ConstantBean.GET_NEWEST_DATA:
                    getData();
                    Log.d(TAG, "refreshData: 修改3");
                    break;
                case 10:
                    refreshData();
                    break;
                // Message 300 carries the version JSON; content.androidtoolsverno becomes
                // `web_version` and is compared with the local version.
                case 300:
                   String response = (String) msg.obj;
                    try {
                        JSONObject jsobject = new JSONObject(response);
                        String androidverno = jsobject.getJSONObject("content").getString("androidtoolsverno");
                        web_version = androidverno;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    local_version = Version.getLocalVersion(MainActivity.this);
                    compareVersion();
                    break;
                // Message 400 carries the version description text that the update popup shows.
                case 400:
                    web_introduce = (String) msg.obj;
                    showDialog();
                    break;
                case ConstantBean.NO_NETWORK_TOAST:
                    appoint_swipe.setRefreshing(false);
                    Toast.makeText(MainActivity.this,"当前没有网络，或者网络状况不好！",Toast.LENGTH_SHORT).show();
                    break;
                // Message 500 carries the download URL. It is kept in the field so a permission
                // grant can resume the download.
                case 500:
                    androidurl = (String) msg.obj;
                    downLoad(androidurl);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new update popup on each call and shows it centered. The description text is set on
     * the popup's view after it is shown.
     */
    private void showDialog(){
        View popWindow = inflater.inflate(R.layout.popwindow, null);
        window1 = new PopupWindow(popWindow,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        View main1 = inflater.inflate(R.layout.activity_main, null);

        window1.setAnimationStyle(R.style.AnimationStyle);
        window1.showAtLocation(main1, Gravity.CENTER, 0, 0);
        newestIntroduce1 = ((TextView) popWindow.findViewById(R.id.version_newest_body));
        newestIntroduce1.setText(web_introduce);
    }


    /**
     * Both versions are compared as floats. For example, local 1.2 and server "1.3" give 1.2 <
     * 1.3, so the description is fetched on a new thread and posted as message 400. If the JSON
     * parse fails, nothing is posted.
     */
    private void compareVersion() {
        if (local_version < Float.parseFloat(web_version)){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    String s = HttpUtils.getString(WebBean.PREFIX + WebBean.GET_VERSION_INTRODUCE + WebBean.LINK_TAG + secret_key);

                    try {
                        JSONObject jsobject = new JSONObject(s);
                        String info = jsobject.getJSONObject("content").getString("info");
                        Message message = Message.obtain();
                        message.obj = info;
                        message.what = 400;
                        handler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Fetches the server version on a new thread. A null response posts nothing, so the version
     * check stops quietly.
     */
    private void getVersionFromWeb() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                String s = HttpUtils.getString(WebBean.PREFIX + WebBean.GET_VERSION_FROM_WEB + WebBean.LINK_TAG + secret_key);
                if (s != null){
                    Message message = Message.obtain();
                    message.obj = s;
                    message.what = 300;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Uses the stored phone and token, with empty strings by default. When the reply parses, every
     * profile value is written back to the preferences, the head images are loaded with Glide, and
     * the fields used by `changeInfo` are copied. It then posts GET_NEWEST_DATA to load the list
     * and, on the first load only, starts the version check.
     */
    private void getUserInfoFromWeb() {
        phoneNumber_info = getSharedPreferences("phoneNumber_info",MODE_PRIVATE);
        String phoneNum = phoneNumber_info.getString("userphone", "");
        String token = phoneNumber_info.getString("usertoken", "");
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.GET_USER_INFO_BYTOKEN + WebBean.LINK_TAG + secret_key);
        params.addBodyParameter("p",phoneNum);
        params.addBodyParameter("t",token);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: "+result);
                UserInfoBean userInfoBean = ParseUser.parseUserInfo(result);
                if(userInfoBean != null){
                    SharedPreferences share = MainActivity.this.getSharedPreferences("phoneNumber_info", Activity.MODE_APPEND);
                    SharedPreferences.Editor edit = share.edit();
                    edit.putString("userid", userInfoBean.getUserid());
                    edit.putString("usertoken", userInfoBean.getUsertoken());
                    edit.putString("username", userInfoBean.getUsername());
                    edit.putString("userphone", userInfoBean.getUserphone());
                    edit.putString("userheadimg", userInfoBean.getUserheadimg());
                    HttpUtils.saveHeadImagePath(userInfoBean.getUserheadimg(),MainActivity.this);
                    edit.putString("addtime", userInfoBean.getAddtime());
                    edit.putString("usersex", userInfoBean.getUsersex());
                    edit.putString("usersign", userInfoBean.getUsersign());
                    edit.commit();
                    Glide.with(MainActivity.this).load(userInfoBean.getUserheadimg()).into(appointment_top_image);
                    // The commit above wrote to the same named preferences file that
                    // `phoneNumber_info` reads, so these reads return the values just stored.
                    menu_top_user_name.setText(phoneNumber_info.getString("username",""));
                    menu_top_user_introduce.setText(phoneNumber_info.getString("usersign",""));
                    Glide.with(MainActivity.this).load(phoneNumber_info.getString("userheadimg","")).into(menu_user_header);
                    userPhone = userInfoBean.getUserphone();
                    userToken = userInfoBean.getUsertoken();
                    userName = userInfoBean.getUsername();
                    userHeader = userInfoBean.getUserheadimg();
                    userSex = userInfoBean.getUsersex();
                    userSign = userInfoBean.getUsersign();
                    handler.sendEmptyMessage(ConstantBean.GET_NEWEST_DATA);
                    Log.d(TAG, "refreshData: 修改2");
                    if(!refresh){
                        getVersionFromWeb();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(ConstantBean.NO_NETWORK_TOAST);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Persists the key so that `deleteAppoint`, `changeInfo` and the code that reads it through
     * `SecretKey.getSecretKey` can use it.
     */
    private void saveSecretKey() {
        SecretKey.setSecretKey(this,secret_key);
    }
}
