package quarador.phone.com.bjjt_henan.tinker.util;

public class Utils {
    /**
     * Whether the app's screens are in the background (set on pause, cleared on resume).
     */
    private static boolean background = false;

    public static void setBackground(boolean back) {
        background = back;
    }
}
