/*
 * Exercises the file helpers on files under a JUnit temporary folder. It covers zipping a folder
 * and unzipping it with ZipUtils and FileUtils, entries that point outside the destination, and
 * archives without folder entries. It also covers md5 of whole files and of head and tail, Base64,
 * and file size and delete. Archives are built by hand with ZipOutputStream where a case needs
 * entries that zipDirectory would not write. Each test uses only its own files, so test order does
 * not matter.
 */
package com.meizu.cloud.fileutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so names like "settings/general.json" work, and writes
     * the text as UTF-8.
     */
    private File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void zipDirectoryThenUnzipRestoresTree() throws IOException {
        File src = tmp.newFolder("src");
        write(src, "layout.xml", "<favorites/>");
        write(src, "settings/general.json", "[1,2]");
        File zip = new File(tmp.getRoot(), "backup.zip");

        ZipUtils.zipDirectory(zip.getPath(), src.getPath());
        // With "" only top-level names come back: the file and the folder, not the file inside it.
        // A set is used because order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("layout.xml", "settings")),
                new HashSet<>(ZipUtils.listZipEntries(zip.getPath(), "")));
        // The folder's own entry lists as "".
        assertEquals("[, general.json]", ZipUtils.listZipEntries(zip.getPath(), "settings").toString());

        File out = tmp.newFolder("out");
        // Unzips into an existing empty folder, and settings/ is recreated beneath it.
        ZipUtils.unzip(zip.getPath(), out.getPath());
        assertEquals("[1,2]", FileUtils.readFileToString(new File(out, "settings/general.json").getPath()));
        assertEquals("<favorites/>", FileUtils.readFileToString(new File(out, "layout.xml").getPath()));
    }

    @Test
    public void unzipRejectsEntriesOutsideTheDestination() throws IOException {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // The "../" prefix resolves to the parent of out, which is the temporary folder's
            // root, checked below.
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write(1);
        }
        File out = tmp.newFolder("out");
        try {
            ZipUtils.unzip(zip.getPath(), out.getPath());
            fail("an entry outside the destination was written");
        } catch (IOException expected) {
            // Even though unzip failed, nothing may have been written at the resolved location.
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
        // FileUtils.unzip skips such entries instead of failing.
        File out2 = tmp.newFolder("out2");
        // FileUtils.unzip takes the destination with a trailing separator. It returns true here
        // although its only entry was skipped.
        assertTrue(FileUtils.unzip(zip.getPath(), out2.getPath() + File.separator));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void unzipMakesMissingFoldersAndLetsGoOfTheArchive() throws IOException {
        // Entries in folders, with no entry of their own for the folder.
        File zip = new File(tmp.getRoot(), "flat.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // No "settings/" entry comes first, so both unzip methods must create the parent
            // folder themselves.
            z.putNextEntry(new ZipEntry("settings/general.json"));
            z.write("[1,2]".getBytes(StandardCharsets.UTF_8));
        }
        File streamed = tmp.newFolder("streamed");
        // The test never closes this FileInputStream, so the descriptor check below also requires
        // unzipStreamTo to close it.
        assertTrue(ZipUtils.unzipStreamTo(new FileInputStream(zip), streamed.getPath()));
        assertEquals("[1,2]", FileUtils.readFileToString(new File(streamed, "settings/general.json").getPath()));
        File out = tmp.newFolder("flat");
        assertTrue(FileUtils.unzip(zip.getPath(), out.getPath() + File.separator));
        assertEquals("[1,2]", FileUtils.readFileToString(new File(out, "settings/general.json").getPath()));
        // The archive is deleted, and no handle of this process still holds it open.
        assertFalse(zip.exists());
        // Linux only: each entry in /proc/self/fd links to the file it holds open. A deleted
        // file's link still begins with its old path, so any unclosed stream on the zip fails
        // here.
        for (String fd : new File("/proc/self/fd").list()) {
            Path link = Paths.get("/proc/self/fd", fd);
            assertFalse(Files.isSymbolicLink(link) && Files.readSymbolicLink(link).toString().startsWith(zip.getPath()));
        }
    }

    @Test
    public void md5OfFilesAndOfHeadAndTail() throws IOException {
        File f = write(tmp.getRoot(), "a.txt", "hello");
        assertEquals("5d41402abc4b2a76b9719d911017c592", Md5Hasher.fileMd5(f.getPath()));
        // A missing file gives null rather than an exception.
        assertNull(Md5Hasher.fileMd5(new File(tmp.getRoot(), "missing").getPath()));
        // Each byte becomes two lower-case hex digits with a leading zero, so 0x0a gives "0a", not
        // "a".
        assertEquals("0aff", Md5Hasher.toHex(new byte[]{0x0a, (byte) 0xff}));

        // Too short for two separate ranges.
        assertNull(Md5Hasher.partialFileMd5(f.getPath(), 4));
        // For "hello" with n = 4, 4 + 4 exceeds the 5 bytes, so the result above is null. For
        // "abcdefghij" with n = 3, the first three bytes "abc" and the last three "hij" are hashed
        // in sequence, matching the md5 of a file holding "abchij".
        File g = write(tmp.getRoot(), "b.txt", "abcdefghij");
        File headTail = write(tmp.getRoot(), "c.txt", "abchij");
        assertEquals(Md5Hasher.fileMd5(headTail.getPath()), Md5Hasher.partialFileMd5(g.getPath(), 3));
    }

    @Test
    public void base64RoundTripUsesTheStandardAlphabet() {
        byte[] data = "a?b>c".getBytes(StandardCharsets.UTF_8);
        String encoded = Base64Coder.encodeToString(data);
        // Comparing with java.util.Base64's basic encoder pins the alphabet and the padding, and
        // decoding must give back the same bytes.
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded);
        assertArrayEquals(data, Base64Coder.decode(encoded));
    }

    @Test
    public void fileSizeAndDeleteOfMissingFiles() throws IOException {
        File f = write(tmp.getRoot(), "d/e.txt", "12345");
        assertEquals(5, FileUtils.getFileSize(f.getPath()));
        assertTrue(FileUtils.deleteFile(f.getPath()));
        // A missing file reports size 0.
        assertEquals(0, FileUtils.getFileSize(f.getPath()));
        assertFalse(FileUtils.deleteFile(f.getPath()));
        // The parent "d" is empty by now and still is not deleted.
        assertFalse("directories are never deleted", FileUtils.deleteFile(f.getParent()));
    }
}
