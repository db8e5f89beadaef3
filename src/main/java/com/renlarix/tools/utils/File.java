/*
 * Writes bitmaps as PNG at quality 100 to fixed names under DCIM in external storage, creating the
 * folder first, and removes files recursively. Each save overwrites the previous file. Write
 * errors are printed and not reported to the caller. The class name hides java.io.File, hence the
 * qualified names.
 */
package com.renlarix.tools.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片文件：头像和预约主题图的保存，以及上传后的清理
 */
public class File {
    /**
     * Removes a file, or every file below a folder; the folder itself stays for the next photo.
     */
    public static void delete(java.io.File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, which is then deleted. An empty folder gives an
        // empty array and is left as it is.
        java.io.File[] children = file.listFiles();
        if (children == null) {
            file.delete();
            return;
        }
        for (java.io.File child : children) {
            delete(child);
            // Subfolders are deleted once the recursive call has emptied them, so only the folder
            // passed in remains.
            if (child.isDirectory()) {
                child.delete();
            }
        }
    }

    /** 保存到 DCIM/header/header.png */
    public static void saveHeadBitmap(Bitmap bitmap) {
        save(bitmap, "header", "header.png");
    }

    /** 保存到 DCIM/appoint/appoint_theme.png */
    public static void saveRomeBitmap(Bitmap bitmap) {
        save(bitmap, "appoint", "appoint_theme.png");
    }

    private static void save(Bitmap bitmap, String folder, String name) {
        java.io.File dir = new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new java.io.File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
