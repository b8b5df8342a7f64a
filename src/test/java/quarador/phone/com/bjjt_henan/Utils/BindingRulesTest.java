/*
 * Tests the app's checks for licence plates, phone numbers, engine and VIN fields, identity card
 * numbers and Chinese names. It also tests how a bindState answer passed to
 * CommontUtils.setBindData sets the integer stored under "binding_car". Each data case is wrapped
 * by assertLevel into a full answer and read back from preferences.
 */
package quarador.phone.com.bjjt_henan.Utils;

import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks of the licence, car and phone forms (E1 to E3), and the binding level a bindState answer sets. */
@RunWith(RobolectricTestRunner.class)
public class BindingRulesTest {

    @Test
    public void platesTakeAProvinceALetterAndFiveOrSixMore() {
        // The accepted plates have five digits, four digits plus a character, and six characters
        // after the province and letter.
        for (String plate : new String[]{"豫A12345", "京B1234学", "豫AD12345"}) {
            assertTrue(plate, StringUtils.isCar(plate));
        }
        // The rejected plates are: empty, province only, no province, lower-case letter, four or
        // seven characters after the letter, an inner space, and a leading character that is not a
        // province.
        for (String plate : new String[]{"", "豫", "A12345", "豫a12345", "豫A1234", "豫A1234567", "豫A12 45", "美A12345"}) {
            assertFalse(plate, StringUtils.isCar(plate));
        }
        assertTrue(StringUtils.isPhone("13812345678"));
        // Ten digits fail on length, and 128… fails on its second digit.
        assertFalse(StringUtils.isPhone("1381234567"));
        assertFalse(StringUtils.isPhone("12812345678"));
        assertTrue(CommontUtils.isEngine("E1234"));
        assertFalse(CommontUtils.isEngine("E-1234"));
        assertFalse(CommontUtils.isCarvin(""));
    }

    @Test
    public void identityNumbersNeedTheirCheckCharacterAndARealBirthDate() {
        // The accepted numbers are two 18-character numbers, one ending in an upper-case X check
        // character, and the older 15-digit form.
        for (String id : new String[]{"410102199001011234", "41010219900101120X", "410102900101123"}) {
            assertTrue(id, CheckCard.IDCardValidate(id));
        }
        // wrong check digit, lower-case x (the form upper-cases first), 30 February, born in the future,
        // 15 digits with a false date, 17 digits
        for (String id : new String[]{"410102199001011235", "41010219900101120x", "410102199002301233",
                "410102209001011230", "410102901301123", "41010219900101123"}) {
            assertFalse(id, CheckCard.IDCardValidate(id));
        }
        assertTrue(CommontUtils.isChinaName("张三"));
        assertFalse(CommontUtils.isChinaName("张"));
        assertFalse(CommontUtils.isChinaName("Zhang San"));
    }

    @Test
    public void aBindStateAnswerSetsTheBindingLevelFromTheLicenceAndTheFirstCar() {
        String licence = "\"use\":{\"cardno\":\"410102199001011234\",\"drivernoimg\":\"http://x/1.jpg\",\"driverfileno\":\"4101\"}";
        String halfLicence = "\"use\":{\"cardno\":\"410102199001011234\",\"drivernoimg\":\"http://x/1.jpg\"}";
        String car = "{\"carno\":\"豫A12345\",\"cartype\":\"1\",\"drivingnoimg\":\"http://x/2.jpg\",\"identificationnum\":\"LSV1\"}";
        String halfCar = "{\"carno\":\"豫A12345\",\"drivingnoimg\":\"http://x/2.jpg\",\"identificationnum\":\"LSV1\"}";
        // The expected levels fit a complete licence counting 2 and a complete first car counting
        // 1. For example, licence plus [car, halfCar] gives 2 + 1 = 3, while licence plus
        // [halfCar, car] gives 2. halfLicence lacks driverfileno and halfCar lacks cartype.
        assertLevel(0, "");
        assertLevel(2, licence);
        assertLevel(1, "\"car\":[" + car + "]");
        assertLevel(1, halfLicence + ",\"car\":[" + car + "]");
        assertLevel(0, halfLicence + ",\"car\":[" + halfCar + "]");
        assertLevel(2, licence + ",\"car\":[" + halfCar + "," + car + "]");
        assertLevel(3, licence + ",\"car\":[" + car + "," + halfCar + "]");
    }

    private static void assertLevel(int level, String data) {
        // An empty data string becomes "data":{}, which is why the first case expects level 0.
        CommontUtils.setBindData("{\"restate\":\"1\",\"data\":{" + data + "}}");
        // The default of -1 tells a level that setBindData never wrote apart from a written 0.
        assertEquals(data, level, PrefUtils.getInt(RuntimeEnvironment.getApplication(), "binding_car", -1));
    }
}
