/*
 * Helpers that read trimmed text from text fields, parse integers leniently, and round or format
 * money amounts held as floats.
 */
package com.by.loan.util;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * <h1>文本助手</h1>
 *
 */
public final class TextHelper {
  public static final String getText(EditText editText) {
    return editText.getText().toString().trim();
  }

  public static final String getTextReplaced(EditText editText, String regex, String replacement) {
    return editText.getText().toString().trim().replaceAll(regex, replacement);
  }

  public static final int getIntValue(TextView editText) {
    CharSequence text = editText.getText();
    return parseIntOrZero(text);
  }

  public static final int parseIntOrZero(CharSequence charSequence) {
    int value = 0;
    if (!TextUtils.isEmpty(charSequence)) {
      try {
        // Text is not trimmed, so " 5" gives 0, as do non-digits and values beyond the int range;
        // "+5" and "-5" parse.
        value = Integer.parseInt(charSequence.toString());
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return value;
  }

  /**
   * 四舍五入保留指定小数位数
   *
   * @param value 传入值
   * @param floor 是否向下取整
   * @param decimal 小数位数
   */
  public static float roundToDecimals(float value, boolean floor, int decimal) {
    float offset = 0;
    int decimalExtend = 1;
    // Computes 10 to the power of decimal by repeated multiplication: decimal 0 gives 1, and above
    // 9 the int overflows.
    for (int i = 0; i < decimal; ++i) {
      decimalExtend *= 10;
    }
    if (!floor) {
      offset = 0.5f / decimalExtend;
    }
    // The int cast truncates toward zero: in floor mode -1.25 with 1 decimal gives -1.2. Round
    // mode first adds half a unit, so 1.26 becomes (1.26 + 0.05) * 10 = 13.1, which truncates to
    // 13 and gives 1.3.
    value = ((int) ((value + offset) * decimalExtend)) / (float) decimalExtend;
    return value;
  }

  /**
   * 金额格式化
   */
  public static String formatMoney(float money, boolean floor) {
    // NOTE: DecimalFormat默认不是向下取整
    if (!floor) {
      // Half a cent added before a FLOOR format rounds positive amounts: 12.006 becomes 12.011 and
      // formats as 12.01.
      money += 0.005f;
    }
    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    // FLOOR rounds toward negative infinity, so in floor mode -1.001 formats as -1.01.
    decimalFormat.setRoundingMode(java.math.RoundingMode.FLOOR);
    // float sums land a few ulps off: 3000*(1+6*0.013f)/6 gives 538.99994f, lifted so it floors to 539.00
    money += 2 * Math.ulp(money);
    return decimalFormat.format(money);
  }
}
