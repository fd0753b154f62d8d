/*
 * Checks AppUtils' password, ID-card and real-name rules and phone masking, SLog's appending to a
 * dated file under IPath.logs, and Stype's initials and Stime's time conversion, under
 * Robolectric.
 */
package com.torveza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torveza.log.IPath;
import com.torveza.log.SLog;
import com.torveza.log.Stime;
import com.torveza.log.Stype;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void passwordNeedsEightToTwentyCharsOfThreeKindsWithoutSpaces() {
        // Traced: "Test1234" has 8 characters of three kinds; "test_1234" has lower case, digit
        // and underscore; "test1234" has two kinds; "Te1_" has 4 characters; "Test 1234" holds a
        // space; the last one has 21 characters, over 20.
        assertTrue(AppUtils.checkPwd("Test1234"));
        assertTrue(AppUtils.checkPwd("test_1234"));
        assertFalse(AppUtils.checkPwd("test1234"));
        assertFalse(AppUtils.checkPwd("Te1_"));
        assertFalse(AppUtils.checkPwd("Test 1234"));
        assertFalse(AppUtils.checkPwd("Test1234Test1234Test1"));
    }

    @Test
    public void idCardAndRealNameRules() {
        // 18-digit numbers pass, with X allowed as the last character, as does the 15-digit form;
        // month 13, 17 digits or a leading 0 fail.
        assertTrue(AppUtils.checkIdCard("110101199001011234"));
        assertTrue(AppUtils.checkIdCard("11010119900101123X"));
        assertTrue(AppUtils.checkIdCard("110101900101123"));
        assertFalse(AppUtils.checkIdCard("110101199013011234"));
        assertFalse(AppUtils.checkIdCard("11010119900101123"));
        assertFalse(AppUtils.checkIdCard("01010119900101123X"));
        // Two or more Hanzi pass, a middle dot between parts is allowed, while one character, a
        // digit or Latin letters fail.
        assertTrue(AppUtils.checkRealName("张三"));
        assertTrue(AppUtils.checkRealName("阿卜杜·热合曼"));
        assertFalse(AppUtils.checkRealName("张"));
        assertFalse(AppUtils.checkRealName("张3"));
        assertFalse(AppUtils.checkRealName("Tom"));
    }

    @Test
    public void hideKeywordsKeepsOnlyBothEnds() {
        // Keeps the first 3 and last 4 characters and masks the rest; empty input comes back
        // empty.
        assertEquals("138****0001", AppUtils.hideKeywords("13800000001", 3, 4));
        assertEquals("", AppUtils.hideKeywords("", 3, 4));
    }

    @Test
    public void slogAppendsToTodaysFileUnderIPathLogs() throws Exception {
        SLog log = new SLog("OpenDoor", "first line");
        // The first log runs on its own thread and is joined, and the second runs inline, so both
        // writes are done before the file is read, in order.
        log.start();
        log.join();
        new SLog("OpenDoor", "second line").run();

        File file = new File(IPath.logs, "log_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_log.txt");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Each entry is the package name, a tab, the tag, a newline and the message.
        assertTrue(text.contains("com.ysxsoft.lock2\tOpenDoor\nfirst line\n"));
        assertTrue(text.indexOf("first line") < text.indexOf("second line"));
    }

    @Test
    public void initialsOutsideTheHanziTableAndTwelveOClockTimes() {
        // The fullwidth parenthesis has no initial and becomes '#', between the initials of the
        // two Hanzi.
        assertEquals("Y#L", Stype.getFrtChar("阳（李", true));
        // 12 PM stays 12 and 12 AM becomes 00, with the day left unpadded as 5.
        assertEquals("2024-01-5 12:30:00", Stime.toStr("Jan 5, 2024 12:30:00 PM"));
        assertEquals("2024-01-5 00:30:00", Stime.toStr("Jan 5, 2024 12:30:00 AM"));
    }
}
