/*
 * Stand-in for the host device's service registry: Robolectric's ServiceManager drops what
 * addService publishes. This one keeps it, and falls back to Robolectric's for other names.
 */
package host;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowHostServiceManager extends ShadowServiceManager {
    static final Map<String, IBinder> sPublished = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        sPublished.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder published = sPublished.get(name);
        return published != null ? published : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
        return getService(name);
    }
}
