/*
 * The switch matches exactly 22, 23, 24 and 25; every other int, negatives included, falls to
 * default and returns false.
 */
package net.calmera.bookend.sdk.morisawa;

public class MCUtil {

    public static boolean isStreamingContent(int contentType) {
        // content types 22 to 25 are streaming content
        switch (contentType) {
            case 22:
            case 23:
            case 24:
            case 25:
                return true;
            default:
                return false;
        }
    }
}
