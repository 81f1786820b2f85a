/*
 * Stand-in for the host platform: localized texts. The given text is the text in every language
 * here; with arguments it is formatted with them.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
