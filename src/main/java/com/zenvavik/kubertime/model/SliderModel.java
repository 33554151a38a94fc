/*
 * Holds one slider entry: an id, an image string, a link and a byte array, all set in the
 * constructor.
 */
package com.zenvavik.kubertime.model;

public class SliderModel {

    private String id,image,link;

    private byte[] blob_image;

    public SliderModel(String id,String image, String link,byte[] blob_image) {

        this.id=id;
        this.image = image;
        this.link = link;

        // The byte array is kept by reference, so later writes to the caller's array show through
        // here.
        this.blob_image = blob_image;

    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

}
