package app.ui;

public class ClientHolder {
    /**
     * Holds the client passed in; it does not create or close it.
     */
    public final okhttp3.f7L4VKo5IXgkp9f2lWYzjSJXqj7PDeVK0Pmk45Z8OR5YtcSQZE client;

    public ClientHolder(okhttp3.f7L4VKo5IXgkp9f2lWYzjSJXqj7PDeVK0Pmk45Z8OR5YtcSQZE client) {
        this.client = client;
    }
}
