package unnamed;

/**
 * A page of the client: its name.
 */
public class PageInfo {
    public final String name;

    public PageInfo(String name) {
        this.name = name;
    }
}
