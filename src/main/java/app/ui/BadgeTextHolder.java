package app.ui;

import android.widget.TextView;

/**
 * Klasa przechowująca pole tekstowe
 * oraz odznakę powiadomień
 */
public class BadgeTextHolder {

    // Pole tekstowe
    private TextView text;

    // Znacznik powiadomień w postaci tekstu
    private TextView badge;

    /**
     * Metoda ustawia znacznik powiadomień
     * @param badge Nowy znacznik powiadomień
     */
    public void setBadge(TextView badge) {
        this.badge = badge;
    }

    /**
     * Metoda ustawia pole tekstowe
     * @param text Nowe pole tekstowe
     */
    public void setText(TextView text) {
        this.text = text;
    }

    /**
     * Metoda zwraca pole tekstowe
     * @return Pole tekstowe
     */
    public TextView getText(){
        return text;
    }

    /**
     * Metoda zwraca znacznik powiadomień
     * @return Znacznik powiadomień
     */
    public TextView getBadge(){
        return badge;
    }
}
