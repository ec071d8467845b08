/*
 * Checks AppUtils.getAgeFromBirthday with birthdays built relative to today, so the expected age
 * holds on whatever day the test runs.
 */
package com.app.common;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppUtils.getAgeFromBirthday: whole years, one less before this year's birthday.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeFromBirthdayTest {

    /**
     * Subtracts years and then adds days on the current date; for example, (20, 1) is tomorrow's
     * date twenty years back, one day short of the 20th birthday, so the age is 19. The US locale
     * keeps the digits ASCII.
     */
    private static String daysAfterYearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void birthdayTodayCountsTheFullYears() {
        assertEquals("20", AppUtils.getAgeFromBirthday(daysAfterYearsAgo(20, 0)));
    }

    @Test
    public void birthdayNotYetReachedThisYearCountsOneLess() {
        assertEquals("19", AppUtils.getAgeFromBirthday(daysAfterYearsAgo(20, 1)));
        // Forty days ahead is still before this year's birthday, so the age is still one less.
        assertEquals("19", AppUtils.getAgeFromBirthday(daysAfterYearsAgo(20, 40)));
    }

    @Test
    public void birthdayPassedThisYearCountsTheFullYears() {
        assertEquals("20", AppUtils.getAgeFromBirthday(daysAfterYearsAgo(20, -40)));
    }

    @Test
    public void textThatIsNoDateGivesNoAge() {
        // A date written with slashes does not match the form yyyy-MM-dd, and the method returns
        // an empty string instead of throwing.
        assertEquals("", AppUtils.getAgeFromBirthday("1990/05/10"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void birthdayInTheFutureIsRefused() {
        // A years value of -1 gives a date one year ahead.
        AppUtils.getAgeFromBirthday(daysAfterYearsAgo(-1, 0));
    }
}
