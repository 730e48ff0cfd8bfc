/*
 * Holds a single slider image string, with an empty constructor, a getter and a setter.
 */
package com.obrolin.elimkids.notice;

public class NoticeSliderModel {

    String image;

    public NoticeSliderModel(String image) {
        this.image = image;
    }

    public NoticeSliderModel() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
