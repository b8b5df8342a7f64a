/*
 * Defines two Android permission names as string constants in a nested permission class. Because
 * this class shares MainActivity's package, that file writes android.Manifest in full to reach the
 * platform names.
 */
package quarador.phone.com.bjjt_henan;

public final class Manifest {

    public static final class permission {
        public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
        public static final String WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";
    }
}
