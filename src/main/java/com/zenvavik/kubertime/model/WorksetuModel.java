package com.zenvavik.kubertime.model;

/**
 * Holds one phone contact of the refer list: its local row id, name and number.
 */
public class WorksetuModel {

    private String id,name,number;

    /**
     * The number stays a string, so leading zeros and a plus sign survive.
     */
    public WorksetuModel(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

}
