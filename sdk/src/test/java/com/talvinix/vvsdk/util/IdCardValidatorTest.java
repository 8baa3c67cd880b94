package com.talvinix.vvsdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 实名认证的身份证号规则: 校验码、出生日期、地区码
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardValidatorTest {

    @Test
    public void acceptsNumbersWithMatchingCheckDigit() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
        assertTrue(IdCardValidator.isValid("440524198001010013"));
    }

    @Test
    public void rejectsWrongCheckDigitDateRegionOrLength() {
        assertFalse(IdCardValidator.isValid("110105194912310021"));
        assertFalse(IdCardValidator.isValid("110105194902300020"));
        assertFalse(IdCardValidator.isValid("990105194912310023"));
        assertFalse(IdCardValidator.isValid("11010519491231002"));
        assertFalse(IdCardValidator.isValid(null));
    }
}
