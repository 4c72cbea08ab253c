/*
 * Maps each supported file type to a fixed int code and back.
 */
package net.calmera.bookend.epubviewer.data;

// --------------------------- ENUMS ---------------------------

public enum FileType {
    EPUB(6),
    KREPUB(7),
    WCA(26),
    KRWCA(27),
    EPUBS(32),
    KREPUBS(33);

// ------------------------------ FIELDS ------------------------------

    private int mValue;

// --------------------------- CONSTRUCTORS ---------------------------

    FileType(int value) {
        mValue = value;
    }

// ------------------------ CANONICAL METHODS ------------------------

    public static FileType getFromValue(int value) {
        FileType[] valArray = values();
        for (int ix = 0; ix < valArray.length; ix++) {
            if (value == valArray[ix].getValue()) {
                return valArray[ix];
            }
        }

        throw new IllegalArgumentException("unknown value: " + value);
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getValue() {
        return mValue;
    }
}
