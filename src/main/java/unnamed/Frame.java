package unnamed;

/**
 * The frame a ScreenState shows its content in.
 */
public interface Frame {
}
