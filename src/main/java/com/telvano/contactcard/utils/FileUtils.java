/*
 * Static file helpers for copying, existence checks and deletion, each taking a path string.
 * copyFile streams the source into an existing destination one byte at a time and reports the byte
 * count or -1, with closeQuietly releasing both streams on every path.
 */
package com.telvano.contactcard.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileUtils 文件工具类
 */
public class FileUtils {
    /**
     * 复制文件
     * @return -1 表示失败, 其他的值表示复制的字节数
     */
    public static long copyFile(String srcFileName, String destFileName) {
        long copyByte = 0;
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) { // 源文件不存在
            return -1;
        }
        File destFile = new File(destFileName);
        // The destination must already exist; FileOutputStream then truncates it, so copying a
        // 3-byte source over a 10-byte file returns 3 and leaves a 3-byte file.
        if (!destFile.exists()) { // 目标文件不存在
            return -1;
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(
                    new FileInputStream(srcFile));
            bos = new BufferedOutputStream(
                    new FileOutputStream(destFile));
            long count = 0;
            int temp = 0;
            // The buffered wrappers batch the single-byte reads and writes, and count is a long so
            // sources beyond the int range are counted correctly.
            while ((temp = bis.read()) != -1) {
                bos.write(temp);
                count++;
            }
            // 只有完整读完后才记录复制的字节数
            copyByte = count;
            bos.flush();

            bis.close();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            copyByte = -1;
        } catch (IOException e) {
            e.printStackTrace();
            copyByte = -1;
        } finally {
            closeQuietly(bis);
            closeQuietly(bos);
        }
        // An IO error after the existence checks returns -1; an empty source returns 0.
        return copyByte;
    }

    /**
     * The null check covers a stream that was never opened because its constructor threw.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String strFile) {
        File f=new File(strFile);
        try {
            // Only exceptions thrown by exists(), such as a SecurityException, are turned into
            // false.
            if(!f.exists()) {
                return false;
            }
        }catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 删除文件
     */
    public static void  deleteFile(String strFile) {
        File f = new File(strFile);
        // The boolean result of delete() is ignored, so a missing file or a non-empty directory
        // fails silently.
        f.delete();
    }
}
