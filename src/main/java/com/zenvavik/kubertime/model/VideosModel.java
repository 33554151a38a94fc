package com.zenvavik.kubertime.model;

/**
 * Holds one video of the video list: its title and the url that is played.
 */
public class VideosModel {

    private String id,title,url;

    /**
     * url is kept as given; nothing here checks that it is absolute or playable.
     */
    public VideosModel(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
