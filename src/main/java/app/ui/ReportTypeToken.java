/*
 * A Gson TypeToken subclass that captures ETollSentPayload as a type for deserialization.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

public class ReportTypeToken extends TypeToken<ETollSentPayload> {
    public ReportTypeToken(Map_Activity activity) {
    }
}
