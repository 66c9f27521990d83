/*
 * Checks AppUtils's static helpers with a passing and a failing input each: the form validators, a
 * replace that treats its patterns literally and ignores case, and pulling a code out of a
 * message.
 */
package com.qualera.gen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void formChecks() {
        assertTrue(AppUtils.isValidName("Ada Obi-Eze"));
        assertFalse(AppUtils.isValidName("A"));
        assertFalse(AppUtils.isValidName("Ada 2"));
        assertTrue(AppUtils.isValidPhone("08012345678"));
        assertTrue(AppUtils.isValidPhone("+2348012345678"));
        assertFalse(AppUtils.isValidPhone("0801234567"));
        assertTrue(AppUtils.isValidEmail("ada@mail.example"));
        assertFalse(AppUtils.isValidEmail("ada@mail"));
        assertTrue(AppUtils.isNumeric("1500"));
        assertFalse(AppUtils.isNumeric("1,500"));
        // A lower-case state with a trailing space is still accepted.
        assertTrue(AppUtils.isValidState("lagos "));
        assertFalse(AppUtils.isValidState("Atlantis"));
        assertTrue(AppUtils.isValidCity("Ikeja"));
        assertFalse(AppUtils.isValidCity("12"));
    }

    @Test
    public void replacementIsLiteralAndIgnoresCase() {
        // "$1" is inserted as plain text, not as a regex group reference, and the bracketed
        // patterns match whatever their case.
        assertEquals("PRICE * 3 * $1", AppUtils.replace("PRICE * [Quantity] * [x]", new String[]{"[QUANTITY]", "[X]"}, new String[]{"3", "$1"}));
    }

    @Test
    public void codeIsTakenFromTheMessage() {
        // The code is found in lower case inside the sentence and returned in upper case.
        assertEquals("ABCDEFGHJK23", AppUtils.extractCode("Your key: abcdefghjk23. Thanks"));
        // This code is not accepted, so the message gives null.
        assertNull(AppUtils.extractCode("Your key is ABCDEFGHJK21"));
    }
}
