// Stand-in for the ExpandableTextView library (not served): only the members this app calls.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows its content cut to COLLAPSED_LINES lines followed by "… " and the expand label; a tap
 * shows the whole content followed by the contract label, the next tap collapses it again.
 * Content that fits in COLLAPSED_LINES lines is shown as it is, without a label.
 */
public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 4;
    private static final String ELLIPSIS = "… ";

    private String content = "";
    private String expandString = "";
    private String contractString = "";
    private int expandTextColor = Color.BLUE;
    private int contractTextColor = Color.BLUE;
    private boolean expanded = false;
    private int textWidth = 0;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * The attributes go only to TextView, and this stub reads none of its own, unlike the library,
     * which takes settings such as the collapsed line count and the labels from XML attributes.
     */
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(view -> {
            expanded = !expanded;
            showContent();
        });
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        this.expanded = false;
        showContent();
    }

    public void setExpandString(String expandString) {
        this.expandString = expandString == null ? "" : expandString;
        showContent();
    }

    public void setExpandTextColor(int expandTextColor) {
        this.expandTextColor = expandTextColor;
        showContent();
    }

    public void setContractString(String contractString) {
        this.contractString = contractString == null ? "" : contractString;
        showContent();
    }

    public void setContractTextColor(int contractTextColor) {
        this.contractTextColor = contractTextColor;
        showContent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0
                : MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width != textWidth) {
            textWidth = width;
            showContent();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void showContent() {
        CharSequence text;
        if (textWidth <= 0 || lineCount(content) <= COLLAPSED_LINES) {
            text = content;
        } else if (expanded) {
            text = withLabel(content + " ", contractString, contractTextColor);
        } else {
            StaticLayout layout = layoutOf(content);
            int end = layout.getLineEnd(COLLAPSED_LINES - 1);
            while (end > 0 && lineCount(withLabel(content.substring(0, end) + ELLIPSIS, expandString, expandTextColor)) > COLLAPSED_LINES) {
                end--;
            }
            text = withLabel(content.substring(0, end).trim() + ELLIPSIS, expandString, expandTextColor);
        }
        setText(text);
    }

    private CharSequence withLabel(String text, String label, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text).append(label);
        if (!label.isEmpty()) {
            builder.setSpan(new ForegroundColorSpan(color), text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private int lineCount(CharSequence text) {
        return layoutOf(text).getLineCount();
    }

    private StaticLayout layoutOf(CharSequence text) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), textWidth)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
    }
}
