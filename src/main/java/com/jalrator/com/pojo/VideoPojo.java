/*
 * Holds one video item's data as a mutable bean with no constructor and no validation, only paired
 * getters and setters. All values but the boolean len are Strings, so counts, lengths and times
 * stay as raw text and callers parse them. Every String field starts null and len starts false
 * until a setter fills it.
 */
package com.jalrator.com.pojo;

/**
 * 描述：视频实体
 */

public class VideoPojo {
    /**
     * Kept as a String; nothing here checks it for null, empty or duplicate values.
     */
    private String fid;

    //视频标题
    private String CourseName;

    /**
     * This field is all lower case, so its setter needs this.vodaddress to tell the field from the
     * parameter of the same name.
     */
    private String vodaddress;

    //封面
    private String CourseImg;

    //群封面
    private String GroupImg;

    private String CourseContentType;

    //点赞数
    private String Dz;

    private String szgkrs;

    private String CourseObject;

    //评价数
    private String Pj;

    //更新时间
    private String Updatetime;

    /**
     * The only boolean field; it starts false, and its getter is isLen rather than getLen,
     * following the bean rule for boolean properties.
     */
    private boolean len;

    //创建时间
    private String CreateTime;

    //直播封面
    private String LiveImg;

    //视频长度
    private String VideoLen;

    //视频类型
    private String CourseType;

    //对应群编号
    private String gfid;

    //群名称
    private String GroupName;

    //群人数
    private String GroupMax;

    //名师名字
    private String techname;



    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getCourseContentType() {
        return CourseContentType;
    }

    public void setCourseContentType(String courseContentType) {
        // The bare assignment reaches the field only because the field name starts upper case and
        // the parameter does not; matching their spelling would make it a self-assignment.
        CourseContentType = courseContentType;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }


    public String getCourseImg() {
        return CourseImg;
    }

    public void setCourseImg(String courseImg) {
        CourseImg = courseImg;
    }

    public String getLiveImg() {
        return LiveImg;
    }

    public void setLiveImg(String liveImg) {
        LiveImg = liveImg;
    }

    public String getGroupImg() {
        return GroupImg;
    }

    public void setGroupImg(String groupImg) {
        GroupImg = groupImg;
    }

    public String getVodaddress() {
        return vodaddress;
    }

    public void setVodaddress(String vodaddress) {
        this.vodaddress = vodaddress;
    }


    /**
     * Like and review counts come back as text, so arithmetic or sorting needs a parse first;
     * compared as strings, "10" sorts before "9".
     */
    public String getDz() {
        return Dz;
    }

    public void setDz(String dz) {
        Dz = dz;
    }

    public String getSzgkrs() {
        return szgkrs;
    }

    public void setSzgkrs(String szgkrs) {
        this.szgkrs = szgkrs;
    }

    public String getPj() {
        return Pj;
    }

    public void setPj(String pj) {
        Pj = pj;
    }

    /**
     * Update and creation times are plain strings, so nothing checks their format or that creation
     * comes first.
     */
    public String getUpdatetime() {
        return Updatetime;
    }

    public void setUpdatetime(String updatetime) {
        Updatetime = updatetime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getCourseObject() {
        return CourseObject;
    }

    public void setCourseObject(String courseObject) {
        CourseObject = courseObject;
    }

    /**
     * The length is text too, so any sum or comparison of durations has to parse it first.
     */
    public String getVideoLen() {
        return VideoLen;
    }

    public void setVideoLen(String videoLen) {
        VideoLen = videoLen;
    }

    public String getCourseType() {
        return CourseType;
    }

    public void setCourseType(String courseType) {
        CourseType = courseType;
    }

    public boolean isLen() {
        return len;
    }

    public void setLen(boolean len) {
        this.len = len;
    }

    public String getGfid() {
        return gfid;
    }

    public void setGfid(String gfid) {
        this.gfid = gfid;
    }

    public String getTechname() {
        return techname;
    }

    public void setTechname(String techname) {
        this.techname = techname;
    }

    /**
     * The group size is a String, and a null or non-digit value throws if parsed with
     * Integer.parseInt.
     */
    public String getGroupMax() {
        return GroupMax;
    }

    public void setGroupMax(String groupMax) {
        GroupMax = groupMax;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }
}
