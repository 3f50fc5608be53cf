/*
 * Checks the shared provider from getComponentAPIProvider: a key answers nothing until it is
 * registered, and then answers only for a type its API implements. A second registration under the
 * same key, or a null one, is refused by throwing, and a refused null leaves its key empty.
 */
package com.brivitra.patientengagement.core.component;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Registration is write-once per key; get answers only for a registered key of the asked type. */
public class ComponentAPIProviderTest {
    private static final ComponentAPIKey KEY = ComponentAPIKey.HappyTogetherOrgPopup;

    @Test
    public void registerOnceThenGetByKeyAndType() throws Exception {
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        // The interface has a single abstract boolean method, so a lambda is enough to implement
        // it.
        IMedicationsBridgingComponentAPI api = () -> true;
        assertNull(provider.get(KEY, IMedicationsBridgingComponentAPI.class));
        provider.register(KEY, api);

        assertSame(api, provider.get(KEY, IMedicationsBridgingComponentAPI.class));
        // Same key, different interface: the answer is null rather than a cast failure.
        assertNull(provider.get(KEY, IRequestsComponentAPI.class));
        assertRefused(() -> provider.register(KEY, (IMedicationsBridgingComponentAPI) () -> false));
        assertRefused(() -> provider.register(ComponentAPIKey.InfectionControl, null));
        assertNull(provider.get(ComponentAPIKey.InfectionControl, IComponentAPI.class));
    }

    /**
     * Runnable can't throw checked exceptions, so registrations are wrapped in this interface
     * instead.
     */
    private interface Registration {
        void run() throws Exception;
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so an accepted registration
     * escapes the catch and fails the test.
     */
    private static void assertRefused(Registration registration) {
        try {
            registration.run();
            fail("registration accepted");
        } catch (Exception expected) {
        }
    }
}
