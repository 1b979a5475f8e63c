/*
 * Abstract value holding Details and a Platform, built through a Builder supplied by
 * ConfigHolderImpl; each Platform carries a fixed integer code, 0 for UNKNOWN and 23 for
 * ANDROID_FIREBASE.
 */
package unnamed;

public abstract class ConfigHolder {
    public enum Platform {
        UNKNOWN(0),
        ANDROID_FIREBASE(23);

        public final int code;

        Platform(int code) {
            this.code = code;
        }
    }

    public static abstract class Builder {
        public abstract Builder details(Details details);

        public abstract Builder platform(Platform platform);

        public abstract ConfigHolder build();
    }

    public static Builder builder() {
        return new ConfigHolderImpl.Builder();
    }

    public abstract Details details();

    public abstract Platform platform();
}
