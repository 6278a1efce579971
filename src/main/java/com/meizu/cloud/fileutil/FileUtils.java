/*
 * Static helpers for local file work: existence and size checks, reading, writing, copying,
 * deleting, and unzipping an archive. The writers copyStreamToFile and writeStringToFile delete
 * any existing target, create its parent folders, and then write fresh content. The readers that
 * catch exceptions return an empty string or null instead of throwing. fileExists, readFile,
 * writeFile, writeToFile and copy only delegate to other methods here. Streams are closed in
 * finally blocks, some through IoUtils.closeQuietly.
 */
package com.meizu.cloud.fileutil;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import okio.BufferedSource;

public class FileUtils {
    private static final int ERROR_CODE_101 = 101;
    private static final int ERROR_CODE_102 = 102;

    /**
     * True only when the path exists and the process may read it; a readable directory also
     * passes.
     */
    public static boolean isReadable(String filename) {
        final File file = new File(filename);
        return file.exists() && file.canRead();
    }

    /**
     * Returns 0 for an empty file and also for a missing or unreadable one, so callers cannot tell
     * these cases apart.
     */
    public static long getFileSize(String filename) {
        final File file = new File(filename);
        long filesize;
        if (isReadable(filename) == true) {
            filesize = file.length();
        } else {
            filesize = 0;
        }
        return filesize;
    }

    /**
     * Creates the parent folders of fileName first, then deletes it. A directory is refused with
     * false; for anything else the result is File.delete's, which is also false when nothing
     * exists at that path.
     */
    public static final boolean deleteFile(String fileName) {
        makeParentDirs(fileName);
        final File file = new File(fileName);
        if (file != null) {
            if (file.isDirectory()) {
                return false;
            } else {
                return file.delete();
            }
        }
        return true;
    }

    /**
     * First tries a plain delete, which succeeds only for a file or an empty directory. If that
     * fails, it deletes each child, recursing into subdirectories that are not empty, and then
     * retries on dir itself. Failures are ignored and not reported to the caller.
     */
    public static final void deleteDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) return;

        if (!dir.delete()) {
            File files[] = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        if (!files[i].delete()) {
                            deleteDir(files[i].getAbsolutePath());
                        }
                    } else {
                        files[i].delete();
                    }
                }
            }
            dir.delete();
        }
    }

    /**
     * Creates every missing ancestor of filePath but not filePath itself; a bare name with no
     * parent does nothing.
     */
    public static final void makeParentDirs(String filePath) {
        final File file = new File(filePath);
        if (file != null) {
            final File parent = file.getParentFile();
            if (parent != null && parent.exists() == false) {
                parent.mkdirs();
            }
        }
    }

    /**
     * Reads once into a buffer sized by available() and decodes it as UTF-8. Every exception is
     * printed and swallowed, so a missing file yields "" rather than an IOException.
     */
    public static String readFileToString(String path) throws IOException {
        makeParentDirs(path);
        FileInputStream fin = null;
        String res = "";
        try {
            fin = new FileInputStream(new File(path));
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fin);
        }
        return res;
    }

    /**
     * Walks entry names with ZipInputStream but takes each entry's bytes from ZipFile. Names
     * containing "../" or "..\" are skipped, directory entries become folders, and files are
     * created or overwritten. An empty srcPath does nothing and still returns true. Otherwise true
     * is returned unless an exception escapes, and the archive is deleted once every entry has
     * been written.
     */
    public static boolean unzip(String srcPath, String desPath)
            throws IOException {
        File zipPathFile = null;
        if (!TextUtils.isEmpty(srcPath)) {
            zipPathFile = new File(srcPath);
        }
        if (zipPathFile != null) {
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(
                    zipPathFile));
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(zipPathFile);
                ZipEntry zipEntry;
                String szName = "";
                while ((zipEntry = inZip.getNextEntry()) != null) {
                    szName = zipEntry.getName();
                    // skip entries that would escape the destination directory
                    if (szName.contains("../") || szName.contains("..\\")) {
                        continue;
                    }
                    // desPath is joined by plain concatenation, so it needs its trailing
                    // separator: "/out/" + "a/b.txt" gives /out/a/b.txt, while "/out" would give
                    // /outa/b.txt.
                    File temp = new File(desPath + szName);
                    if (zipEntry.isDirectory()) {
                        temp.mkdirs();
                        continue;
                    } else {
                        if (!temp.exists()) {
                            // An archive need not hold an entry for each folder, so the file's
                            // parent directory is made here.
                            temp.getParentFile().mkdirs();
                            temp.createNewFile();
                        }
                        InputStream input = zipFile.getInputStream(zipEntry);
                        FileOutputStream output = new FileOutputStream(temp);
                        try {
                            byte[] buf = new byte[1024];
                            int numRead;
                            while ((numRead = input.read(buf)) != -1) {
                                output.write(buf, 0, numRead);
                            }
                        } finally {
                            output.close();
                            input.close();
                        }
                    }
                }
                // Reached only after all entries were written; an exception leaves the archive in
                // place.
                zipPathFile.delete();
            } finally {
                inZip.closeEntry();
                inZip.close();
                if (zipFile != null) {
                    zipFile.close();
                }
            }
        }
        return true;
    }

    /**
     * Overwrites destPath with an asset opened through the context's AssetManager. The output is
     * opened first, so destPath is created or truncated even if the asset cannot be opened. Parent
     * folders are not created. The method returns true whenever it returns; failures come out as
     * IOException.
     */
    public static boolean copyAssetToFile(Context context, String assetPath, String destPath) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        boolean isSuccess = true;
        try {
            out = new FileOutputStream(destPath);
            in = context.getAssets().open(assetPath);
            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, numRead);
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null){
                in.close();
            }
        }
        return isSuccess;
    }

    public static boolean exists(String path){
        File file = new File(path);
        return file.exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static String readFile(String path) throws IOException {
        return readFileToString(path);
    }

    public static void writeFile(String str, String destPath) throws IOException {
        writeStringToFile(str, destPath);
    }

    public static void writeToFile(InputStream in, File destFile) throws IOException {
        copyStreamToFile(in, destFile);
    }

    public static void copy(BufferedSource source, File destFile) throws IOException {
        copyStreamToFile(source.inputStream(), destFile);
    }

    /**
     * Follows File.mkdirs, so it returns false when the directory already exists as well as when
     * creation fails.
     */
    public static boolean createDirs(String dirPath) {
        return new File(dirPath).mkdirs();
    }

    /**
     * Deletes any existing destFile, creates its parent folders, then copies in through a 16 KB
     * buffer. Once writing starts, this method closes in; on the early return below, the caller
     * still owns it.
     */
    public static void copyStreamToFile(InputStream in, File destFile) throws IOException {
        File parentFile = destFile.getParentFile();

        if (destFile.exists()) {
            destFile.delete();
        }

        if (parentFile != null) parentFile.mkdirs();

        // If the file cannot be created, the method returns without an error and without writing.
        if (!destFile.exists() && !destFile.createNewFile()) return;

        FileOutputStream out = new FileOutputStream(destFile);
        try {
            byte[] buf = new byte[16*1024];
            while (true) {
                int readBytesCount = in.read(buf);
                // A read of 0 or -1 both end the copy, and the finally block closes both streams.
                if (readBytesCount <= 0) {
                    return;
                }
                out.write(buf, 0, readBytesCount);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            out.close();
        }
    }

    /**
     * Replaces destPath with str, encoded in the platform default charset. If the file cannot be
     * created, it returns without writing.
     */
    public static void writeStringToFile(String str, String destPath) throws IOException {
        File destFile = new File(destPath);
        File parentFile = destFile.getParentFile();

        if (destFile.exists())
            destFile.delete();

        if (parentFile != null) parentFile.mkdirs();

        if (!destFile.exists() && !destFile.createNewFile()) return;

        // Append mode writes from the start here, because the file was just deleted and recreated
        // empty, so the result is a full overwrite.
        FileOutputStream out = new FileOutputStream(destFile, true);
        OutputStreamWriter writer = new OutputStreamWriter(out);

        writer.write(str);
        writer.flush();
        out.flush();
        writer.close();
        out.close();
    }

    /**
     * Recursively mirrors srcPath into desPath, creating folders as needed and overwriting files
     * through copyFile. srcPath must be a directory, because listFiles yields null for a plain
     * file. The method returns false only when srcPath does not exist, and true otherwise whatever
     * copyFile reports. Entries that are neither directories nor regular files are skipped.
     */
    public static boolean copyDirectory(String srcPath, String desPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File des = new File(desPath);
        if (!des.exists()) {
            des.mkdirs();
        }
        File[] files = src.listFiles();
        String file;
        for (int i=0;i<files.length;i++) {
            if (files[i].isDirectory()) {
                file =files[i].getName();
                File newFile = new File(desPath + File.separatorChar + file);
                if (!newFile.exists()) {
                    newFile.mkdir();
                }
                copyDirectory(srcPath+ File.separatorChar + file,desPath+ File.separatorChar + file);
            } else {
                if (files[i].isFile()) {
                    file = files[i].getName();
                    copyFile(files[i].getAbsolutePath(), desPath
                            + File.separatorChar + file);
                }
            }
        }
        return true;
    }

    /**
     * Returns false when the source is missing. Otherwise it overwrites desPath byte for byte and
     * returns true, and failures are thrown as IOException.
     */
    public static boolean copyFile(String srcPath, String desPath) throws IOException {
        if (new File(srcPath).exists() == false) {
            return false;
        }

        InputStream in = null;
        OutputStream out = null;
        boolean isSuccess = true;
        try {
            out = new FileOutputStream(desPath);
            in = new FileInputStream(srcPath);
            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, numRead);
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null){
                in.close();
            }
        }
        return isSuccess;
    }

    /**
     * Appends srcFile's bytes to out and then closes both streams, including the out that the
     * caller supplied, so that stream cannot be reused afterwards.
     */
    public static void copyFileToStream(File srcFile, FileOutputStream out) throws IOException {
        try {
            FileInputStream in = new FileInputStream(srcFile);
            try {
                byte[] buf = new byte[16*1024];
                while (true) {
                    int readBytesCount = in.read(buf);
                    if (readBytesCount <= 0) {
                        break;
                    }
                    out.write(buf, 0, readBytesCount);
                }
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * Returns null when the file does not exist, and also on an IOException because text stays
     * null. Otherwise it returns the whole content decoded with the platform default charset.
     */
    public static String readTextFile(String file) {
        String text = null;
        File f = new File(file);
        if (!f.exists()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(f);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int read = 0;
            while ((read = inStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            byte[] result = output.toByteArray();
            text = new String(result);
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inStream);
        }
        return text;
    }

    /**
     * Loads the whole file into memory; any IOException, including a missing file, is printed and
     * gives null.
     */
    public static byte[] readFileToBytes(String file) {
        byte[] result = null;
        FileInputStream in = null;

        try {
            File f = new File(file);

            //得到文件输入流
            in = new FileInputStream(f);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int read;
            while ((read = in.read(b)) != -1) {
                out.write(b, 0, read);
            }

            //关闭
            out.close();

            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
            // everything written.
            result = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
        }

        return result;
    }
}
