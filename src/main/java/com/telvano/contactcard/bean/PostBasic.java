package com.telvano.contactcard.bean;

/**
 * Basic server reply: error code and message.
 */
public class PostBasic {
    private int errorcode;
    private String errormessage;
}
