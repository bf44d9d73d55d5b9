/*
 * Checks Spans: findAndSpan marks either every match of a substring or only the first, and append
 * attaches a span only to the piece it appends. The starts helper gathers the sorted start offsets
 * of all StyleSpans and asserts that each one covers exactly two characters.
 */
package com.obreren.ai.app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpansTest {

    private static int[] starts(Spans spans) {
        StyleSpan[] found = spans.getSpans(0, spans.length(), StyleSpan.class);
        int[] starts = new int[found.length];
        for (int i = 0; i < found.length; i++) {
            starts[i] = spans.getSpanStart(found[i]);
            // Every span in these tests covers a two-character piece ("35" or "ab"), so its end
            // must be its start plus 2.
            assertEquals(starts[i] + 2, spans.getSpanEnd(found[i]));
        }
        Arrays.sort(starts);
        return starts;
    }

    @Test
    public void findAndSpanMarksEveryOccurrenceOrOnlyTheFirst() {
        // In "35 of 35 left" the matches begin at 0 and 6. The supplier returns a new span for
        // each match, so each occurrence gets its own span object.
        Spans all = new Spans("35 of 35 left").findAndSpan("35", () -> new Object[]{new StyleSpan(Typeface.BOLD)}, false);
        Spans first = new Spans("35 of 35 left").findAndSpan("35", () -> new Object[]{new StyleSpan(Typeface.BOLD)}, true);

        assertEquals("[0, 6]", Arrays.toString(starts(all)));
        assertEquals("[0]", Arrays.toString(starts(first)));
    }

    @Test
    public void appendSpansOnlyTheAppendedText() {
        CharSequence text = new Spans().append("ab", new StyleSpan(Typeface.BOLD)).append(" / ").append("cd");

        assertEquals("ab / cd", text.toString());
        // Only "ab" at offset 0 is spanned; the plain appends of " / " and "cd" add no span.
        assertEquals("[0]", Arrays.toString(starts((Spans) text)));
    }
}
