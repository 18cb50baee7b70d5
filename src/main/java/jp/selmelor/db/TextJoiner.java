package jp.selmelor.db;

import jp.selmelor.config.PrefKeys;

/**
 * Builds strings from PrefKeys constants.
 */
public class TextJoiner {

    public static String joinDefault() {
        return joinAfterPrefix(PrefKeys.prefKey20);
    }

    /**
     * Returns prefKey01 followed by values[0]. Any further values are ignored, and an empty array
     * throws.
     */
    public static String joinAfterPrefix(CharSequence... values) {
        CharSequence text;
        StringBuffer sb = new StringBuffer(PrefKeys.prefKey01);
        for (int i = 0; i <= 0; i++) {
            text = values[i];
            if (sb.length() > PrefKeys.prefKey01.length()) {
                sb.append(PrefKeys.prefKey25);
            }
            sb.append(text);
        }
        return sb.toString();
    }

    public static String addLeadingTag(String string) {
        return PrefKeys.prefKey03 + string;
    }

    public static String addTrailingTag(String string) {
        return PrefKeys.prefKey04 + string;
    }

    /**
     * Joins values[0] and values[1] with prefKey05. No separator is added if values[0] is empty.
     * Fewer than two values throws.
     */
    public static String joinPair(CharSequence... values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 2; i++) {
            CharSequence text = values[i];
            if (sb.length() > 0) {
                sb.append(PrefKeys.prefKey05);
            }
            sb.append(text);
        }
        return sb.toString();
    }

    public static String formatKeyValue(String key, String value) {
        // The value is wrapped in prefKey22 and prefKey23, after the key, prefKey07 and prefKey09.
        return key + PrefKeys.prefKey07 + (PrefKeys.prefKey09 + PrefKeys.prefKey22 + value + PrefKeys.prefKey23);
    }

    public static String formatTagged(String mark, String text) {
        // The text is enclosed by prefKey21 on both sides, after the mark and prefKey26.
        return mark + PrefKeys.prefKey26 + PrefKeys.prefKey21 + text + PrefKeys.prefKey21;
    }
}
