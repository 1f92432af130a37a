package com.telvano.contactcard.utils.camera;

import android.app.Activity;

import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;

public class CameraUtil {

    /**
     * Opens the card camera. The picture is written to imgPath and then shown by ShowPicActivity,
     * which sends it to OCR as cardType (0 a card for the card holder, 1 my own card) through
     * cardImageHelper.
     */
    public static void takePreviewActivity(Activity activity, String imgPath, int cardType, CardImageHelper cardImageHelper) {
        CameraActivity.turnToCameraActivity(activity, imgPath, cardType, cardImageHelper);
    }
}
