/*
 * Clears the host service registry stand-in between tests (Robolectric never calls a
 * @Resetter of a shadow listed in robolectric.properties).
 */
package host;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class HostShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowHostServiceManager.sPublished.clear();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
