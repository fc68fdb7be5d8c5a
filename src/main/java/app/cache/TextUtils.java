/*
 * True for a null reference or a character sequence of length zero.
 */
package app.cache;

public class TextUtils {
          public static boolean isEmpty( CharSequence str) {
                return str == null || str.length() == 0;
          }
}
