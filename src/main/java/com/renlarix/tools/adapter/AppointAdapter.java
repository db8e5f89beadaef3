/*
 * Binds a list of appointment beans to rows that show a status icon, a start-time text, a cover
 * image and a room name. Each row is inflated once and reused through a holder kept in the view's
 * tag. The adapter itself is the click listener for every row's edit text, and that view's tag
 * carries the row position. A click opens NewAddAppointActivity for a result with request code
 * 200, passing an edit mode and the room id.
 */
package com.renlarix.tools.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlarix.tools.NewAddAppointActivity;
import com.renlarix.tools.R;
import com.renlarix.tools.bean.Appoint_bean;

import java.util.List;

public class AppointAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Appoint_bean> list;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * One Intent is shared by all clicks; each click overwrites both editTag and roomId, so no
     * extras from an earlier click remain.
     */
    private Intent intent;

    public AppointAdapter(List<Appoint_bean> list, Context context, Activity activity) {
        this.list = list;
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        intent = new Intent(activity, NewAddAppointActivity.class);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppointHolder appointHolder = null;
        // Only freshly inflated rows get the click listener and the image height; recycled rows
        // keep both from when they were created.
        if (convertView == null) {
            appointHolder = new AppointHolder();
            convertView = inflater.inflate(R.layout.appoint_list_item_layout, parent, false);
            appointHolder.appoint_item_state_image = (ImageView) convertView.findViewById(R.id.appoint_item_state_image);
            appointHolder.appoint_item_state_tv = (TextView) convertView.findViewById(R.id.appoint_item_state_tv);
            appointHolder.appoint_item_edit_tv = (TextView) convertView.findViewById(R.id.appoint_item_edit_tv);
            appointHolder.appointment_item_image = (ImageView) convertView.findViewById(R.id.appointment_item_image);
            appointHolder.appointment_item_bottom_tv = (TextView) convertView.findViewById(R.id.appointment_item_bottom_tv);


            appointHolder.appoint_item_edit_tv.setOnClickListener(this);
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int mScreenWidth = metric.widthPixels;
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            //按16:9的比例设置图片高度
            layoutParam.height = (mScreenWidth - 20) * 9 / 16;
            // For example, a 1080-pixel-wide screen gives (1080 - 20) * 9 / 16 = 9540 / 16 = 596
            // pixels by integer division.
            appointHolder.appointment_item_image.setLayoutParams(layoutParam);

            convertView.setTag(appointHolder);
        } else {
            appointHolder = (AppointHolder) convertView.getTag();
        }

        Log.d("TAG", "状态:" + list.get(position).getStatus());
        // Status "3" and status "4" show the same success icon, so the icon alone does not tell
        // them apart.
        switch (list.get(position).getStatus()) {
            case "0":
                appointHolder.appoint_item_state_image.setImageDrawable(ContextCompat.getDrawable(this.context, R.mipmap.appoint_fail));
                break;
            case "1":
                appointHolder.appoint_item_state_image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.appoint_wait));
                break;
            case "2":
                appointHolder.appoint_item_state_image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.appoint_end));
                break;
            case "3":
                appointHolder.appoint_item_state_image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.appoint_success));
                break;
            case "4":
                //取消预约
                appointHolder.appoint_item_state_image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.appoint_success));
                break;
        }
        appointHolder.appoint_item_state_tv.setText(list.get(position).getStartime_str());
        // The position is tagged again on every bind, so a recycled edit text reports its current
        // row and not the row it was created for.
        appointHolder.appoint_item_edit_tv.setTag(position);
        // Glide shows all_default both while the image loads and when the load fails.
        Glide.with(context).load(list.get(position).getRomimg()).placeholder(R.mipmap.all_default).error(R.mipmap.all_default).into(appointHolder.appointment_item_image);
        appointHolder.appointment_item_bottom_tv.setText(list.get(position).getRomname());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in getView, unboxed here. It indexes list, so the list must
        // not shrink between a bind and a click.
        int position = (int) v.getTag();
        Log.d("TAG", "onClick: " + position);
        Log.d("TAG", "onClick: " + list.get(position).getStatus());
        // default is grouped with "0", "1" and "3", so an unknown status opens in edit mode, as
        // "4" does.
        switch (list.get(position).getStatus()) {
            case "0":
            case "1":
            case "3":
            default:
                //编辑
                intent.putExtra("editTag", "1");
                break;
            // Only status "2" opens with editTag "2"; every other status, known or unknown, sends
            // "1".
            case "2":
                //重新预约
                intent.putExtra("editTag", "2");
                break;
            case "4":
                //取消预约
                intent.putExtra("editTag", "1");
                break;
        }
        intent.putExtra("roomId", list.get(position).getRomid());
        // Request code 200 lets the hosting activity pick out this screen's result in its own
        // onActivityResult.
        activity.startActivityForResult(intent, 200);
    }

    /**
     * Holds the five child views of one row, so reuse skips findViewById.
     */
    class AppointHolder {
        private ImageView appoint_item_state_image;
        private TextView appoint_item_state_tv;
        private TextView appoint_item_edit_tv;
        private ImageView appointment_item_image;
        private TextView appointment_item_bottom_tv;
    }
}
