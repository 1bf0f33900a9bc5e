/*
 * Byte-array setting: the default array goes to the Setting constructor with type code 6, and
 * getValue casts the stored value back to byte[].
 */
package com.belviren.client.core.settings;

public abstract class DataSetting extends Setting {

    protected DataSetting(String key, byte[] defaultValue, String description) {
        super(key, 6, defaultValue, description);
    }

    public void setValue(byte[] newValue) {
        setValueInternal(newValue);
    }

    public byte[] getValue() {
        return (byte[])value;
    }
}
