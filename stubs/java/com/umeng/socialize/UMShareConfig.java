/*
 * Stand-in for Umeng's share settings (com.umeng.socialize.UMShareConfig), which no registry
 * serves. Sign-in never happens here, so there is nothing to set.
 */
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
