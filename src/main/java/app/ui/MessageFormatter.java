/*
 * Wraps a notice's message in a single style span that covers the whole text; context is stored
 * but format never reads it.
 */
package app.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

/**
 * Turns a server notice (maintenance break) into styled text; an entry without a message gives an
 * empty text, which callers do not show.
 */
public class MessageFormatter {
    public final Context context;
    // A Typeface style, e.g. Typeface.ITALIC (2)
    public final int style;

    public MessageFormatter(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public SpannableStringBuilder format(LicenseEntry entry) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // A null message skips both steps, so the builder comes back with length 0 and no spans.
        if (entry.getMessage() != null) {
            text.append(entry.getMessage());
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on the style; a
            // five-character message gets a span over 0..5.
            text.setSpan(new StyleSpan(style), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
