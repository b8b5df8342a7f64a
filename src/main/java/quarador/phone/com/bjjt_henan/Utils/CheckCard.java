/*
 * Accepts an identity number only if its shape, its birth date and, for the 18-character form, its
 * check character all hold. The 15-digit form has no check character, so only its shape and date
 * are tested.
 */
package quarador.phone.com.bjjt_henan.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident identity number (the number a driving licence carries): 15 digits, or 17
 * digits and a check character (digit or upper-case X), with a real birth date.
 */
public class CheckCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean IDCardValidate(String idCard) {
        if (idCard == null) {
            return false;
        }
        String birth;
        if (idCard.matches("\\d{15}")) {
            // The six date digits yymmdd get the century "19"; for example, 850312 becomes
            // 19850312.
            birth = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[0-9X]")) {
            birth = idCard.substring(6, 14);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // Non-lenient parsing rejects dates such as 0230, and the range check rules out future
            // births and years before 1900.
            if (date.after(new Date()) || date.before(format.parse("19000101"))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        if (idCard.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted digit sum modulo 11 picks the expected character; for example, a remainder
        // of 2 requires X.
        return idCard.charAt(17) == CHECK_CODES.charAt(sum % 11);
    }
}
