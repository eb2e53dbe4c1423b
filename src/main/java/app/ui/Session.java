/*
 * Global mutable state shared by screens and background threads through static fields. Plain
 * fields hold account data, flags and times. AtomicInteger counters give atomic reads and updates,
 * and the plain Object fields serve only as monitors for synchronized blocks. Nothing here resets
 * itself, so clearing the session means writing these fields back.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State of the signed-in session, held statically: the current account, the saved licenses, and
 * the flags, counters and locks the map screen and its worker share.
 */
public class Session {
    // current account; its clone is what requests are sent with
    public static AccountSettings accountSettings = new AccountSettings();
    // saved licenses (lic.json) and the names the login form lists for them
    public static List<AccountSettings> accounts = new ArrayList<>();
    public static List<String> licenseNames = new ArrayList<>();
    public static boolean accountChanged;
    public static boolean logoutRequested;
    public static boolean needsRefresh;
    public static boolean useLongSide;
    // the whoami user's id as a number, 0 until whoami has answered
    public static int userId;
    public static float sessionDivisor;
    public static long lastSyncTime;
    public static long cacheTimestamp;
    // prefix of the notification extras' keys
    public static final String keyPrefix = "pl.renrovel.seris_smart_gps.";

    /**
     * All counters start at 0 and, being final AtomicIntegers, change only through their atomic
     * methods, so threads can test and bump them without holding a lock.
     */
    public static final AtomicInteger refreshFlag = new AtomicInteger();
    public static final AtomicInteger refreshRequested = new AtomicInteger();
    public static final AtomicInteger dataReady = new AtomicInteger();
    public static final AtomicInteger cameraCounter = new AtomicInteger();
    public static final AtomicInteger routeCounter = new AtomicInteger();
    public static final AtomicInteger followCounter = new AtomicInteger();
    public static final AtomicInteger resumeState = new AtomicInteger();
    public static final AtomicInteger connectionState = new AtomicInteger();

    /**
     * Separate monitor objects let unrelated critical sections run at the same time, but code
     * guarding the same data must pick the same one.
     */
    public static final Object lock = new Object();
    public static final Object stateLock = new Object();
    public static final Object carsLock = new Object();
    public static final Object indexLock = new Object();
    public static final Object dataLock = new Object();
    public static final Object sessionLock = new Object();
    public static final Object cacheLock = new Object();
    public static final Object geoSwitch = new Object();
}
