/*
 * Builds a UserInfoBean from the eight string fields in a response's content object, returning
 * null if the JSON is malformed or any one field is missing.
 */
package com.renlarix.tools.parse;

import com.renlarix.tools.bean.UserInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */

public class ParseUser {

    private static String  TAG="TAG";

    //解析用户信息，返回存储用户信息的对象
    public static UserInfoBean parseUserInfo(String userInfo){
        UserInfoBean userBean=null;

        try {
            JSONObject jsonObject=new JSONObject(userInfo);
            JSONObject contentObject=jsonObject.getJSONObject("content");

            //获取用户信息
           String userid=contentObject.getString("userid");
            String usertoken=contentObject.getString("usertoken");
            String username=contentObject.getString("username");
            String userphone=contentObject.getString("userphone");
            String userheadimg=contentObject.getString("userheadimg");
            String addtime=contentObject.getString("addtime");
            String usersex=contentObject.getString("usersex");
            String usersign=contentObject.getString("usersign");


            // The constructor takes the fields in the order they are read above. Because all are
            // strings, reordering either side without the other would swap values silently.
            userBean=new UserInfoBean(userid,usertoken,username,userphone,userheadimg,addtime,usersex,usersign);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return userBean;

    }

}
