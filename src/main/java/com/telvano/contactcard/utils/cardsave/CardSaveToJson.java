/*
 * Clears the "createCard" entry in the "autologin" preferences by writing an empty string,
 * committing synchronously before returning.
 */
package com.telvano.contactcard.utils.cardsave;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvano.contactcard.bean.card.CreateCard;

public class CardSaveToJson {
    public static void CreateCardToJson(Context context, CreateCard createCard){
        SharedPreferences preferences=context.getSharedPreferences("autologin", 0);
        preferences.edit().putString("createCard","").commit();
    }
}
