/*
 * Plain record for one consumable-use entry: id, name, code, use count, date and model name, each
 * with a getter and a setter, and each field also public. BLEMaterRecordAdapter reads the name,
 * use count and date.
 */
package com.jalrator.com.ble;

class BLEMaterRecordInfo {
    public int id;
    public String consumable_name;
    public String consumable_code;
    /**
     * Kept as text so the adapter can hand it straight to setText.
     */
    public String use_num;
    public String date;
    public String usefor_model_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsefor_model_name() {
        return usefor_model_name;
    }

    public void setUsefor_model_name(String usefor_model_name) {
        this.usefor_model_name = usefor_model_name;
    }

    public String getConsumable_name() {
        return consumable_name;
    }

    public void setConsumable_name(String consumable_name) {
        this.consumable_name = consumable_name;
    }

    public String getConsumable_code() {
        return consumable_code;
    }

    public void setConsumable_code(String consumable_code) {
        this.consumable_code = consumable_code;
    }

    public String getUse_num() {
        return use_num;
    }

    public void setUse_num(String use_num) {
        this.use_num = use_num;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
