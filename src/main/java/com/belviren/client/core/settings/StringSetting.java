/*
 * Treats null and empty strings as the same: setValue turns null into "", and getValue returns
 * null for either.
 */
package com.belviren.client.core.settings;

public abstract class StringSetting extends Setting
{
    public static final String VALUE_EMPTY = "__EMPTY__";

    protected StringSetting(String key, String defaultValue, String description)
    {
        super(key, 1, defaultValue, description);
    }

    public String getValue()
    {
        return value == null || ((String)value).length() == 0 ? null : (String)value;
    }

    public void setValue(String value)
    {
        setValueInternal(value == null ? "" : value);
    }
}
