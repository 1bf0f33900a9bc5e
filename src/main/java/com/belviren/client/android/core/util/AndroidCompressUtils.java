/*
 * Extends CompressUtils for Android without adding or overriding any member.
 */
package com.belviren.client.android.core.util;

import com.belviren.client.core.util.CompressUtils;

public class AndroidCompressUtils extends CompressUtils{

}
