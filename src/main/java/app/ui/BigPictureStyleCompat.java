/*
 * Applies a big-picture notification style to a platform notification builder. apply wraps the
 * builder held by its argument in a Notification.BigPictureStyle and sets the picture from
 * mPicture. It can also override the large icon shown when the notification is expanded, and set
 * the summary text. On API 23 and later the icon is passed as an Icon; below that, a Bitmap is
 * taken out of the IconCompat. The two nested helper classes only forward to the platform setters.
 */
package app.ui;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

public class BigPictureStyleCompat extends NotificationStyle {
    /**
     * Read only when mBigLargeIconSet is true; a null value with the flag set clears the expanded
     * large icon by passing a null Bitmap.
     */
    public IconCompat mBigLargeIcon;
    public boolean mBigLargeIconSet;
    public Bitmap mPicture;

    @Override
    public String compatClassName() {
        return "androidx.core.app.NotificationCompat$BigPictureStyle";
    }

    @Override
    public void apply(Marker4 marker4) {
        // The argument must be a BigPictureStyleBuilder or the cast throws ClassCastException; the
        // big content title is always set to null here.
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(((BigPictureStyleBuilder) marker4).notificationBuilder).setBigContentTitle(null).bigPicture(this.mPicture);
        if (this.mBigLargeIconSet) {
            IconCompat iconCompat = this.mBigLargeIcon;
            if (iconCompat != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    BigLargeIconHelper.setBigLargeIcon(bigPictureStyle, this.mBigLargeIcon.toIcon(((BigPictureStyleBuilder) marker4).context));
                } else {
                    Bitmap bitmap = null;
                    // Below API 23 only an icon whose getType() is 1 yields a Bitmap; any other
                    // type leaves bitmap null, so the expanded large icon is cleared rather than
                    // set.
                    if (iconCompat.getType() == 1) {
                        IconCompat iconCompat2 = this.mBigLargeIcon;
                        if (iconCompat2.mType == -1 && Build.VERSION.SDK_INT >= 23) {
                            Object obj = iconCompat2.mObj1;
                            if (obj instanceof Bitmap) {
                                bitmap = (Bitmap) obj;
                            }
                        } else {
                            switch (iconCompat2.mType) {
                                case 1:
                                    bitmap = (Bitmap) iconCompat2.mObj1;
                                    break;
                                // The bitmap in mObj1 is converted with
                                // createLegacyIconFromAdaptiveIcon; any type other than 1 and 5
                                // throws IllegalStateException instead of falling back to null.
                                case 5:
                                    bitmap = IconCompat.createLegacyIconFromAdaptiveIcon((Bitmap) iconCompat2.mObj1, true);
                                    break;
                                default:
                                    StringBuilder sb = new StringBuilder("called getBitmap() on ");
                                    sb.append(iconCompat2);
                                    throw new IllegalStateException(sb.toString());
                            }
                        }
                    }
                    BigPictureHelper.setBigLargeIconBitmap(bigPictureStyle, bitmap);
                }
            } else {
                BigPictureHelper.setBigLargeIconBitmap(bigPictureStyle, null);
            }
        }
        if (this.showSummary) {
            BigPictureHelper.setSummaryText(bigPictureStyle, this.summaryText);
        }
    }

    public BigPictureStyleCompat setBigPicture(Bitmap bitmap) {
        this.mPicture = bitmap;
        return this;
    }

    /**
     * Takes the Icon overload of bigLargeIcon and is called only on the API 23 and later path.
     */
    public static class BigLargeIconHelper {
        public static void setBigLargeIcon(Notification.BigPictureStyle bigPictureStyle, Icon icon) {
            bigPictureStyle.bigLargeIcon(icon);
        }
    }

    /**
     * Uses the Bitmap overload of bigLargeIcon, so passing null clears the expanded large icon.
     */
    public static class BigPictureHelper {
        public static void setBigLargeIconBitmap(Notification.BigPictureStyle bigPictureStyle, Bitmap bitmap) {
            bigPictureStyle.bigLargeIcon(bitmap);
        }

        public static void setSummaryText(Notification.BigPictureStyle bigPictureStyle, CharSequence charSequence) {
            bigPictureStyle.setSummaryText(charSequence);
        }
    }
}
