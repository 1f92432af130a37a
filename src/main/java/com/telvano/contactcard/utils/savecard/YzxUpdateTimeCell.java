/*
 * Wraps one YzxUpdateTimeObj so it can be compared with others by update time.
 */
package com.telvano.contactcard.utils.savecard;

import com.telvano.contactcard.bean.yzx.YzxUpdateTimeObj;

public class YzxUpdateTimeCell implements Comparable<YzxUpdateTimeObj> {

    private YzxUpdateTimeObj o;

    public YzxUpdateTimeCell(YzxUpdateTimeObj o) {
        this.o = o;
    }

    public YzxUpdateTimeObj getO() {
        return o;
    }

    public void setO(YzxUpdateTimeObj o) {
        this.o = o;
    }

    @Override
    public String toString() {
        return "YzxUpdateTimeCell{" +
                "o=" + o +
                '}';
    }

    @Override
    public int compareTo(YzxUpdateTimeObj another) {
        long l = Long.parseLong(another.getYzxupdatetime());
        return Long.compare(l, Long.parseLong(o.getYzxupdatetime()));
    }
}
