/* Stand-in for the host: Epic Fight's packet sender; a sent packet is appended to the entity level's packets. */
package yesman.epicfight.network;

import net.minecraft.world.entity.Entity;
import yesman.epicfight.network.server.SPEntityPairingPacket;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {}

    public static void sendToAllPlayerTrackingThisEntity(SPEntityPairingPacket packet, Entity entity) {
        entity.level().packets.add(packet);
    }
}
