/*
 * Computes MD5 digests as lowercase hex strings, either of a whole file, of any input stream, or
 * of a file's first and last bytes only. fileMd5 opens the file and passes it to streamMd5, which
 * feeds the digest in 1024-byte chunks and hands the result to toHex. partialFileMd5 reads the
 * head and the tail through two separate streams into one digest. Failures are printed and come
 * back as null instead of being thrown.
 */
package com.meizu.cloud.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Hasher {

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * streamMd5 catches its own errors, so this catch only sees a failure to open the file. The
     * stream is closed in finally whether hashing succeeded or not.
     */
    public static String fileMd5(String path) {
        InputStream ins = null;
        try {
            ins = new FileInputStream(path);
            return streamMd5(ins);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static String streamMd5(InputStream ins) {
        final int size = 1024;
        byte[] buffer = new byte[size];
        int read = 0;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((read = ins.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // MD5 yields 16 bytes, so the hex string is always 32 characters.
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHex(byte[] bytes) {
        int j = bytes.length;
        // Each byte becomes two characters, so the array is twice the byte count.
        char str[] = new char[j << 1];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte byte0 = bytes[i];
            // The byte is masked before shifting so a negative byte does not sign-extend; for
            // example 0xA5 gives 'a' here and '5' on the next line.
            str[k++] = hexDigits[(byte0 & 0xf0) >>> 4];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }

    // Hashes only the first and the last readlen bytes of the file.
    public static String partialFileMd5(String path, int readlen) {
        InputStream ins = null;
        try {
            int size = 1024;
            byte[] buffer = new byte[size];
            int read = 0;
            int total = 0;
            File file = new File(path);
            long fileLen = file.length();
            // The file must hold at least twice readlen so head and tail cannot overlap; with
            // readlen 4096, a file shorter than 8192 bytes returns null.
            if (fileLen < readlen * 2) {
                return null;
            }

            ins = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads are capped at the buffer size, so readlen 2500 is read as 1024, 1024 and 452
            // bytes.
            while (total < readlen) {
                int len = readlen - total;
                if (len > buffer.length) {
                    len = buffer.length;
                }
                read = ins.read(buffer, 0, len);
                if (read <= 0) {
                    break;
                }
                total += read;
                digest.update(buffer, 0, read);
            }
            ins.close();
            // A fresh stream starts again at offset 0, from which the tail is reached by skipping.
            ins = new FileInputStream(path);
            // For a 10000-byte file and readlen 4096 this skips 5904 bytes, leaving exactly the
            // last 4096 to read.
            long skip = fileLen - readlen;
            while (skip > 0) {
                long actual = ins.skip(skip);
                if (actual > 0) {
                    skip -= actual;
                }
            }
            while ((read = ins.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
