/* Stand-in for the host: Epic Fight's server-to-client entity pairing packet, with its extra data buffer. */
package yesman.epicfight.network.server;

import net.minecraft.network.FriendlyByteBuf;
import yesman.epicfight.network.EntityPairingPacketTypes;

/**
 * Only stores fields; the real packet also serializes them and is handled client-side.
 */
public class SPEntityPairingPacket {
    private final int entityId;
    private final EntityPairingPacketTypes type;
    private final FriendlyByteBuf buffer = new FriendlyByteBuf();

    public SPEntityPairingPacket(int entityId, EntityPairingPacketTypes type) {
        this.entityId = entityId;
        this.type = type;
    }

    public FriendlyByteBuf buffer() { return buffer; }

    public int entityId() { return entityId; }

    public EntityPairingPacketTypes type() { return type; }

    @Override
    public String toString() { return "SPEntityPairingPacket[entityId=" + entityId + ", type=" + type + "]"; }
}
