/*
 * Extracts the string in content.key of a JSON response. A null or empty input skips parsing, and
 * both that case and any parse error return null, so null means no usable key.
 */
package com.renlarix.tools.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析密钥
 */

public class ParseKey {
    //解析key
    public static String parseSecretKey(String key){
        if (key!=null && key.length()>0){
            try {
                JSONObject jsonObject=new JSONObject(key);
                //获取内容并解析
                JSONObject contentObject=jsonObject.getJSONObject("content");
                //最终得到的密钥
                String secretKey=contentObject.getString("key");
                return secretKey;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
