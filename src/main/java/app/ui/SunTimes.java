package app.ui;

/**
 * sunrise and sunset are epoch milliseconds, or -1 when the Sun doesn't cross the horizon that
 * day.
 */
public class SunTimes {

    public static SunTimes instance;
    public long sunrise;
    public long sunset;
    // 0 between sunrise and sunset, 1 otherwise
    public int isDaylight;

    public void updateSunTimes(long now, double lat, double lon) {

        //calendar days since 2000-01-01 12:00 UTC
        float date = (now - 946728000000L) / 8.64E07F;

        // mean anomaly
        float M = 0.01720197F * date + 6.24006F;

        //equation of the center, added to the mean anomaly
        double C = Math.sin(M) * 0.03341960161924362 + M;
        C = Math.sin(2.0F * M) * 0.00034906598739326 + C;

        //ecliptic longitude
        double L = Math.sin(M * 3.0F) * 5.236000106378924e-06 + C + 1.796593063 + 3.141592653589793;

        //solar transit
        double lw = -lon / 360.0;
        // lw is the longitude as a fraction of a day, positive west. For example, lon 90 gives
        // -0.25.
        double n = Math.round(date - 0.0009F - lw) + 0.0009F + lw;
        double Jtransit = Math.sin(M) * 0.0053 + n;
        Jtransit = Math.sin(2.0 * L) * -0.0069 + Jtransit;

        // declination of the Sun (0.409... rad is the obliquity of the ecliptic)
        double delta = Math.asin(Math.sin(0.4092797040939331) * Math.sin(L));

        // hour angle
        double latRad = 0.01745329238474369 * lat;
        double h = Math.sin(-0.10471975803375244);
        double cosH = (h - Math.sin(delta) * Math.sin(latRad)) / (Math.cos(delta) * Math.cos(latRad));
        // cosH outside [-1, 1] means no horizon crossing, and acos would return NaN.
        if (cosH >= 1.0) {
            // polar night
            isDaylight = 1;
        } else if (cosH <= -1) {
            // polar day
            isDaylight = 0;
        } else {
            // Dividing by 2π makes H half the day length as a fraction of a day.
            double H = (float) (Math.acos(cosH) / 6.283185307179586);

            this.sunset = 946728000000L + Math.round((Jtransit + H) * 8.64E07);
            this.sunrise = 946728000000L + Math.round((Jtransit - H) * 8.64E07);

            if (this.sunrise < now && this.sunset > now) {
                isDaylight = 0;
            } else {
                isDaylight = 1;
            }
            // Returning here keeps the computed times from being reset to -1.
            return;
        }

        // no sunrise or sunset on this day
        this.sunset = -1L;
        this.sunrise = -1L;
    }


}
