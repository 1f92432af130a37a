package com.telvano.contactcard.bean;

/**
 * 增加信息处理域 实体: a field name and its value.
 */
public class AddInfoField {
    private String field;
    private String fieldValue;

    public AddInfoField(String field, String fieldValue) {
        this.field = field;
        this.fieldValue = fieldValue;
    }
}
