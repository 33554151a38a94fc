/*
 * Stores the seven strings given to the constructor and returns them unchanged through its
 * getters. Nothing is parsed or checked, so a null or empty image or url comes back as given.
 */
package com.zenvavik.kubertime.model;

/**
 * Holds one notification: its text, an optional image and the url opened for menu "0".
 */
public class NotificationsModel {

    private String id,title,message,image,url,menu,date;

    public NotificationsModel(String id, String title, String message, String image, String url, String menu, String date) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.image = image;
        this.url = url;
        this.menu = menu;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The menu value stays a string here and is never turned into a number.
     */
    public String getMenu() {
        return menu;
    }

    public String getDate() {
        return date;
    }

}
