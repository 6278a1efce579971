package com.meizu.cloud.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Appends log lines "header tag: message" to log.txt in the folder given to open.
 */
public class LogWriter {
    private static final String FILE_NAME = "log.txt";
    private BufferedWriter writer;

    public void open(String dir) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("create " + dir + " failed");
        }
        writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(folder, FILE_NAME), true), StandardCharsets.UTF_8));
    }

    public void write(String header, String tag, String message) throws IOException {
        writer.write(header + tag + ": " + message);
        writer.newLine();
    }

    public void close() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
