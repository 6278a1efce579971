/*
 * Builds a short message naming the apps in a list, choosing one of three format strings by list
 * size and shortening the first two names when together they are long.
 */
package com.meizu.desktopbackup.util;

import java.util.List;

public class AppNamesFormatter {
    public static String formatAppNames(List<String> errorAppNames,
                                        String singleAppErrorTextFormat,
                                        String twoAppsErrorTextFormat,
                                        String multiAppsErrorTextFormat) {
        // A null or empty list is rejected with IllegalArgumentException rather than producing
        // text.
        if(errorAppNames == null || errorAppNames.size() == 0) {
            throw new IllegalArgumentException("errorAppNames can not be null, or size == 0");
        }

        String name0 = "";
        String name1 = "";

        int errorNum = errorAppNames.size();
        if(errorNum > 1) {
            name0 = errorAppNames.get(0);
            name1 = errorAppNames.get(1);
            // Names are only shortened when two or more exist and their lengths sum past 10; then
            // each name over 4 characters becomes its first 4 plus "...". Example: "Calculator"
            // and "Mail" (14 in total) give "Calc..." and "Mail".
            if((name0.length() + name1.length()) > 10) {
                if (name0.length() > 4) {
                    name0 = name0.substring(0, 4) + "...";
                }
                if (name1.length() > 4) {
                    name1 = name1.substring(0, 4) + "...";
                }
            }
        }

        String errorText = "";
        switch(errorNum) {
            case 1:
                // A single name is always passed whole.
                errorText = String.format(singleAppErrorTextFormat, errorAppNames.get(0));
                break;
            case 2:
                errorText = String.format(twoAppsErrorTextFormat, name0, name1);
                break;
            default:
                // Three or more names: the two possibly shortened names plus the total count, e.g.
                // 5 apps put 5 in the third argument.
                errorText = String.format(multiAppsErrorTextFormat, name0, name1, errorNum);
                break;
        }

        return errorText;
    }
}
