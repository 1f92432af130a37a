package com.telvano.contactcard.holder;

/**
 * 名片改变之后刷新title
 */
public interface ReflushTitle {
    /**
     * 刷新Title
     */
    void reflushTitle();
}
