/*
 * Small text helpers: one pads a number to two digits, and a multiline formatter passes a string
 * to a helper together with the two-character backslash-n sequence and a real newline.
 */
package by.dramebex.ui;

public final class TextFormatKt {

    public static final String formatMultiline(String string) {
        return unescapeNewlines(string);
    }

    private static final String padTwoDigits(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    public static final String twoDigits(int num) {
        return padTwoDigits(num);
    }

    private static final String unescapeNewlines(String string) {
        return kotlin.d0.g_2.a(string, "\\n", "\n", false, 4, null);
    }

}
