package app.ui;

import android.content.Context;
import android.content.Intent;

public final class IntentResultContract extends ResultContract {

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        // Wraps the result code and intent without inspecting them.
        return new ParsedResult(resultCode, intent);
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        // Input must be an Intent, or the cast throws ClassCastException.
        return (Intent) input;
    }
}
