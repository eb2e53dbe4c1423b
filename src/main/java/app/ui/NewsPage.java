/*
 * An immutable value set once in the constructor; NewsViewHolder.bind passes imageRes to
 * ImageView.setImageResource as a drawable resource id.
 */
package app.ui;

/**
 * One page of the "what's new" dialog: a picture, a title and a text.
 */
public class NewsPage {
    public final int imageRes;
    public final String title;
    public final String text;

    public NewsPage(int imageRes, String title, String text) {
        this.imageRes = imageRes;
        this.title = title;
        this.text = text;
    }
}
