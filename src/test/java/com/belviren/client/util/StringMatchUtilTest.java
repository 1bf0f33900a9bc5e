package com.belviren.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringMatchUtilTest {

	@Test
	public void typedTextMatchesWholeNameStartOrAWordStart() {
		assertTrue(StringMatchUtil.isExactMatch("john smith", " John Smith"));
		assertFalse(StringMatchUtil.isExactMatch("john", "John Smith"));
		assertTrue(StringMatchUtil.isPrefixMatch("jo", "John Smith"));
		assertFalse(StringMatchUtil.isPrefixMatch("smi", "John Smith"));
		assertTrue(StringMatchUtil.isMatch("smi", "John Smith"));
		assertTrue(StringMatchUtil.isMatch("ann", "Mary-Ann"));
		assertFalse(StringMatchUtil.isMatch("mith", "John Smith"));
		assertFalse(StringMatchUtil.isMatch("jo", null));
	}
}
