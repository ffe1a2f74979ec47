/*
 * Plain JUnit checks of the string, MD5 and date helpers, run without Robolectric. Two StringUtils
 * classes are used: the eclite one, written out in full, and the one in this package. Only the
 * date test touches global state, setting the default time zone to UTC and restoring it in
 * finally.
 */
package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import java.util.TimeZone;
import org.junit.Test;

/** Rules of the shared utilities that the screens rest on (plain JUnit). */
public class CoreRulesTest {

  @Test
  public void blankRules() {
    assertTrue(com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(" \n"));
    // The word null is ordinary text to isBlank, while isStickBlank counts it as blank, here in
    // capitals and with spaces around it.
    assertFalse(com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank("null"));
    assertTrue(com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(" NULL "));
    assertEquals("", com.dornemex.eas.eclite.ui.utils.StringUtils.emptyIfNull(null));
    // Trailing whitespace and the newline are dropped and leading spaces kept.
    assertEquals("  a", com.dornemex.eas.eclite.ui.utils.StringUtils.doCheckLast("  a \n"));
    assertTrue(StringUtils.isBlank(null)); // the other StringUtils follows the same rule
  }

  @Test
  public void sizesAreHumanReadable() {
    assertEquals("512 B", StringUtils.getStringBySize(512));
    // 1536 is 1.5 times 1024, so a KB here is 1024 bytes.
    assertEquals("1.5 KB", StringUtils.getStringBySize(1536));
    // Input that is not a number comes back unchanged.
    assertEquals("abc", com.dornemex.eas.eclite.ui.utils.StringUtils.getFileSize("abc"));
  }

  @Test
  public void md5OfAKnownString() {
    assertEquals("5d41402abc4b2a76b9719d911017c592", MD5.toMD5("hello"));
  }

  @Test
  public void datesFormatSecondsAndMillisAlike() {
    TimeZone saved = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    try {
      // The same instant in seconds and, below, times 1000 in milliseconds gives the same day, so
      // fromUnixTime tells the two units apart.
      assertEquals("2015-03-08", DateUtil.fromUnixTime(1425772800L));
      assertEquals("2015-03-08", DateUtil.fromUnixTime(1425772800000L));
      assertEquals("2015-03-08", DateUtil.date2String(DateUtil.string2Date("2015-03-08", "yyyy-MM-dd"), "yyyy-MM-dd"));
      // Text that does not parse gives null instead of an exception.
      assertNull(DateUtil.string2Date("not a date", "yyyy-MM-dd"));
    } finally {
      TimeZone.setDefault(saved);
    }
  }
}
