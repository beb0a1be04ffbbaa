/*
 * Holds one chat-list entry. Gson fills it from the server's msg object and serializes it in
 * onSave, matching JSON keys to these field names, while login notices are built by hand with the
 * setters.
 */
package com.jalrator.com.im;

public class WsMessage {


    /**
     * SocketSingle sets 0 for login notices. It treats -1 from the server as the end of the live
     * room, and such an entry never enters the list.
     */
    private String imType;//类型 1 系统,0 普通用户 2 送礼提示
    private String imContent;//内容
    private String imIMG;//  图片
    private String imUserName;
    private String imUserHead;
    private String imTime;
    private String imURL;//中奖跳转URL
    /**
     * Like every field here it is a String, so a numeric count in the JSON is kept as text.
     */
    private String imNotes;//礼物数量

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getImContent() {
        return imContent;
    }

    public void setImContent(String imContent) {
        this.imContent = imContent;
    }

    public String getImIMG() {
        return imIMG;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getImUserHead() {
        return imUserHead;
    }

    public void setImUserHead(String imUserHead) {
        this.imUserHead = imUserHead;
    }

    public String getImTime() {
        return imTime;
    }

    public void setImTime(String imTime) {
        this.imTime = imTime;
    }

    public void setImIMG(String imIMG) {
        this.imIMG = imIMG;
    }

    public String getImURL() {
        return imURL;
    }

    public void setImURL(String imURL) {
        this.imURL = imURL;
    }

    public String getImNotes() {
        return imNotes;
    }

    public void setImNotes(String imNotes) {
        this.imNotes = imNotes;
    }

}
