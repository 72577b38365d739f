/*
 * Two file-size helpers: one reads a file's byte count, the other formats a byte count with a
 * unit.
 */
package cc.telsafen.riverPatrol.utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileUtils {

    /** 取得文件大小
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFileSize(File f) throws Exception
    {
        long size = 0;
        // A missing file is created empty and 0 is returned, so the file exists after the call.
        if (f.exists())
        {
            FileInputStream mFIS = new FileInputStream(f);
            size = mFIS.available();
            mFIS.close();
        }
        else
        {
            f.createNewFile();
        }
        return size;
    }

    /** 转换文件大小
     * @param fileSize
     * @return
     */
    public static String formatFileSize(long fileSize) {
        // The "#.00" pattern always shows two decimals but no leading zero, so 0 becomes ".00B"
        // and 1536 becomes "1.50K" (1536 / 1024 = 1.5).
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576L) {
            fileSizeString = df.format(fileSize / 1024.0) + "K";
        } else if (fileSize < 1073741824L) {
            fileSizeString = df.format(fileSize / 1048576.0) + "M";
        } else {
            fileSizeString = df.format(fileSize / 1073741824.0) + "G";
        }
        return fileSizeString;
    }
}
