/*
 * Gson type token for an ArrayList of AutoReportInfo; the constructor argument is ignored.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ArrayListTypeToken extends TypeToken<ArrayList<AutoReportInfo>> {
    public ArrayListTypeToken(AutoReportGenerator owner) {}
}
