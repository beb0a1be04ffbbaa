/*
 * Holds one goods entry as a mutable bean: an id, a name and an int time value. It is built empty,
 * leaving the Strings null and the time 0, or filled in one call by the three-argument
 * constructor.
 */
package com.jalrator.com.pojo;

public class BleMaterPojo {

    private String goods_id;

    private String goods_name;

    private int goods_time;


    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getGoods_time() {
        return goods_time;
    }

    public void setGoods_time(int goods_time) {
        this.goods_time = goods_time;
    }

    public BleMaterPojo(String goods_id, String goods_name, int goods_time) {
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.goods_time = goods_time;
    }

    public BleMaterPojo() {

    }

    @Override
    public String toString() {
        // goods_time is an int but is printed inside quotes, so a time of 30 shows as
        // goods_time='30'.
        return "BleMaterPojo{" +
                "goods_id='" + goods_id + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", goods_time='" + goods_time + '\'' +
                '}';
    }
}
