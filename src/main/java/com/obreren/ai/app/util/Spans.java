package com.obreren.ai.app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.function.Supplier;

/**
 * A SpannableStringBuilder with chainable helpers for styled text.
 */
public class Spans extends SpannableStringBuilder {

    public Spans() {
        super();
    }

    public Spans(CharSequence text) {
        super(text);
    }

    /**
     * Appends text with all the given spans over it.
     */
    public Spans append(CharSequence text, Object... spans) {
        int start = length();
        append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Spans occurrences of text with fresh spans from the factory (one call per occurrence, as a
     * span object can be set only once). firstOnly limits it to the first occurrence; otherwise
     * every occurrence is spanned. Text not found leaves this unchanged.
     */
    public Spans findAndSpan(String text, Supplier<Object[]> spanFactory, boolean firstOnly) {
        if (text.isEmpty()) {
            return this;
        }
        String content = toString();
        int start = content.indexOf(text);
        while (start >= 0) {
            for (Object span : spanFactory.get()) {
                setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (firstOnly) {
                break;
            }
            start = content.indexOf(text, start + text.length());
        }
        return this;
    }
}
