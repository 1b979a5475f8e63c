package unnamed;

/**
 * The session's name for a control packet: a PacketBuilder.
 */
public class ControlMessage extends PacketBuilder {

    public ControlMessage(int connectionId) {
        super(connectionId);
    }
}
