/*
 * Turns a speed in bytes per second into short text with a B, KB, MB or GB unit, choosing the unit
 * and number of decimals by size band.
 */
package com.meizu.desktopbackup.util;

public class SpeedFormatter {
    private static final String UNIT_B = "B/S";
    private static final String UNIT_KB = "KB/S";
    private static final String UNIT_MB = "MB/S";
    private static final String UNIT_GB = "GB/S";

    public static String formatSpeed(double speedBytes) {
        String speedStr = "";

        if(speedBytes < 1024) {
            // Negative speeds show as 0B/S and fractions are cut, e.g. 512.9 gives "512B/S".
            speedStr = String.format("%dB/S",(int)(speedBytes>0?speedBytes:0));
        }else if(speedBytes >= 1024 && speedBytes < 10 * 1024) {
            // All three KB bands divide by 1024 and cut the fraction, e.g. 1536 gives "1KB/S" and
            // 150000 gives "146KB/S".
            speedStr = String.format("%dKB/S", (int) (speedBytes / 1024));
        }else if(speedBytes >= 10 * 1024 && speedBytes < 100 * 1024) {
            speedStr = String.format("%dKB/S", (int) (speedBytes / 1024));
        }else if(speedBytes >= 100 * 1024 && speedBytes < 1024 * 1024) {
            speedStr = String.format("%dKB/S", (int) (speedBytes / 1024));
        }else if(speedBytes >= 1024 * 1024 && speedBytes < 100 * 1024 * 1024) {
            // Below 100 MB one decimal is kept, rounded by the formatter, e.g. 2621440 gives
            // "2.5MB/S".
            speedStr = String.format("%.1fMB/S", speedBytes / (1024 * 1024 * 1.0));
        }else if(speedBytes >= 100 * 1024 * 1024 && speedBytes < 1024 * 1024 * 1024) {
            // From 100 MB up to 1 GB no decimals are shown, e.g. 157286400 gives "150MB/S".
            speedStr = String.format("%.0fMB/S", speedBytes / (1024 * 1024 * 1.0));
        }else if(speedBytes >= 1024 * 1024 * 1024 && speedBytes < 10L * 1024 * 1024 * 1024) {
            // The 10L and 100L literals keep these GB bounds in long arithmetic, since 10 * 1024 *
            // 1024 * 1024 would overflow int.
            speedStr = String.format("%.1fGB/S", speedBytes / (1024 * 1024 * 1024 * 1.0));
        }else if(speedBytes >= 10L * 1024 * 1024 * 1024 && speedBytes < 100L * 1024 * 1024 * 1024) {
            speedStr = String.format("%.0fGB/S", speedBytes / (1024 * 1024 * 1024 * 1.0));
        } else {
            // At 100 GB and above the value is cut to whole GB.
            int result =(int) (speedBytes / (1024 * 1024 * 1024));
            speedStr = String.format("%dGB/S", result);
        }

        return  speedStr;
    }
}
