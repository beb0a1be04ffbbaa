/*
 * Holds one comment record, with a getter and setter per field and no checks or conversions.
 */
package com.jalrator.com.pojo;

/** One course comment: its text, date, author (phone / user name), position, avatar and stars. */
public class CommentPojo {
    /**
     * The field names start with capitals, so each setter assigns without "this": the lower-case
     * parameter doesn't shadow the field.
     */
    private String Content;
    private String Date;
    private String Phone;
    private String Position;
    private String HeadImg;
    /**
     * A primitive int, so a record whose level was never set reads 0 rather than null; the String
     * fields default to null.
     */
    private int Level;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }
}
