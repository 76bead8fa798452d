/*
 * Copies all remaining bytes of a caller-supplied InputStream into a file at outputPath, creating
 * or truncating that file.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamSaver {

    InputStream input;
    String outputPath;

    public StreamSaver(InputStream input, String outputPath){
        this.input = input;
        this.outputPath = outputPath;
    }

    public void save() throws IOException {
        File outFile = new File(outputPath);
        OutputStream output = null;

        output = new BufferedOutputStream(new FileOutputStream(outFile));
        byte[] bytes = new byte[1024];
        int read;

        try {
            // The loop ends only at -1 (end of stream); the output is closed in finally, but the
            // input stays open for its owner to close.
            while ((read = input.read(bytes)) >= 0){
                output.write(bytes, 0, read);
            }
            output.flush();
        } finally {
            output.close();
        }
    }

}
