/*
 * Holds one account's profile, login credentials and tokens, server choice, license data and flags
 * as public mutable fields. clone makes a shallow copy, so the copy shares the license-info and
 * whoami objects with the original.
 */
package app.ui;

public class AccountSettings implements Cloneable {


    public AccountSettings() {
    }

    @Override
    public Object clone() {
        // Stays null, and is returned as null, only if super.clone throws.
        Object result = null;
        try {
            result = super.clone();
        }
        catch (CloneNotSupportedException ignored) {
        }
        return result;
    }


    public String firstName = "";
    public String lastName = "";
    public String ownerId ="";

    public String userName = "";

    //login credential
    public String login = "";
    public String pass = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String loginHash = "";
    public int port;

    public int server = 1;
    public String serverAddress = "";
    public String customerId;


    public String licenseName = "";
    public String licenseKey = "";


    public boolean isPrivate;


    public AccountLicenseInfo accountLicenseInfo;

    public boolean isProdDev = true;

    public boolean sentGeo;
    public boolean sirensEnabled;
    public boolean dontSaveLicense;

    public Account2 whoami;
}
