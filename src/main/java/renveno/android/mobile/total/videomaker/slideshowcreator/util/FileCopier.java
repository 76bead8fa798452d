package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /**
     * Copies the file at sourcePath to targetDir + fileName. targetDir must end with a separator
     * because the name is joined by plain concatenation, e.g. "/out/" + "a.png". Returns false
     * when the copy fails, e.g. the source is missing or the disk is full.
     */
    public static boolean copyFile(String sourcePath, String fileName, String targetDir){
        InputStream input = null;
        OutputStream output = null;
        try {
            File directory = new File(targetDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            input = new FileInputStream(sourcePath);
            output = new FileOutputStream(targetDir + fileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            input.close();
            output.flush();
            output.close();
            return true;
        }catch (Exception e){
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }

}
