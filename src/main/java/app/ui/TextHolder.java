/*
 * Mutable holder for a single TextView reference, null until setText is called.
 */
package app.ui;

import android.widget.TextView;

public class TextHolder {

    private TextView text;

    public void setText(TextView text) {
        this.text = text;
    }

    public TextView getText() {
        return text;
    }
}
