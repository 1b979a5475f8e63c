/*
 * Tests ManagedStore's secure section. Puts are queued as write tasks through the executor passed
 * to create, and a second store created with the same name and options reads back what the run
 * task wrote.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ManagedStoreTest {

    @Test
    public void securePutsAreWrittenOnceAndReadBackByCreate() throws Exception {
        Options options = new Options(RuntimeEnvironment.getApplication());
        List<Callable<Void>> tasks = new ArrayList<>();
        ManagedStore store = ManagedStore.create("user", options, tasks::add);

        assertTrue(store.putSecure("token", "abc"));
        assertTrue(store.putSecure("name", "kim"));
        // Two puts queue only one task, so writes are grouped until that task runs; calling it by
        // hand persists both entries.
        assertEquals(1, tasks.size());
        tasks.get(0).call();

        Map secure = ManagedStore.create("user", options, tasks::add).getSecureMap();
        // The new store sees exactly the two entries that the single task wrote.
        assertEquals(Map.of("token", "abc", "name", "kim"), secure);
    }

    @Test
    public void aSectionRefusesEntriesPastItsLimits() {
        List<Callable<Void>> tasks = new ArrayList<>();
        ManagedStore store = ManagedStore.create("limits", new Options(RuntimeEnvironment.getApplication()), tasks::add);
        // 64 distinct keys fill the section. A 65th new key is refused, overwriting an existing
        // key still succeeds, and an 8193-character value is refused.
        for (int i = 0; i < 64; i++) {
            assertTrue(store.putSecure("key" + i, "v"));
        }
        assertFalse(store.putSecure("key64", "v"));
        assertTrue(store.putSecure("key0", "w"));
        assertFalse(store.putSecure("key1", "x".repeat(8193)));
        // Refused puts queue nothing, so the first put's task is still the only one.
        assertEquals(1, tasks.size());
    }
}
