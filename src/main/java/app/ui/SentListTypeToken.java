/*
 * Subclassing TypeToken keeps the generic list type available at runtime, which a plain List.class
 * cannot carry.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps List<EtollSentRecord> for Gson; the parser argument is ignored.
 */
public class SentListTypeToken extends TypeToken<List<EtollSentRecord>> {
    public SentListTypeToken(ResponseParser parser) {
    }
}
