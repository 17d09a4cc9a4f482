/*
 * Checks each edit of a text field: deletions pass, the text with the new input appended is parsed
 * and compared with MAX_VALUE, and input past PONTINT_LENGTH decimals is refused, with a short
 * toast when the value would exceed the maximum.
 */
package com.lorlano.smallstore.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits a member discount rate (in 折, as the level list shows it) to a value from 0 to 10 with
 * at most two decimals, by the rule of CXAddGoodsActivity.EditInputFilter.
 */
public class EditInputFilter implements InputFilter {
    public static final int PONTINT_LENGTH = 2;
    public static final int MAX_VALUE = 10;
    private Pattern p = Pattern.compile("[0-9]*");
    private Context context;

    public EditInputFilter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String oldtext = dest.toString();
        if ("".equals(source.toString())) {
            return null;
        }
        Matcher m = p.matcher(source);
        if (oldtext.contains(".")) {
            if (!m.matches()) {
                return null;
            }
        } else {
            if (!m.matches() && !source.equals(".")) {
                return null;
            }
        }
        double dold;
        try {
            // The new input is appended at the end whatever the cursor position; "" plus "." fails
            // to parse and counts as 0.
            dold = Double.parseDouble(oldtext + source.toString());
        } catch (NumberFormatException e) {
            dold = 0;
        }
        if (dold > MAX_VALUE) {
            T.showShort(context, "数字最大不超过" + MAX_VALUE);
            return dest.subSequence(dstart, dend);
        }
        // Blocks "10." since it parses to exactly 10.
        if (dold == MAX_VALUE && source.toString().equals(".")) {
            T.showShort(context, "数字最大不超过" + MAX_VALUE);
            return dest.subSequence(dstart, dend);
        }
        if (oldtext.contains(".")) {
            int index = oldtext.indexOf(".");
            // With "9.51" and the cursor at the end, dend is 4 and the point is at 1, so len 3
            // exceeds 2 and the digit is refused; with "9.5", len 2 still passes.
            int len = dend - index;
            if (len > PONTINT_LENGTH) {
                return dest.subSequence(dstart, dend);
            }
        }
        return dest.subSequence(dstart, dend) + source.toString();
    }
}
