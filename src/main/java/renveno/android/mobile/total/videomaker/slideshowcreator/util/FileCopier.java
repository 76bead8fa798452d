package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /**
     * Copies the file at path dir_from to dir_to + file_name. dir_to must end with a separator
     * because the name is joined by plain concatenation, e.g. "/out/" + "a.png".
     */
    public static void copyFile(String dir_from, String file_name, String dir_to){
        try {
            File directory = new File(dir_to);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            InputStream input = new FileInputStream(dir_from);
            OutputStream output = new FileOutputStream(dir_to + file_name);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            input.close();
            output.flush();
            output.close();
        }catch (Exception e){

        }
    }

}
