package unnamed;

/**
 * What a configuration tells about its client: the client's id and version.
 */
public class Details {
    public final String clientId;
    public final String version;

    public Details(String clientId, String version) {
        this.clientId = clientId;
        this.version = version;
    }
}
