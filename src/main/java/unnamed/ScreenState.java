package unnamed;

/**
 * Exposes a frame, its presenter and whether the screen is ready.
 */
public interface ScreenState {
    Frame getFrame();

    Presenter getPresenter();

    boolean isReady();
}
