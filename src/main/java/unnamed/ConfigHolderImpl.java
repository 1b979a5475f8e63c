/*
 * Carries a client's Details and Platform for code that reads them through ConfigHolder. The
 * constructor is private, so callers outside get an instance from Builder, whose setters chain by
 * returning the builder and whose build hands the values gathered so far to a new holder.
 */
package unnamed;

/**
 * ConfigHolder's implementation: the details and the platform its builder was given.
 */
public final class ConfigHolderImpl extends ConfigHolder {
    private final Details details;
    private final Platform platform;

    private ConfigHolderImpl(Details details, Platform platform) {
        this.details = details;
        this.platform = platform;
    }

    @Override
    public Details details() {
        return details;
    }

    @Override
    public Platform platform() {
        return platform;
    }

    public static final class Builder extends ConfigHolder.Builder {
        private Details details;
        /**
         * Stays UNKNOWN unless platform is called; details has no default and stays null if never
         * set.
         */
        private Platform platform = Platform.UNKNOWN;

        @Override
        public ConfigHolder.Builder details(Details details) {
            this.details = details;
            return this;
        }

        @Override
        public ConfigHolder.Builder platform(Platform platform) {
            this.platform = platform;
            return this;
        }

        @Override
        public ConfigHolder build() {
            // Each call makes a new holder, so one builder can build again after further setter
            // calls.
            return new ConfigHolderImpl(details, platform);
        }
    }
}
