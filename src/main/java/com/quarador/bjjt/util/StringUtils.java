package com.quarador.bjjt.util;

import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        if (isEmpty(phone)) {
            return false;
        }
        return Pattern.compile("^1[3-9]\\d{9}$").matcher(phone).matches();
    }

    /**
     * Whole plate with its province character, e.g. 豫A12345, or 豫AD12345 for a new-energy car.
     */
    public static boolean isCar(String carno) {
        if (isEmpty(carno)) {
            return false;
        }
        final String CAR = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳]$";
        return Pattern.compile(CAR).matcher(carno).matches();
    }
}
