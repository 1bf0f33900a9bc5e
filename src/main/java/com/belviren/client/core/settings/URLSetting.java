package com.belviren.client.core.settings;

import com.belviren.client.core.http.URL;

public abstract class URLSetting extends StringSetting
{
    /**
     * Built from the string value on request and cached while it matches that value.
     */
    URL url = null;

    protected URLSetting(String key, String defaultValue, String description)
    {
        super(key, defaultValue, description);
    }

    private void updateDetails()
    {
        // With no value, url becomes null and getURL returns null.
        url = null;
        if (getValue() != null && getValue().length() > 0)
        {
            url = new URL(getValue());
        }
    }

    public URL getURL()
    {
        if (url == null || !url.toString().equals(getValue())) updateDetails();
        return this.url;
    }

    /**
     * details must not be null. Its string form becomes the stored value.
     */
    public void setValue(URL details)
    {
        url = details;
        super.setValueInternal(details.toString());
    }
}
