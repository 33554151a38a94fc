/*
 * Pairs a number field and an amount field with the number and amount strings for that pair.
 */
package com.zenvavik.kubertime.model;

import androidx.appcompat.widget.AppCompatEditText;

public class NumberAmountModel {

    private AppCompatEditText etNumber,etAmount;
    /**
     * These strings do not follow the widgets' text on their own; callers must update them through
     * the setters.
     */
    private String number,amount;

    /**
     * The widget references cannot change after construction; only number and amount have setters.
     */
    public NumberAmountModel(AppCompatEditText etNumber,AppCompatEditText etAmount,String number, String amount) {
        this.etNumber=etNumber;
        this.etAmount=etAmount;
        this.number = number;
        this.amount = amount;
    }

    public AppCompatEditText getEtNumber() {
        return etNumber;
    }

    public AppCompatEditText getEtAmount() {
        return etAmount;
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
