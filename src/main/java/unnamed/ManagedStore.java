/*
 * Keeps a named store's data in memory: a plain and a secure key-value section, an event list and
 * an encoded key. create loads all four from storage through KeyCodec. Each accepted put marks its
 * section dirty and hands at most one pending flush task to the Callback, which later writes that
 * section's current entries back. rename switches the name and rewrites the plain entries, events
 * and encoded key under the new name.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public class ManagedStore {
    public String name;
    public final EventList eventQueue;
    public final StoreSection plainSection;
    public final KeyCodec serializer;
    public final StoreSection secureSection;
    public final Callback callback;
    public final AtomicMarkableReference<String> encodedKey;

    /**
     * Starts empty; create is the path that loads saved state.
     */
    public ManagedStore(String name, Options options, Callback callback) {
        this.plainSection = new StoreSection(false);
        this.secureSection = new StoreSection(true);
        this.eventQueue = new EventList(128);
        this.encodedKey = new AtomicMarkableReference(null, false);
        this.name = name;
        this.serializer = new KeyCodec(options);
        this.callback = callback;
    }

    public static String getName(ManagedStore store) {
        return store.name;
    }

    public static KeyCodec getSerializer(ManagedStore store) {
        return store.serializer;
    }

    public static Callback getCallback(ManagedStore store) {
        return store.callback;
    }

    public static String readEncodedKey(String name, Options options) {
        return new KeyCodec(options).readEncodedKey(name);
    }

    /**
     * Loads the plain and secure entries, the encoded key (left unmarked) and the events saved
     * under name, using its own KeyCodec built from the same options.
     */
    public static ManagedStore create(String name, Options options, Callback callback) {
        KeyCodec coder = new KeyCodec(options);
        ManagedStore managedStore = new ManagedStore(name, options, callback);
        managedStore.plainSection.store.getReference().putAll(coder.readKeys(name, false));
        managedStore.secureSection.store.getReference().putAll(coder.readKeys(name, true));
        managedStore.encodedKey.set(coder.readEncodedKey(name), false);
        managedStore.eventQueue.setAll(coder.readEvents(name));
        return managedStore;
    }

    public Map getPlainMap() {
        return this.plainSection.getEntries();
    }

    public Map getSecureMap() {
        return this.secureSection.getEntries();
    }

    public List getEvents() {
        return this.eventQueue.getAll();
    }

    public String getEncodedKey() {
        return this.encodedKey.getReference();
    }

    public boolean putSecure(String key, String value) {
        return this.secureSection.put(key, value);
    }

    /**
     * Holds the store's lock while switching the name and writing under the new one. Empty maps,
     * empty event lists and a null key are not written, and secure entries are not rewritten here.
     */
    public void rename(String newName) {
        synchronized (this) {
            this.name = newName;
            Map plainMap = this.plainSection.getEntries();
            List entryList = this.eventQueue.snapshot();
            if (getEncodedKey() != null) {
                this.serializer.writeEncodedKey(newName, getEncodedKey());
            }
            if (!plainMap.isEmpty()) {
                this.serializer.writeKeys(newName, plainMap);
            }
            if (!entryList.isEmpty()) {
                this.serializer.writeEvents(newName, entryList);
            }
        }
    }

    /**
     * One key-value section: secure sections get ValueMap(64, 8192) and plain ones ValueMap(64,
     * 1024), and a mark on store means there are changes not yet flushed.
     */
    public class StoreSection {
        public final boolean secure;
        public final AtomicMarkableReference<ValueMap> store;
        /**
         * Holds a flush task that has been submitted but not started, or null, so each section has
         * at most one queued flush.
         */
        public final AtomicReference<Callable<Void>> pendingTask;

        public StoreSection(boolean secure) {
            this.pendingTask = new AtomicReference(null);
            this.secure = secure;
            this.store = new AtomicMarkableReference(new ValueMap(64, secure ? 8192 : 1024), false);
        }

        public Map getEntries() {
            return this.store.getReference().getAll();
        }

        /**
         * Returns false and schedules nothing when the ValueMap rejects the put; otherwise it
         * marks the section dirty under the section lock and schedules a flush outside it.
         */
        public boolean put(String key, String value) {
            synchronized (this) {
                if (this.store.getReference().put(key, value)) {
                    this.store.set(this.store.getReference(), true);
                } else {
                    return false;
                }
            }
            scheduleFlush();
            return true;
        }

        public final void scheduleFlush() {
            Callable<Void> task = new Callable<Void>() {
                @Override
                public Void call() {
                    return StoreSection.this.runFlush();
                }
            };
            // Only the caller that swaps null for its task submits it; later puts made before that
            // task runs rely on it, since flush reads the latest entries.
            if (this.pendingTask.compareAndSet(null, task)) {
                getCallback(ManagedStore.this).submit(task);
            }
        }

        private Void runFlush() {
            // Clearing before flushing lets a put that arrives during the write schedule a new
            // flush, so its change is not dropped.
            this.pendingTask.set(null);
            flush();
            return null;
        }

        public final void flush() {
            // The snapshot and the mark reset happen together under the lock, so a put cannot slip
            // between them and stay unwritten; the write itself runs outside the lock. For
            // example, puts of a and b before the task runs produce one write holding both.
            Map map = null;
            synchronized (this) {
                if (this.store.isMarked()) {
                    map = this.store.getReference().getAll();
                    this.store.set(this.store.getReference(), false);
                }
            }
            if (map != null) {
                getSerializer(ManagedStore.this).writeSection(getName(ManagedStore.this), map, this.secure);
            }
        }
    }
}
