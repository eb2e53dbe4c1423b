/*
 * Captures the Account2 generic type for Gson; the constructor ignores its activity argument.
 */
package valvirel;

import com.google.gson.reflect.TypeToken;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import app.ui.Account2;

public class AccountTypeToken extends TypeToken<Account2> {
    public AccountTypeToken(Map_Activity activity) {
    }
}
