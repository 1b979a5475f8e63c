package unnamed;

/**
 * The session side's name for the application-wide state: RemoteControlManager.getInstance() and
 * getInstance2() give the one object of this class.
 */
public class AgentSettings extends RemoteControlManager {

    AgentSettings() {
    }
}
