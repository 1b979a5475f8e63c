package unnamed;

/**
 * What the settings side sends its packets through: the session's MessageSender.
 */
public interface NativePacketSender {
    void enqueue(PacketBuilder packet);
}
