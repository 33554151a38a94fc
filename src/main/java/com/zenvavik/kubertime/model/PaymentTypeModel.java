/*
 * Holds one payment option: image, title, comment, minimum and maximum amounts, charges, add type
 * and mobile number, all strings fixed at construction.
 */
package com.zenvavik.kubertime.model;

public class PaymentTypeModel {

    /**
     * min_amount, max_amount and charges are strings; callers must parse them before any numeric
     * comparison or arithmetic.
     */
    private String id,image,title,comment,min_amount,max_amount,charges,add_type,mobile_no;

    public PaymentTypeModel(String id,String image, String title, String comment, String min_amount, String max_amount,
                            String charges, String add_type,String mobile_no) {

        this.id=id;
        this.image = image;
        this.title = title;
        this.comment = comment;
        this.min_amount = min_amount;
        this.max_amount = max_amount;
        this.charges = charges;
        this.add_type = add_type;
        this.mobile_no = mobile_no;

    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public String getMax_amount() {
        return max_amount;
    }

    public String getCharges() {
        return charges;
    }

    public String getAdd_type() {
        return add_type;
    }

    public String getMobile_no() {
        return mobile_no;
    }

}
