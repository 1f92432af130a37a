package com.telvano.contactcard.ui.main.backgrounp;

/**
 * Holds one grid entry, an asset file name and whether it is the selected background; the activity
 * creates each with the flag false, and both the activity and the adapter flip it to draw the tip
 * icon.
 */
public class MBackGrounpStatus {
    private String resImg;
    private boolean status;

    public MBackGrounpStatus(String resImg, boolean status) {
        super();
        this.resImg = resImg;
        this.status = status;
    }

    public String getResImg() {
        return resImg;
    }

    public void setResImg(String image) {
        this.resImg = image;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BGImageStatus [resImg=" + resImg + ", status=" + status + "]";
    }

}
