/*
 * Input restrictions for text fields: a key listener for ID numbers that accepts only digits and x
 * or X and stops at 18 characters, and a filter that keeps only CJK ideographs from one code-point
 * range.
 */
package com.by.loan.util;

import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * <h1>输入内容过滤</h1>
 *
 */

public interface InputFilters {

  /**
   * 只允许输入0-9和x || X
   */
  class IdCardKeyListener extends NumberKeyListener {
    @Override
    @NonNull
    protected char[] getAcceptedChars() {
      // NumberKeyListener's filter drops any typed or pasted character outside this set.
      return new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', 'X'};
    }

    @Override
    public int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
        int dend) {
      CharSequence matches = super.filter(source, start, end, dest, dstart, dend);
      // super.filter returns null when every character is accepted, which keeps the input as
      // typed. Once the field already holds 18 characters, all further input is replaced with
      // nothing, even input that would replace a selection.
      if ("".equals(matches)) {
        matches = "";
      } else if (dest.length() >= 18) {
        matches = "";
      }
      return matches;
    }
  }

  class ChineseCharFilter implements InputFilter {
    /**
     * Only chars from U+4E00 through U+9FA5 inclusive pass.
     */
    private int minChar = 0x4E00;
    private int maxChar = 0x9FA5;

    @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
        int dstart, int dend) {
      StringBuilder sb = new StringBuilder();
      for (int index = start; index < end; ++index) {
        char c = source.charAt(index);
        if (c >= minChar && c <= maxChar) {
          sb.append(c);
        }
      }
      // Always returns a new builder and never null, so input that is fully accepted is still
      // replaced by the filtered copy. Surrogate pairs are checked one half at a time and never
      // fall in the range.
      return sb;
    }
  }
}
