/* Stand-in for the host: "sends" a payload by appending it to the level's packets list; when a client
   handler is registered for its type, a loopback client receives a copy encoded and decoded through its codec. */
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketDistributor {
    private PacketDistributor() {}

    private record Client<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            codec.encode(buf, (T) payload);
            handler.handle(codec.decode(buf), () -> Minecraft.getInstance().player);
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, Client<?>> CLIENT = new ConcurrentHashMap<>();

    /** Stand-in internal: called by PayloadRegistrar.playToClient. */
    public static <T extends CustomPacketPayload> void registerClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        CLIENT.put(type, new Client<>(codec, handler));
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) { send(entity.level(), payload); }

    /**
     * Ignores excluded, x, y, z and radius: the payload always goes to the level's packets list
     * and any loopback client, while NeoForge sends only to players within radius other than the
     * excluded one.
     */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
                                         double radius, CustomPacketPayload payload) {
        send(level, payload);
    }

    private static void send(Level level, CustomPacketPayload payload) {
        level.packets.add(payload);
        Client<?> client = CLIENT.get(payload.type());
        if (client != null) client.deliver(payload);
    }
}
