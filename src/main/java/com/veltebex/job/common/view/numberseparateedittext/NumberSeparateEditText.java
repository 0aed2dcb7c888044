package com.veltebex.job.common.view.numberseparateedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Number field that shows its digits in groups: after setExpand(maxLength, rule) at most
 * maxLength digits are kept and a space is put before every digit index the rule accepts.
 * getNumber() gives the digits without separators.
 */
public class NumberSeparateEditText extends EditText {
    private static final char SEPARATOR = ' ';
    private int mMaxLength = Integer.MAX_VALUE;
    private SeparateRule mRule;
    private boolean mFormatting;

    public NumberSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                format(s);
            }
        });
    }

    public void setExpand(int maxLength, SeparateRule rule) {
        mMaxLength = maxLength;
        mRule = rule;
        format(getText());
    }

    public String getNumber() {
        return getText().toString().replace(String.valueOf(SEPARATOR), "");
    }

    private void format(Editable s) {
        if (mFormatting || mRule == null) return;
        int cursor = getSelectionEnd();
        int digitsBeforeCursor = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == SEPARATOR) continue;
            if (digits.length() < mMaxLength) {
                digits.append(c);
                if (i < cursor) digitsBeforeCursor++;
            }
        }
        StringBuilder formatted = new StringBuilder();
        int selection = 0;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && mRule.isSeparate(i)) formatted.append(SEPARATOR);
            formatted.append(digits.charAt(i));
            if (i < digitsBeforeCursor) selection = formatted.length();
        }
        if (formatted.toString().equals(s.toString())) return;
        mFormatting = true;
        s.replace(0, s.length(), formatted);
        mFormatting = false;
        setSelection(Math.min(selection, s.length()));
    }

    /**
     * Tells whether a separator goes before the digit at index.
     */
    public interface SeparateRule {
        boolean isSeparate(int index);
    }
}
