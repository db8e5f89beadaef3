/*
 * Pulls the uploaded cover image path from the content.img field of a JSON response. On a parse
 * error it returns the empty string rather than null, so callers should test for emptiness.
 */
package com.renlarix.tools.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封面上传
 */
public class ParseImagePath {
    //解析图片路径
    public static String parseImagePath(String imagePath){
        //content数据格式直接包含img字段，以字符串格式传输
        String path="";
        try {
            JSONObject imageContentObject=new JSONObject(imagePath);
            JSONObject contentObject=imageContentObject.getJSONObject("content");
            path=contentObject.getString("img");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return path;
    }
}
