/*
 * Holds one OkHttp client in a final field for passing around.
 */
package app.ui;

public class ClientHolder {
    public final okhttp3.OkHttpClient client;

    public ClientHolder(okhttp3.OkHttpClient client) {
        this.client = client;
    }
}
