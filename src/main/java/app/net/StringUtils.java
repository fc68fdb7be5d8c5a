/*
 * Null-tolerant emptiness checks; isBlank trims first, so a string of spaces is blank but not
 * empty.
 */
package app.net;

public class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        // Null counts as empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Null, empty or only white space.
     */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().isEmpty();
    }

    public static boolean hasText(CharSequence str) {
        return !isBlank(str);
    }
}
