package unnamed;

/**
 * What the native engine starts a session with.
 */
public class SupportConfig {
    public String pendingMessage;
    public int lastStatus;
    public int lastMode;
    public String nativeLibraryDir;
    /** The capture's pixel format, from the capture manager. */
    public int captureInfo;
    /** The display's rotation in degrees. */
    public int rotation;
    /** 1 when the session is restored (with encryption), else 0. */
    public int flag;
    public int addonFlag;
    public int lollipopFlag;
    public int cryptFlag;
    public int securePort;
}
