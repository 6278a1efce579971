/*
 * Package-private contract for writing raw text or level-tagged records and flushing them.
 */
package com.meizu.support;

import java.io.IOException;

interface LogWriter {
    void write(String content) throws IOException;
    void writeRecord(String level, String tag, String content) throws IOException;
    void flush() throws IOException;
}
