/*
 * Copies everything from an input stream into a file, starting at byte offset from, creating
 * missing parent folders first. Existing bytes outside the written range stay as they were. Both
 * the input stream and the file are closed whether the copy succeeds or fails.
 */
package com.meizu.cloud.fileutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class StreamFileWriter {

    public static void writeStreamToFile(String fileName, long total, long from, InputStream ins) throws IOException {
        File file = new File(fileName);
        RandomAccessFile output = null;
        try {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Mode "rwd" does not truncate the file and pushes each write's content to the device
            // synchronously.
            output = new RandomAccessFile(file, "rwd");
            // Seeking past the current end makes the file grow when the first bytes are written.
            output.seek(from);
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = ins.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            IoUtils.closeQuietly(ins);
            IoUtils.closeQuietly(output);
        }
    }

}
