/*
 * Long setting that is stored in Setting as decimal text, converted with Long.toString on the way
 * in and parsed back on each read.
 */
package com.belviren.client.core.settings;

public abstract class LongSetting extends Setting {

    protected LongSetting(String key, long defaultValue, String description) {
        super(key, 4, getStringValue(defaultValue), description);
    }

    public long getValue() {
        return getValue((String)value);
    }

    public void setValue(long newValue) {
        setValueInternal(getStringValue(newValue));
    }

    /**
     * Long.parseLong accepts values beyond int range, so 3000000000 round-trips as "3000000000",
     * but malformed text throws NumberFormatException.
     */
    protected static long getValue(String v) {
        return Long.parseLong(v);
    }

    protected static String getStringValue(long i) {
        return Long.toString(i);
    }
}
