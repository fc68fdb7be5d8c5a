/*
 * Reports whether a class loads by name; only ClassNotFoundException counts as absent, and other
 * loading errors propagate.
 */
package app.net;

public class ClassUtil {

    /**
     * 类是否存在
     */
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
