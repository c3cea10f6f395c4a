/*
 * An eagerly created singleton whose createFile resolves a relative path under the chosen root. It
 * creates any missing parent directories and then creates the file only if it is absent. An
 * existing file is returned as it is, with its contents kept.
 */
package com.example.community.io;

import android.content.Context;

import com.android.jsbcmasterapp.application.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * 在应用自己的存储目录 (外部 files 目录, 没有时用内部 files 目录) 下创建文件
 */
public class FileHelper {

    private static final FileHelper instance = new FileHelper();

    private FileHelper() {
    }

    public static FileHelper get() {
        return instance;
    }

    /**
     * 创建文件及其上级目录
     * @param relativePath  相对路径, 如 "jsbcSounds/xxx.mp3"
     */
    public File createFile(String relativePath) {
        Context context = MyApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File file = new File(root, relativePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // The exists check means an existing file is neither recreated nor truncated.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
