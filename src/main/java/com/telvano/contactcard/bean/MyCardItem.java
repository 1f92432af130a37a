package com.telvano.contactcard.bean;

/**
 * One contact item of the user's own card, one row of the mycarditem table: the same item as a held
 * card's (CardHolderItem), kept under its own name for the my-card code.
 */
public class MyCardItem extends CardHolderItem {
    private static final long serialVersionUID = 1L;

    public MyCardItem() {
    }

    public MyCardItem(int cardId, int type, String typedescription, String value, int status) {
        super(cardId, type, typedescription, value, status);
    }
}
