/*
 * Builds log tags with the "cw_" prefix. report has an empty body.
 */
package com.veltefen.face.util;

public class LogTags {
    private static final int tagPrefixLength = "cw_".length();

    public LogTags() {
    }

    public static String buildTag(String originalTag) {
        // Names longer than 20 characters keep their first 19, giving 22-character tags. Shorter
        // names are prefixed whole.
        return originalTag.length() > 23 - tagPrefixLength ? "cw_" + originalTag.substring(0, 22 - tagPrefixLength) : "cw_" + originalTag;
    }

    public static void report(String methodName, String methodMore) {
    }
}
