/*
 * Turns a JSON response into an AnchorState built from the userid, checkstatus and checkremark
 * strings in its content object. Any parse error is printed and yields null rather than a partly
 * filled object.
 */
package com.renlarix.tools.parse;

import com.renlarix.tools.bean.AnchorState;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseAnchorState {
    public static AnchorState parseAnchorState(String json){
        AnchorState anchorState=null;

        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONObject contentObject=jsonObject.getJSONObject("content");
            String userid=contentObject.getString("userid");
            String checkstatus=contentObject.getString("checkstatus");
            String checkremark=contentObject.getString("checkremark");
            anchorState=new AnchorState(userid,checkstatus,checkremark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return anchorState;
    }
}
