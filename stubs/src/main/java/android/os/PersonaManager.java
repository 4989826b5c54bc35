/*
 * Stand-in for the device framework's container (persona) manager, which AOSP lacks. The host
 * device publishes no "persona" service and has no BBC container.
 */
package android.os;

public class PersonaManager {
    /** The container info: "version" is the system property "ro.build.knox.container". */
    public static Bundle getKnoxInfo() {
        Bundle info = new Bundle();
        info.putString("version", SystemProperties.get("ro.build.knox.container"));
        return info;
    }

    public static boolean isBBCContainer(int userId) {
        return false;
    }

    public boolean exists(int userId) {
        return false;
    }
}
