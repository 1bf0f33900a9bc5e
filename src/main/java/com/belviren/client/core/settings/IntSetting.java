/*
 * Integer setting that is stored in Setting as decimal text, converted with Integer.toString on
 * the way in and parsed back on each read.
 */
package com.belviren.client.core.settings;

public abstract class IntSetting extends Setting {

    protected IntSetting(String key, int defaultValue, String description) {
        super(key, 2, getStringValue(defaultValue), description);
    }

    public int getValue() {
        return getValue((String)value);
    }

    public void setValue(int newValue) {
        setValueInternal(getStringValue(newValue));
    }

    /**
     * Integer.parseInt turns "42" into 42 but throws NumberFormatException for text that is not a
     * valid int, such as "12a" or "3000000000".
     */
    protected static int getValue(String v) {
        return Integer.parseInt(v);
    }

    protected static String getStringValue(int i) {
        return Integer.toString(i);
    }
}
