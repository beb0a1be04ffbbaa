/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent), a sign-in service that no
 * registry serves. It keeps the privacy-consent flag it is given and signs nobody in.
 */
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
