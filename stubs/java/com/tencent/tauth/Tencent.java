/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent), a sign-in service that no
 * registry serves. It signs nobody in; the privacy-consent flag has nothing to unlock.
 */
package com.tencent.tauth;

public class Tencent {

    public static void setIsPermissionGranted(boolean granted) {
    }
}
