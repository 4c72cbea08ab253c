/*
 * Defines the library's version numbers and joins them into the dotted string "1.1.3".
 */
package net.calmera.krpdflib;

public class Version {
    public static final int MAJOR_VER = 1;
    public static final int MINOR_VER = 1;
    public static final int BUILD_VER = 3;

    /**
     * バージョンを表す文字列
     */
    public static final String STRING_VERSION = MAJOR_VER + "." + MINOR_VER + "." + BUILD_VER;
}
