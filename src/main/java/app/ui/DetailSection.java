/*
 * Holds formatted text together with a fixed stage type and an optional title that can be replaced
 * after construction.
 */
package app.ui;

import android.text.SpannableStringBuilder;

public class DetailSection {

    private final SpannableStringBuilder spannableStringBuilder;
    /**
     * Not set by the constructor, so getTitle returns null until setTitle is called.
     */
    private SpannableStringBuilder title;
    private final int stageType;

    public DetailSection(SpannableStringBuilder spannableStringBuilder, int stageType) {
        this.spannableStringBuilder = spannableStringBuilder;
        this.stageType = stageType;
    }

    public SpannableStringBuilder getTitle() {
        return title;
    }

    public void setTitle(SpannableStringBuilder title) {
        this.title = title;
    }

    public int getStageType() {
        return stageType;
    }

    public SpannableStringBuilder getSpannableStringBuilder() {
        return spannableStringBuilder;
    }
}
