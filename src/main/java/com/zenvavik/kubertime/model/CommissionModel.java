package com.zenvavik.kubertime.model;

/**
 * Holds one commission credit: its amount and when it was credited.
 */
public class CommissionModel {

    private String id,amount,date,time;

    /**
     * Amount, date and time stay strings, so callers format or parse them themselves.
     */
    public CommissionModel(String id, String amount, String date, String time) {
        this.id = id;
        this.amount = amount;
        this.date = date;
        this.time = time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

}
