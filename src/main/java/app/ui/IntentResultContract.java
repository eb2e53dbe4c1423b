/*
 * Activity result contract that launches the input, which must be an Intent, unchanged and wraps
 * the returned code and data in an ActivityResult.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

public final class IntentResultContract extends ActivityResultContract {

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return (Intent) input;
    }
}
