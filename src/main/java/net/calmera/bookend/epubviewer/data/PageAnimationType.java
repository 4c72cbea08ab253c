/*
 * Names the page-turn animations and maps each one to the int code used to store it.
 */
package net.calmera.bookend.epubviewer.data;

// --------------------------- ENUMS ---------------------------

public enum PageAnimationType {
    PileUp(1),
    SlideHorizontal(2);

// ------------------------------ FIELDS ------------------------------

    private int mValue;

// --------------------------- CONSTRUCTORS ---------------------------

    PageAnimationType(int value) {
        mValue = value;
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getValue() {
        return mValue;
    }

// ------------------------------ CANONICAL METHODS ------------------------------

    public static PageAnimationType fromValue(int value) {
        PageAnimationType[] typeList = PageAnimationType.values();
        for (int ix = 0; ix < typeList.length; ix++) {
            if (value == typeList[ix].getValue()) {
                return typeList[ix];
            }
        }

        throw new IllegalArgumentException("unknown value: " + value);
    }
}
