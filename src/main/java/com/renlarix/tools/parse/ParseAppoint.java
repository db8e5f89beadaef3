/*
 * Parses appointment responses into Appoint_bean objects. parseLiveInfo walks the content array
 * and builds one bean per element, while parseDetailAppoint reads a single content object. Both
 * read the same fifteen string fields and pass them to the same constructor in the same order, so
 * a field change must be made in both places. Failures are printed and swallowed, giving a
 * possibly shortened list or a null bean.
 */
package com.renlarix.tools.parse;

import android.util.Log;

import com.renlarix.tools.bean.Appoint_bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约信息对象解析类
 */
public class ParseAppoint {

    /**
     * 主播的信息
     * @param json
     */
    public static List<Appoint_bean> parseLiveInfo(String json) {
        // The list is created before parsing, so callers get a non-null list even when the JSON is
        // malformed or has no content array.
        List<Appoint_bean> list = new ArrayList<Appoint_bean>();
        String TAG="TAG";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray content = jsonObject.getJSONArray("content");
            // Elements are added in array order. If element k lacks a required key, getString
            // throws, the loop stops, and the list keeps only elements 0 to k-1; for example, a
            // bad third element leaves two beans.
            for (int i = 0; i < content.length(); i++) {
                JSONObject object = content.getJSONObject(i);

                //状态
                String status = object.getString("status");

                String romid = object.getString("romid");
                String userid = object.getString("userid");

                // 预约房间标题
                String romname = object.getString("romname");

                String startime = object.getString("startime");
                String duration = object.getString("duration");
                // 预览图Url
                String romimg = object.getString("romimg");
                // 预约添加时间
                String addtime = object.getString("addtime");
                // 实际直播开始时间
                String livestartime = object.getString("livestartime");
                // 打赏积分
                String money = object.getString("money");
                // 播放Url
                String vurl = object.getString("vurl");
                // 点赞数
                String zan = object.getString("zan");
                // 直播方向
                String direction = object.getString("direction");
                // 分类id
                String romclass = object.getString("romclass");
                String startime_str = object.getString("startime_str");//预约的时间
                // Argument order matters: status is the sixth argument although it is read first,
                // and startime_str comes before romclass.
                Appoint_bean appoint_bean = new Appoint_bean(romid, userid, romname, startime, duration, status, romimg, addtime, livestartime, money, vurl, zan, direction, startime_str, romclass);
                list.add(appoint_bean);
            }
        } catch (Exception e) {
            Log.d(TAG, "parseLiveInfo: " +"startime_strnull");
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Returns null if the JSON is malformed or any key read below is absent; otherwise it returns
     * a bean with the same fields parseLiveInfo builds per element.
     */
    public static Appoint_bean parseDetailAppoint(String json){
        Appoint_bean bean=null;
        try {
            JSONObject json_user=new JSONObject(json);
            JSONObject people_content=json_user.getJSONObject("content");
            String romid = people_content.getString("romid");
            String userid = people_content.getString("userid");
            String romname = people_content.getString("romname");
            String startime = people_content.getString("startime");
            String duration = people_content.getString("duration");
            String status = people_content.getString("status");
            String romimg = people_content.getString("romimg");
            String addtime = people_content.getString("addtime");
            String livestartime = people_content.getString("livestartime");
            String money = people_content.getString("money");
            String vurl = people_content.getString("vurl");
            String zan = people_content.getString("zan");
            String direction = people_content.getString("direction");
            String romclass = people_content.getString("romclass");
            // isdel 必须存在，否则视为解析失败
            people_content.getString("isdel");
            String startime_str = people_content.getString("startime_str");
            // Only reached when every getString above succeeded, so a non-null result has all
            // fields present.
            bean=new Appoint_bean(romid,userid,romname,startime,duration, status, romimg, addtime, livestartime, money, vurl, zan, direction, startime_str, romclass);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return bean;
    }

}
