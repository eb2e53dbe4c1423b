package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps List<SentStatus> for Gson; the parser argument is ignored.
 */
public class SentListTypeToken extends TypeToken<List<SentStatus>> {
    public SentListTypeToken(ResponseParser parser) {
    }
}
