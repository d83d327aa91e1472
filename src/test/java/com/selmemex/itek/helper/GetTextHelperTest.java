/*
 * Checks the parsing in GetTextHelper: feet and inches into inches, plain digit strings into ints,
 * and a yyyy-MM-dd birth day into a Calendar. Any form it does not accept must give 0, or the
 * current time for the day, rather than throw.
 */
package com.selmemex.itek.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The parsing EditProfileActivity's Save rests on: feet'inches", plain numbers and the birth day.
 */
@RunWith(RobolectricTestRunner.class)
public class GetTextHelperTest {

	@Test
	public void feetAndInchesBecomeInchesAndOtherFormsZero() {
		// 5'11" is 5 × 12 + 11 = 71. 10'12" gives 132, so inches above 11 are still read.
		assertEquals(71, GetTextHelper.getFeetStrInchValue("5'11\""));
		assertEquals(132, GetTextHelper.getFeetStrInchValue("10'12\""));

		// Each form gives 0: no marks, a missing closing mark or missing digits on either side, a
		// decimal point, a sign, and null.
		for (String notFeet : new String[] { "175", "5'8", "'8\"", "5'\"", "5.5'1\"", "-5'1\"", null }) {
			assertEquals(notFeet, 0, GetTextHelper.getFeetStrInchValue(notFeet));
		}
	}

	@Test
	public void onlyPlainDigitsAreNumbers() {
		assertEquals(175, GetTextHelper.getStrIntValue("175"));
		// A leading zero is read as decimal, so "066" is 66.
		assertEquals(66, GetTextHelper.getStrIntValue("066"));

		// An empty string, a sign, a decimal point, a leading space, feet and inches, and null all
		// give 0.
		for (String notNumber : new String[] { "", "-5", "17.5", " 66", "5'8\"", null }) {
			assertEquals(notNumber, 0, GetTextHelper.getStrIntValue(notNumber));
		}
	}

	@Test
	public void birthDayIsReadOrFallsBackToNow() {
		Calendar birth = GetTextHelper.getCalendarDay("1990-02-03");
		assertEquals(1990, birth.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, birth.get(Calendar.MONTH));
		assertEquals(3, birth.get(Calendar.DAY_OF_MONTH));

		// A day that cannot be read must give the current time, checked by bracketing the call
		// between two clock reads.
		for (String notDay : new String[] { "Feb 3, 1990", "", null }) {
			long before = System.currentTimeMillis();
			long read = GetTextHelper.getCalendarDay(notDay).getTimeInMillis();
			assertTrue(String.valueOf(notDay), read >= before && read <= System.currentTimeMillis());
		}
	}
}
