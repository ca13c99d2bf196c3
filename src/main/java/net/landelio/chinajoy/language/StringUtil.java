/*
 * Parses decimal strings to int, returning a default instead of throwing on bad input.
 */
package net.landelio.chinajoy.language;

public class StringUtil {

  public static int string2int(String text) {
    return string2int(text, 0);
  }

  /**
   * Null or non-numeric text gives defaultValue: "12" gives 12, "abc" gives defaultValue.
   */
  public static int string2int(String text, int defaultValue) {
    int result = 0;
    try {
      result = Integer.valueOf(text);
    } catch (Exception e) {
      result = defaultValue;
    }

    return result;
  }
}
