/*
 * Reformats a phone number while it is typed into groups of 3, 4 and 4 digits separated by single
 * spaces, keeping the cursor where the user was typing. onTextChanged records where the edit
 * ended, and afterTextChanged rebuilds the text and moves the cursor. The editing flag stops the
 * watcher from reprocessing its own replacement.
 */
package com.by.loan.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * <h1>手机号按3-4-4分组，之间用一个空格隔开</h1>
 *
 */

public class GroupSpacingWatcher implements TextWatcher {
  private boolean editing;
  private int cursorPosition;

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (!editing) {
      // The cursor goes just after the inserted text: typing one character at index 4 gives 5.
      cursorPosition = start + count;
    }
  }

  @Override public void afterTextChanged(Editable s) {
    if (editing) {
      editing = false;
      return;
    }

    String phone = s.toString();
    int length = s.length();
    StringBuilder sb = new StringBuilder();
    for (int index = 0; index < length; ++index) {
      char item = phone.charAt(index);
      if (item == ' ') {
        // Each removed space moves the cursor left and each added space moves it right. Typing "1"
        // after "138" gives cursor 4, a space is inserted before the fourth digit, and the result
        // is "138 1" with the cursor at 5.
        --cursorPosition;
        continue;
      }
      // Spaces go before the 4th and 8th characters, at indexes 3 and 8 of the result; anything
      // past 11 characters stays in the last group.
      if (sb.length() == 3 || sb.length() == 8) {
        sb.append(' ');
        ++cursorPosition;
      }
      sb.append(item);
    }
    String other = sb.toString();
    if (phone.equals(other)) {
      return;
    }
    // Set before replace, because replace fires this watcher again; the nested afterTextChanged
    // sees the flag, clears it and returns.
    editing = true;

    s.replace(0, length, other);
    int otherLength = other.length();
    // Clamped to the new length so the selection never points past the text.
    Selection.setSelection(s, cursorPosition <= otherLength ? cursorPosition : otherLength);
  }
}
