/* Stand-in for the UXCam analytics SDK, which is not served here: it records nothing. */
package com.uxcam;

public final class UXCam {
    public static void startWithKey(String appKey) {
    }
}
