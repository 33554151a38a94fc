package com.zenvavik.kubertime.model;

/**
 * Holds one user who registered with this user's referral code.
 */
public class ReferredUsersModel {

    private String id,name;

    public ReferredUsersModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The referred users list shows this after a "User ID - " prefix.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
