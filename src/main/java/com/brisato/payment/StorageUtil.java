package com.brisato.payment;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * writes downloaded files to the external storage (sd card)
 */
public class StorageUtil {

    /** folder of the plugin's update apk, under the sd card */
    public static final String UPDATE_DIRPATH = "brisato/update/";

    private String sdPath;

    public StorageUtil() {
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * writes the stream to dir/name under the sd card
     * @return the file written, null when it could not be written
     */
    public File write2SDFromInput(String dir, String name, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            File folder = new File(sdPath + dir);
            folder.mkdirs();
            file = new File(folder, name);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
