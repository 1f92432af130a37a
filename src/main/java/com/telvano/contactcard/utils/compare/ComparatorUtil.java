/*
 * Orders Map elements by the String stored under the configurable field key, using natural string
 * order.
 */
package com.telvano.contactcard.utils.compare;

import java.util.Comparator;
import java.util.Map;

/**
 *
 *功能描述：实现数据的按某一字段排序
 *
 */
public class ComparatorUtil<T> implements Comparator<T>{

    //排序key值
    private String field;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int compare(T t1, T t2) {

        int result = 0;
        // Non-Map elements compare equal (0); a missing or null value becomes an empty string and
        // so sorts first; a value that is not a String throws ClassCastException.
        if(t1 instanceof Map && t2 instanceof Map){
            String lhs = (String) ((Map)t1).get(getField());
            String rhs = (String) ((Map)t2).get(getField());
            if(lhs==null){
                lhs="";
            }
            if(rhs==null){
                rhs="";
            }
            result = lhs.compareTo(rhs);
        }
        return result;
    }
}
