/*
 * An edit text that paints the string held in its view tag as a fixed prefix before the typed
 * text. The left padding is widened once by the prefix's measured width so input starts after it,
 * and onDraw paints the prefix in the gap at the original padding. Text set on the field has the
 * phone country code and one following zero removed first, so numbers that already carry the code
 * are not shown with it twice.
 */
package com.drabevo.vsuite.android.agency.zanaco;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.drabevo.vsuite.android.core.util.ResourceUtil;

public class PrefixEditText extends AppCompatEditText {

    /**
     * -1 means not yet measured. calculatePrefix sets it once to the left padding before widening,
     * and onDraw uses it as the prefix's x position.
     */
    float mOriginalLeftPadding = -1;
    private String prefix;

    public PrefixEditText(Context context) {
        super(context);
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculatePrefix();
    }

    private void calculatePrefix() {
        // The guard makes this run only once. setPadding changes the compound padding, so without
        // the guard each measure pass would add the prefix width again.
        if (mOriginalLeftPadding == -1) {
            String prefix = (String) getTag();
            float[] widths = new float[prefix.length()];
            getPaint().getTextWidths(prefix, widths);

            float textWidth = 0;
            for (float w : widths) {
                textWidth += w;
            }

            mOriginalLeftPadding = getCompoundPaddingLeft();
            // Example: original padding 16 and prefix glyph widths 10+10+10 give 30, so the new
            // left padding is (int) 46.
            setPadding((int) (mOriginalLeftPadding + textWidth), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    /*
    Removes the phone number country prefix and a following leading zero
     */
    private String removeEditTextPrefix(String s) {
        String countryCode = ResourceUtil.getString(com.drabevo.vsuite.android.core.R.string.locale_country_code_phone).trim();

        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(s)) {
            // Example with code "99": "990123" loses "99" and then one "0", giving "123".
            // "9900123" gives "0123" because only one zero is stripped. Text without the code is
            // left as is.
            if (s.startsWith(countryCode)) {
                s = s.substring(countryCode.length());

                if (s.startsWith("0")) {
                    s = s.substring(1);
                }
            }
        }

        return s;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        prefix = (String) getTag();
        // Null passes through unchanged. Other text becomes a plain String before the prefix is
        // removed.
        text = (text == null) ? text : removeEditTextPrefix(text.toString());

        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        prefix = (String) getTag();
        // getLineBounds returns the baseline of the first line, so the prefix sits on the same
        // baseline as the text.
        canvas.drawText(prefix, mOriginalLeftPadding, getLineBounds(0, null), getPaint());
    }
}
