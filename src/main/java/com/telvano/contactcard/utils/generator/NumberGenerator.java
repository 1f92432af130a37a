/*
 * Draws from a fresh Random on each call and pads the number on the left with zeros according to
 * how many digits it has.
 */
package com.telvano.contactcard.utils.generator;

import java.util.Random;

/**
 * 随机数生成器
 */
public class NumberGenerator {
    // 生成0000-9999之间的四位数字字符串,不足四位前面补0
    public static String LastFourNumberGenerator(){
        // nextInt(10000) returns 0 to 9999, so the string has 1 to 4 digits and one of the four
        // cases always matches. For example, 42 has length 2 and becomes "0042".
        int random = new Random().nextInt(10000);
        String randomSecondStr = String.valueOf(random);
        StringBuffer buffer = new StringBuffer();
        switch (randomSecondStr.length()){
            case 1:
                buffer.append("000");buffer.append(randomSecondStr);
                break;
            case 2:
                buffer.append("00");buffer.append(randomSecondStr);
                break;
            case 3:
                buffer.append("0");buffer.append(randomSecondStr);
                break;
            case 4:
                buffer.append(randomSecondStr);
                break;
        }
        return buffer.toString();
    }
}
