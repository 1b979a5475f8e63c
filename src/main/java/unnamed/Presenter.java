package unnamed;

/**
 * What presents a ScreenState's content.
 */
public interface Presenter {
}
