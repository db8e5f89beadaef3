/*
 * Turns a live-room status message into a DanmuBean carrying like count, comment count, online
 * count and host status, plus the comment texts when the message has a textlist. The branch is
 * chosen by a plain substring test on the raw string before parsing, so any message containing the
 * quoted word textlist is parsed in the list form and must then hold a content.textlist array.
 * Each branch returns its bean directly. A JSON error in either branch falls through to the final
 * null, so callers must handle null.
 */
package com.renlarix.tools.parse;

import android.util.Log;

import com.renlarix.tools.bean.DanmuBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName:弹幕信息解析
 */

public class ParseDanmu {

    public static DanmuBean getDanmuContent(String json){
        DanmuBean bean=null;
        // Filled only in the textlist branch, in array order, and attached to the bean once all
        // texts are read.
        List<String> list=new ArrayList<String>();

        // json must not be null. Messages without a textlist take the branch that never reads it,
        // so the bean's list stays unset.
        if (!json.contains("\"textlist\"")){
            try {
                Log.d("StreamingActivity", "进来了吗: "+"1");
                JSONObject jsonObject=new JSONObject(json);
                Log.d("StreamingActivity", "进来了吗:2 ");
                JSONObject contentObject=jsonObject.getJSONObject("content");
                Log.d("StreamingActivity", "进来了吗: 3");
                //点赞数
                String zan=contentObject.getString("zan");
                Log.d("StreamingActivity", "进来了吗: 4"+zan);
               //评论数
                String textnum=contentObject.getString("textnum");
                Log.d("StreamingActivity", "进来了吗: 5"+textnum);
                //在线人数
                String online=contentObject.getString("online");
                Log.d("StreamingActivity", "进来了吗: 6"+online);
                //主播状态
                String userstatus=contentObject.getString("userstatus");
                Log.d("StreamingActivity", "\"进来了吗: 666: "+userstatus);
                bean=new DanmuBean();
                bean.setZan(zan);
                bean.setTextnum(textnum);
                bean.setOnline(online);
                bean.setUserstatus(userstatus);

                return bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                Log.d("StreamingActivity", "进来了吗: "+"7");
                JSONObject jsonObject=new JSONObject(json);
                Log.d("StreamingActivity", "进来了吗: 8");
                JSONObject contentObject=jsonObject.getJSONObject("content");
                Log.d("StreamingActivity", "进来了吗: 9");
                //点赞数
                String zan=contentObject.getString("zan");
                Log.d("StreamingActivity", "进来了吗: 10");
                //评论数
                String textnum=contentObject.getString("textnum");
                Log.d("StreamingActivity", "进来了吗: 11");
                //在线人数
                String online=contentObject.getString("online");
                Log.d("StreamingActivity", "进来了吗: 12");
                //主播状态
                String userstatus=contentObject.getString("userstatus");
                Log.d("StreamingActivity", "进来了吗: 13");
                //弹幕内容
                JSONArray textlistArray=contentObject.getJSONArray("textlist");
                Log.d("StreamingActivity", "进来了吗: 14");
                bean=new DanmuBean();
                bean.setZan(zan);
                bean.setTextnum(textnum);
                bean.setOnline(online);
                bean.setUserstatus(userstatus);


                if (textlistArray!=null){
                    // Each element must be an object with a text key. One bad element aborts the
                    // parse, and null is returned, not a bean with the texts read so far.
                    for (int i = 0; i < textlistArray.length(); i++) {
                        JSONObject textObject=textlistArray.getJSONObject(i);
                        String text=textObject.getString("text");
                        list.add(text);
                    }
                    bean.setList(list);
                }

                return bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Reached only after a JSONException in either branch.
        return null;
    }


}
