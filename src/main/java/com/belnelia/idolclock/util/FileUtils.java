package com.belnelia.idolclock.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Folder under the app's external files dir, or under filesDir when there is none; made if
     * missing. An empty name gives the base folder.
     */
    static File getAppDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Saves the bitmap as fileName in the app's files and returns the file's path, or null when
     * writing fails.
     *
     * @param isJpeg true for JPEG (quality 90), false for PNG
     */
    public static String saveFile(Context context, String fileName, Bitmap bitmap, boolean isJpeg) {
        File file = new File(getAppDir(context, ""), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前时间，如20200101093005
     */
    public static String GetNowTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
