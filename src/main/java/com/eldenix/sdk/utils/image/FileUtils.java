/*
 * Reads and writes UTF-8 text files in a shared folder on external storage, and saves bitmaps as
 * JPEG into the public Pictures directory. Both text methods resolve names through getSdkFile, so
 * what saveFile writes is what readFile reads. The Activity arguments and the stored context are
 * not used by these methods. Text failures surface as IOException, and image failures as an empty
 * path.
 */
package com.eldenix.sdk.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：外部存储中各游戏共用的 SDK 文本文件，以及相册图片保存
 */
public class FileUtils {

    // 外部存储下的 SDK 公共目录，同一设备上的游戏共用
    private static final String SDK_DIR = "eldenix";

    private Context mContext;

    public FileUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Builds the path as external storage root, then SDK_DIR, then fileName; a fileName containing
     * separators reaches into subfolders, which saveFile creates.
     */
    private static File getSdkFile(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), SDK_DIR + File.separator + fileName);
    }

    /**
     * 读取文本文件，文件不存在时返回 ""
     */
    public static String readFile(Activity activity, String fileName) throws IOException {
        File file = getSdkFile(fileName);
        // A missing file reads as an empty string, so callers cannot tell it apart from an
        // existing empty file.
        if (!file.exists()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 1024-byte reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 保存文本文件（覆盖写入），目录不存在时先创建
     */
    public static void saveFile(Activity activity, String fileName, String content) throws IOException {
        File file = getSdkFile(fileName);
        File dir = file.getParentFile();
        // The folder is created only when it is absent; if mkdirs fails, the write stops with an
        // IOException that names the folder.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir.getAbsolutePath());
        }
        // Passing append as false truncates an existing file, so the new content fully replaces
        // the old.
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 以 JPEG 保存到系统相册目录
     *
     * @param name 文件名（不含扩展名）
     * @return 图片绝对路径，失败时为 ""
     */
    public String saveBitmap(String name, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return "";
            }
            // An existing picture with the same name in Pictures is overwritten.
            File file = new File(dir, name + ".jpg");
            OutputStream out = new FileOutputStream(file);
            boolean saved;
            try {
                // Quality 100 is the highest JPEG setting. compress returns false when it cannot
                // encode, and that result also leads to an empty path.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return saved ? file.getAbsolutePath() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
