/*
 * Parses the banner's click mode by name; Browser is the only constant.
 */
package com.valdelin;

/**
 * How a banner's click is handled, from the banner JSON's "clickType".
 */
enum ClickType {
    Browser;

    /**
     * Matches a constant's name ignoring case; any other value gives null.
     */
    static ClickType getValue(String value) {
        for (ClickType type : values()) {
            // equalsIgnoreCase(null) is false, so a null value also ends in null; "browser" and
            // "BROWSER" both match.
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
