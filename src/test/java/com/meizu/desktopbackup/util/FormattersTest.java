/*
 * Plain JUnit checks, with no Robolectric, of the speed formatter's unit steps, the app-name
 * formatter's choice of format and the apk copier's result.
 */
package com.meizu.desktopbackup.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FormattersTest {
    @Test
    public void speedStepsThroughUnits() {
        // A negative speed prints as 0.
        assertEquals("0B/S", SpeedFormatter.formatSpeed(-5));
        assertEquals("1023B/S", SpeedFormatter.formatSpeed(1023));
        // 1024 bytes is where KB begins. Just below the next step it still prints a whole number,
        // "1023KB/S".
        assertEquals("1KB/S", SpeedFormatter.formatSpeed(1024));
        assertEquals("1023KB/S", SpeedFormatter.formatSpeed(1024 * 1024 - 1));
        // Built with String.format because the decimal separator follows the default locale. 1.5
        // MB and 2 GB keep one decimal, while 150 MB, 20 GB and 200 GB print as whole numbers.
        assertEquals(String.format("%.1fMB/S", 1.5), SpeedFormatter.formatSpeed(1.5 * 1024 * 1024));
        assertEquals("150MB/S", SpeedFormatter.formatSpeed(150.0 * 1024 * 1024));
        assertEquals(String.format("%.1fGB/S", 2.0), SpeedFormatter.formatSpeed(2.0 * 1024 * 1024 * 1024));
        assertEquals("20GB/S", SpeedFormatter.formatSpeed(20.0 * 1024 * 1024 * 1024));
        assertEquals("200GB/S", SpeedFormatter.formatSpeed(200.0 * 1024 * 1024 * 1024));
    }

    @Test
    public void appNamesPickTheFormatByCountAndShortenLongPairs() {
        // One name uses the first format, and two names the second.
        assertEquals("Calendar failed", AppNamesFormatter.formatAppNames(
                Collections.singletonList("Calendar"), "%s failed", "%s,%s", "%s,%s +%d"));
        assertEquals("Mail,Maps", AppNamesFormatter.formatAppNames(
                Arrays.asList("Mail", "Maps"), "%s", "%s,%s", "%s,%s +%d"));
        // With three names, each of the first two is cut to four characters plus "...". The number
        // is the total count, 3, not the one name left over.
        assertEquals("Cale...,Weat... 3", AppNamesFormatter.formatAppNames(
                Arrays.asList("Calendar", "Weather", "Mail"), "%s", "%s,%s", "%s,%s %d"));
    }

    @Test
    public void apkCopierReportsACopyMade() throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File bak = new File(dir, "base.apk");
        File app = new File(dir, "app.apk");
        Files.write(bak.toPath(), "apk bytes".getBytes(StandardCharsets.UTF_8));
        // Returns true once the copy exists, and the copy's bytes match the source.
        assertTrue(ApkCopier.copyApk(bak.getPath(), app.getPath()));
        assertArrayEquals(Files.readAllBytes(bak.toPath()), Files.readAllBytes(app.toPath()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void appNamesRefuseAnEmptyList() {
        // An empty name list has no format to pick, so it throws.
        AppNamesFormatter.formatAppNames(Collections.<String>emptyList(), "%s", "%s,%s", "%s,%s %d");
    }
}
