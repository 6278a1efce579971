/*
 * Creates and extracts zip archives. Folders and files are packed recursively under names relative
 * to the given item, a single stream is wrapped as one entry, and archives are unpacked into a
 * folder or into a stream, or have their entry names listed. The copy loops, apart from
 * unzipStreamTo, take their 4096-byte buffer from getBuffer, which holds it through a weak
 * reference so it can be collected between uses. Extraction into a folder checks each entry's
 * resolved path with ensureInside before creating anything.
 */
package com.meizu.cloud.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    // Shared copy buffer, kept only as long as the GC allows.
    private static WeakReference<byte[]> bufferCache = null;

    /**
     * Reuses the cached array if the collector has not cleared it, otherwise allocates a new one.
     */
    private static byte[] getBuffer() {
        byte[] buffer = null;
        buffer = (bufferCache == null ? null : bufferCache.get());
        if (buffer == null) {
            buffer = new byte[4096];
        }
        // A new reference is made only when the array changed, so repeated calls with a live
        // buffer allocate nothing.
        if (bufferCache == null || buffer != bufferCache.get()) {
            bufferCache = new WeakReference<byte[]>(buffer);
        }
        return buffer;
    }

    // Rejects zip entries that would resolve outside of the destination folder.
    private static void ensureInside(File dir, File target) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so an entry such as
        // "a/../../x" is compared by where it really lands.
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator keeps a sibling such as "/data/out2" from passing as inside
        // "/data/out".
        if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry outside of destination " + target);
        }
    }

    /**
     * An existing zip is deleted first; a missing source folder returns without creating one. Each
     * child of the folder is placed at the archive root, so the folder itself gets no entry:
     * folder "d" holding "a.txt" yields entry "a.txt".
     */
    public static void zipDirectory(String zipFileName, String dir) throws IOException {
        File zfile = new File(zipFileName);
        if (zfile.exists()) {
            zfile.delete();
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            String[] arr = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                arr[i] = dir + "/" + files[i].getName();
            }
            zipFiles(zipFileName, arr);
        }
    }

    /**
     * Paths that do not exist are skipped silently; each existing one is added at the archive root
     * under its own name.
     */
    public static void zipFiles(String zipFileName, String... files) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFileName));
        try {
            for (int i = 0; i < files.length; i++) {
                if (new File(files[i]).exists()) {
                    addToZip(zip, new File(files[i]), "");
                }
            }
        } finally {
            zip.close();
        }
    }

    public static void zipFile(String zipFileName, File file) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFileName));
        try {
            addToZip(zip, file, "");
        } finally {
            zip.close();
        }
    }

    /**
     * Names join parent and child with "/": folder "docs" holding "x.txt" yields "docs/" and then
     * "docs/x.txt". The trailing "/" on folder entries is what makes ZipEntry.isDirectory true
     * when the archive is read back.
     */
    private static void addToZip(ZipOutputStream zip, File file, String parent) throws IOException {
        if (file.isDirectory()) {
            String name = (parent.length() == 0 ? file.getName() : parent + "/" + file.getName());
            final ZipEntry entry = new ZipEntry(name + "/");
            entry.setTime(file.lastModified());
            zip.putNextEntry(entry);
            final File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                addToZip(zip, files[i], name);
            }
        } else {
            final String name = (parent.length() == 0 ? file.getName() : parent + "/" + file.getName());
            final ZipEntry entry = new ZipEntry(name);
            entry.setTime(file.lastModified());
            zip.putNextEntry(entry);
            FileInputStream in = new FileInputStream(file);
            try {
                final byte[] buf = getBuffer();
                int offset = 0;
                while ((offset = in.read(buf)) != -1) {
                    zip.write(buf, 0, offset);
                }
            } finally {
                in.close();
            }
        }
    }

    public static void zipStream(InputStream in, OutputStream os) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(os);
        // The whole stream becomes one entry named "/", the same name listZipEntries skips when
        // listing the root.
        zip.putNextEntry(new ZipEntry("/"));
        final byte[] buf = getBuffer();
        int offset = 0;
        while ((offset = in.read(buf)) != -1) {
            zip.write(buf, 0, offset);
        }
        // The input, the zip stream and the caller's output stream are all closed here.
        in.close();
        zip.close();
        os.close();
    }

    /**
     * Only the first entry's data is copied; later entries are ignored. An empty archive returns
     * without closing any of the streams.
     */
    public static void unzipStream(InputStream in, OutputStream os) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        ZipEntry ze = z.getNextEntry();
        if (ze == null) {
            return;
        }
        final byte[] buf = getBuffer();
        int offset = 0;
        while ((offset = z.read(buf)) != -1) {
            os.write(buf, 0, offset);
        }
        z.close();
        in.close();
        os.close();
    }

    public static void unzip(String zipFileName, String extPlace) throws IOException {
        ZipInputStream z = new ZipInputStream(new FileInputStream(zipFileName));
        try {
            ZipEntry ze;
            while ((ze = z.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    String name = ze.getName();
                    // Drops the trailing "/" that marks a directory entry.
                    name = name.substring(0, name.length() - 1);
                    File f = new File(extPlace + File.separator + name);
                    // The check runs before mkdirs, so nothing is created outside extPlace.
                    ensureInside(new File(extPlace), f);
                    f.mkdirs();
                    f.setLastModified(ze.getTime());
                } else {
                    final File f = new File(extPlace + File.separator + ze.getName());
                    ensureInside(new File(extPlace), f);
                    final File dir = f.getParentFile();
                    // Parents are created because an archive need not list folder entries before
                    // the files inside them.
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(f);
                    try {
                        int offset = 0;
                        byte[] buf = getBuffer();
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive.
                        while ((offset = z.read(buf)) != -1) {
                            out.write(buf, 0, offset);
                        }
                    } finally {
                        out.close();
                    }
                    // The timestamp is set after the stream is closed so the write does not
                    // replace it.
                    f.setLastModified(ze.getTime());
                }
            }
        } finally {
            z.close();
        }
    }

    /**
     * A null fromDir returns every full entry name; "" or "/" returns distinct top-level names;
     * any other value returns the direct children of that folder. For entries "a/", "a/b.txt" and
     * "a/c/d.txt" with fromDir "a", the result is "", "b.txt" and "c". The LinkedHashSet keeps
     * archive order and drops duplicates.
     */
    public static Collection<String> listZipEntries(String sourceFile, String fromDir) throws IOException {
        ZipInputStream z = new ZipInputStream(new FileInputStream(sourceFile));
        ZipEntry ze;
        Set<String> ret = new LinkedHashSet<String>();
        final boolean listAll = (fromDir == null);
        final boolean rootDir = (fromDir == null || fromDir.length() == 0 || "/".equals(fromDir));
        if (!rootDir) {
            // The trailing slash stops "a" from matching names under a folder such as "ab/".
            fromDir = fromDir + "/";
        }
        try {
            while ((ze = z.getNextEntry()) != null) {
                String name = ze.getName();
                if (listAll) {
                    ret.add(name);
                    continue;
                }
                if (rootDir) {
                    if (name.equals("/")) {
                        continue;
                    }
                    if (name.indexOf('/') < 0) {
                        ret.add(name);
                    } else {
                        // Keeps only the first path segment, so "a/b.txt" lists as "a".
                        ret.add(name.substring(0, name.indexOf('/')));
                    }
                } else {
                    if (name.startsWith(fromDir)) {
                        int idx = name.indexOf('/', fromDir.length());
                        if (idx > 0) {
                            name = name.substring(fromDir.length(), idx);
                            ret.add(name);
                        } else {
                            name = name.substring(fromDir.length());
                            ret.add(name);
                        }
                    }
                }

            }
        } finally {
            z.close();
        }
        return ret;
    }

    /**
     * Extracts every entry into extPlace, creating the folder if needed. It throws if the
     * destination is not a folder, if the stream is null, or on any failure, and returns true once
     * all entries are written.
     */
    public static boolean unzipStreamTo(InputStream apk, String extPlace) throws IOException {
        File dest = new File(extPlace);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        if (!dest.isDirectory()) {
            throw new IOException("Invalid Unzip destination " + dest);
        }
        if (apk == null) {
            throw new IOException("InputStream is null");
        }
        FileOutputStream output = null;
        ZipInputStream zipInput = null;
        try {
            zipInput = new ZipInputStream(apk);
            while (true) {
                ZipEntry zipEntry = zipInput.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                String fileName = dest.getAbsolutePath() + File.separator + zipEntry.getName();
                ensureInside(dest, new File(fileName));
                // Zip entry that ends with '/' is a directory.
                if (zipEntry.getName().charAt(zipEntry.getName().length() - 1) == File.separatorChar) {
                    File newFile = new File(fileName);
                    // A folder that already exists is skipped; mkdirs returning false on any other
                    // folder is reported as an error.
                    if (newFile.exists()) {
                        continue;
                    }
                    if (!newFile.mkdirs()) {
                        throw new IOException("Unable to create folder " + newFile);
                    }
                } else {
                    // The parent folder is made here, as the archive need not hold an entry for it.
                    new File(fileName).getParentFile().mkdirs();
                    // The same variable holds each file's stream in turn; finally closes the last
                    // one again if an error interrupts a copy.
                    output = new FileOutputStream(fileName);
                    byte bytes[] = new byte[1024];
                    int i;
                    while ((i = zipInput.read(bytes)) != -1) {
                        output.write(bytes, 0, i);
                    }
                    output.close();
                }
            }
            return true;
        } finally {
            if (output != null)
                output.close();

            if (zipInput != null) {
                // The current entry is closed before the archive stream itself.
                zipInput.closeEntry();
                zipInput.close();
            }
        }
    }
}
