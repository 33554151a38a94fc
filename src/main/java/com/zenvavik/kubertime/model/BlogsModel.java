/*
 * Stores the values once in the constructor and only reads them after that. Nothing is parsed or
 * checked, so a null or empty argument comes back unchanged from its getter.
 */
package com.zenvavik.kubertime.model;

/**
 * Holds one blog post: title, image path, HTML description and date.
 */
public class BlogsModel {

    private String id,title,image,description,date;

    public BlogsModel(String id, String title, String image, String description, String date) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.description = description;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

}
