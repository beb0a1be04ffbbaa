package com.jalrator.com.ble;

/**
 * One row of the device's operation log: the device code and the start and end times. A Gson
 * target, so the field names are the log's keys.
 */
class BLEOperateInfo {
    public String device_code;
    public String start_date;
    public String end_date;

    public void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
