package com.jalrator.com;

/** A viewer of a live room: avatar and chat user name. */
public class WatchMemberInfo {
    private final String imagePath;
    private final String hxUserName;

    public WatchMemberInfo(String imagePath, String hxUserName) {
        this.imagePath = imagePath;
        this.hxUserName = hxUserName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getHxUserName() {
        return hxUserName;
    }
}
