/*
 * Wraps another RequestBody, forwarding its content type and length, and counts bytes while
 * writing to report progress. writeTo wraps the real sink in a counting ForwardingSink. It writes
 * the inner body through a buffer over that counter and flushes, so every byte passes through the
 * count. Reports go to the listener and the verbose log, with more than one second between them.
 */
package com.meizu.cloud.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import com.meizu.cloud.log.Logger;

import java.io.IOException;

public class ProgressRequestBody extends RequestBody {

    private static final String TAG = "ProgressRequestBody";
    private static final long UPDATE_INTERVAL_MS = 1000;

    private RequestBody requestBody;
    private long contentLength;
    private ProgressListener listener;

    public interface ProgressListener {
        /**
         * totalWriteBytes counts bytes written so far, progress is a whole percent of the wrapped
         * body's length, and speed is bytes per second since the previous report.
         */
        void onProgress(long totalWriteBytes, int progress, double speed);
    }

    public ProgressRequestBody(RequestBody body, long contentLength, ProgressListener listener) {
        this.requestBody = body;
        this.contentLength = contentLength;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is made on each writeTo, so the counters restart if the body is
        // written again.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        requestBody.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would never reach the counter or the
        // real sink.
        bufferedSink.flush();
    }

    // Counts written bytes and reports progress and speed at most once per interval
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long totalWriteBytes = 0;
            long tempWriteBytes = 0;
            // The clock starts when the sink is made, so the first report comes once more than a
            // second of writing has passed.
            long updateTime = System.currentTimeMillis();
            long totalBytes = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read from the wrapped body on the first write rather than taken
                // from the constructor's length.
                if (totalBytes == 0) {
                    totalBytes = ProgressRequestBody.this.contentLength();
                }
                tempWriteBytes += byteCount;
                totalWriteBytes += byteCount;
                long currentTime = System.currentTimeMillis();
                long deltaTime = currentTime - updateTime;
                // Writes within one second of the last report are counted but not reported.
                // Example: 300000 bytes over 1500 ms gives speed 300000*1000/1500 = 200000; with
                // 600000 of 1200000 bytes written, progress is 50.
                if (deltaTime > UPDATE_INTERVAL_MS) {
                    long speed = tempWriteBytes * 1000 / deltaTime;
                    int progress = (int) (100 * totalWriteBytes / totalBytes);
                    tempWriteBytes = 0;
                    updateTime = currentTime;
                    if (listener != null) {
                        listener.onProgress(totalWriteBytes, progress, speed);
                    }
                    Logger.verbose(TAG, "content length = " + ProgressRequestBody.this.contentLength() + ", write length = " +
                            totalWriteBytes + ", progress = " + progress + "");
                }
            }
        };
    }
}
