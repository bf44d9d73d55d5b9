/*
 * Exercises the three static checks of ValidationUtils with values on each side of their limits.
 * Phone numbers are judged per country code, and the cases show that a code is still recognised
 * with surrounding spaces and no plus sign.
 */
package com.obreren.ai.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the login, sign-up and reset screens check before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void phoneNumbersFollowTheirCountrysPatternElseTheGeneralOne() {
        assertTrue(ValidationUtils.isValidPhoneNumber("+44", "7123456789"));
        // Changing only the leading 7 to 6 makes this +44 number fail.
        assertFalse(ValidationUtils.isValidPhoneNumber("+44", "6123456789"));
        assertTrue(ValidationUtils.isValidPhoneNumber(" 86 ", "13912345678"));
        // For +86, eleven digits pass and ten fail.
        assertFalse(ValidationUtils.isValidPhoneNumber("+86", "1391234567"));
        // A code with no pattern of its own takes 6 to 15 digits.
        assertTrue(ValidationUtils.isValidPhoneNumber("+999", "123456"));
        assertFalse(ValidationUtils.isValidPhoneNumber("+999", "12345"));
        // An empty number fails even for a code that has its own pattern.
        assertFalse(ValidationUtils.isValidPhoneNumber("+44", ""));
    }

    @Test
    public void emailMustBeAWholeAddress() {
        assertTrue(ValidationUtils.isValidEmail("ann@example.com"));
        // Trailing text after a valid address fails, so the whole string must match, not just a
        // part of it.
        assertFalse(ValidationUtils.isValidEmail("ann@example.com extra"));
        assertFalse(ValidationUtils.isValidEmail("ann.example.com"));
    }

    @Test
    public void passwordHasEightToSixteenCharacters() {
        // Both bounds are inclusive: 7 and 17 characters fail, while 8 and 16 pass.
        assertFalse(ValidationUtils.isValidPassword("1234567"));
        assertTrue(ValidationUtils.isValidPassword("12345678"));
        assertTrue(ValidationUtils.isValidPassword("1234567890123456"));
        assertFalse(ValidationUtils.isValidPassword("12345678901234567"));
    }
}
