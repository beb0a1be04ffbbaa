/*
 * Holds one audio item's data as a mutable bean with no constructor, no validation and no
 * behaviour beyond paired getters and setters. Every value except allow_forward is kept as a
 * String, including times and counts, so callers parse or compare them themselves. Fields start
 * null, and allow_forward starts at 0, until a setter fills them.
 */
package com.jalrator.com.pojo;

/**
 * 描述：音频实体
 */

public class AudioPojo {

    /**
     * Kept as a String like the rest; nothing here checks it for null, empty or duplicate values.
     */
    private String fid;
    //标题
    private String CourseName;
    //开始时间
    private String CourseStartDate;
    //结束时间
    private String CourseEndDate;
    private String CourseManage;
    private String CourseObject;
    //封面
    private String CourseImg;
    /**
     * The only int field, so it reads 0 until set; its accessors keep the underscore, giving
     * getAllow_forward and setAllow_forward.
     */
    private int allow_forward;
    private String CourseImgV;
    private String isOK;
    //音频地址
    private String AudioAddress;
    //讲课人名称
    private String techname;
    //人数
    private String renshu;
    //课程组编号
    private String gfid;
    //课程组名称
    private String GroupName;
    //来源名称
    private String ComeFromName;
    //分享图片
    private String shareImg;
    private String  Coursett;
    private String CourseContentName;
    //课程组简介
    private String CourseDescription;

    /**
     * Getters hand back the stored reference as is, so a field never set comes back null.
     */
    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        // The field name starts upper case and the parameter lower case, so this bare assignment
        // reaches the field; if both were spelled alike it would assign the parameter to itself
        // and the field would not change.
        CourseName = courseName;
    }

    public String getCourseStartDate() {
        return CourseStartDate;
    }

    /**
     * Times are stored as raw text, so nothing here checks their format or that the start comes
     * before the end.
     */
    public void setCourseStartDate(String courseStartDate) {
        CourseStartDate = courseStartDate;
    }

    public String getCourseEndDate() {
        return CourseEndDate;
    }

    public void setCourseEndDate(String courseEndDate) {
        CourseEndDate = courseEndDate;
    }

    public String getCourseManage() {
        return CourseManage;
    }

    public void setCourseManage(String courseManage) {
        CourseManage = courseManage;
    }

    public String getCourseObject() {
        return CourseObject;
    }

    public void setCourseObject(String courseObject) {
        CourseObject = courseObject;
    }

    public String getCourseImg() {
        return CourseImg;
    }

    public void setCourseImg(String courseImg) {
        CourseImg = courseImg;
    }

    public int getAllow_forward() {
        return allow_forward;
    }

    public void setAllow_forward(int allow_forward) {
        this.allow_forward = allow_forward;
    }

    public String getCourseImgV() {
        return CourseImgV;
    }

    public void setCourseImgV(String courseImgV) {
        CourseImgV = courseImgV;
    }

    /**
     * Returns a String, not a boolean, so callers compare its text rather than test it directly.
     */
    public String getIsOK() {
        return isOK;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public String getAudioAddress() {
        return AudioAddress;
    }

    public void setAudioAddress(String audioAddress) {
        AudioAddress = audioAddress;
    }

    public String getTechname() {
        return techname;
    }

    public void setTechname(String techname) {
        this.techname = techname;
    }

    /**
     * The count comes back as text, so numeric use needs a parse, which throws on null or
     * non-digit input.
     */
    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public String getGfid() {
        return gfid;
    }

    public void setGfid(String gfid) {
        this.gfid = gfid;
    }

    /**
     * This getter and the setter further down read and write the same GroupName field, though the
     * ComeFromName pair sits between them.
     */
    public String getGroupName() {
        return GroupName;
    }

    public String getComeFromName() {
        return ComeFromName;
    }

    public void setComeFromName(String comeFromName) {
        ComeFromName = comeFromName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getCoursett() {
        return Coursett;
    }

    public void setCoursett(String coursett) {
        Coursett = coursett;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getCourseContentName() {
        return CourseContentName;
    }

    public void setCourseContentName(String courseContentName) {
        CourseContentName = courseContentName;
    }

    public String getCourseDescription() {
        return CourseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        CourseDescription = courseDescription;
    }
}
