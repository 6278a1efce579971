/*
 * Wraps a ResponseBody so that reading its source reports cumulative bytes, percent and speed to a
 * ProgressListener at most once per interval. The counting starts at startOffset, so a resumed
 * download reports totals for the whole file rather than for this response alone.
 */
package com.meizu.cloud.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.meizu.cloud.log.Logger;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {

    private static final String TAG = "ProgressResponseBody";
    /**
     * A report goes out only when more than 1,500 ms have passed since the last one; bytes read in
     * between are summed into it.
     */
    private static final long PROGRESS_INTERVAL_MS = 1500;

    private ResponseBody body;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    private long startOffset;
    private long contentLength;

    public ProgressResponseBody(long startOffset,long contentLength, ResponseBody body, ProgressListener listener) {
        this.startOffset = startOffset;
        this.contentLength = contentLength;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    /**
     * Returns the wrapped body's own length, not the contentLength field that percent is computed
     * from.
     */
    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every reader shares one counted source.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            private long totalBytesRead = startOffset;
            private long bytesSinceReport = 0;
            private long lastReportTime = System.currentTimeMillis();

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // Bodies that are not application streams pass through without counting or
                // reports.
                if(!StreamChecker.isStream(body))
                    return super.read(sink, byteCount);

                long bytesRead = super.read(sink, byteCount);
                // A -1 from the end of the stream adds nothing to either count.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                bytesSinceReport += bytesRead != -1 ? bytesRead : 0;
                long now = System.currentTimeMillis();
                long timeSinceReport = now - lastReportTime;
                if (timeSinceReport > PROGRESS_INTERVAL_MS) {
                    // Bytes per second with integer division: 300,000 bytes over 1,600 ms gives
                    // 187,500.
                    long netSpeed = bytesSinceReport * 1000 / timeSinceReport;
                    // For example, 5,000 of 20,000 bytes gives 25. An unknown or zero length gives 0.
                    int progress = contentLength > 0 ? (int)(totalBytesRead * 100 / contentLength) : 0;
                    bytesSinceReport = 0;
                    lastReportTime = now;
                    if (listener != null) {
                        // isRunning is false only for the end-of-stream read, and that read
                        // reports only if the interval has also passed.
                        listener.onProgress(totalBytesRead, progress , netSpeed, bytesRead != -1);
                    }
                    Logger.verbose(TAG, "download progress log: " + "contentLength = " + contentLength
                            + ", totalBytesRead = " + totalBytesRead + ", progress = " + progress + ", netSpeed = " + netSpeed);
                }
                return bytesRead;
            }
        };
    }

    public interface ProgressListener {

        void onProgress(long totalBytesRead, int progress, double speed, boolean isRunning);
    }
}
