package com.belviren.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

	@Test
	public void blankMeansNullEmptyOrWhiteSpace() {
		assertTrue(StringUtils.isNullOrWhiteSpace(null));
		assertTrue(StringUtils.isNullOrWhiteSpace(" \t\n"));
		assertFalse(StringUtils.isNullOrWhiteSpace(" a "));
	}

	@Test
	public void phoneNumbersMatchOnTheirLastSevenOrMoreDigits() {
		assertEquals("+16175550123", StringUtils.cleanPhoneNumber("+1 (617) 555-0123"));
		assertEquals("*86#", StringUtils.cleanPhoneNumber("*86#"));
		assertTrue(StringUtils.arePhoneNumbersTheSame("6175550123", "+1 617 555 0123"));
		assertTrue(StringUtils.arePhoneNumbersTheSame("555-0123", "5550123"));
		assertFalse(StringUtils.arePhoneNumbersTheSame("5550123", "5550124"));
		assertFalse(StringUtils.arePhoneNumbersTheSame("123", "55123")); // too short to be a suffix
		assertFalse(StringUtils.arePhoneNumbersTheSame("", "--"));
	}

	@Test
	public void versionsCompareByNumberPartAndMissingIsOldest() {
		assertTrue(StringUtils.compareVersions("2.9", "2.10") < 0);
		assertEquals(0, StringUtils.compareVersions("2.1", "2.1.0"));
		assertTrue(StringUtils.compareVersions("3.0.1", "3.0") > 0);
		assertTrue(StringUtils.compareVersions("1.0", null) > 0); // no newer version known
		assertTrue(StringUtils.compareVersions("1.0b", "1.0a") > 0);
	}

	@Test
	public void splitKeepsEmptyPartsAndBytesAreUtf8() {
		assertArrayEquals(new String[] {"android", "intent", "", "VIEW"},
				StringUtils.split("android.intent..VIEW", '.'));
		assertArrayEquals(new String[] {"abc"}, StringUtils.split("abc", '.'));
		assertArrayEquals(new byte[] {'a', (byte) 0xc3, (byte) 0xa9}, StringUtils.convertStringToBytes("a\u00e9"));
	}
}
