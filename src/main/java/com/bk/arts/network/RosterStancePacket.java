/*
 * Server -> client payload of a player's held stance (bare art, "" = stance left, and direction);
 * the client handler writes it into RosterStances.
 */
package com.bk.arts.network;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.RosterStances;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The record carries the player's UUID, the art and the direction. CODEC turns it into bytes and
 * back, sync builds one from a server player and sends it, and register binds the client handler
 * that hands the three fields to RosterStances.setClient. The UUID lets each receiving client
 * apply the stance to whichever player it names, not only itself.
 */
public record RosterStancePacket(UUID player, String art, String direction) implements CustomPacketPayload {
    public static final Type<RosterStancePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MODID, "roster_stance"));
    public static final StreamCodec<FriendlyByteBuf, RosterStancePacket> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.player());
                // Write order must match the read order in the decoder below; swapping one side
                // alone would misread art as direction. Both strings are written as-is, so callers
                // pass "" rather than null.
                buf.writeUtf(p.art());
                buf.writeUtf(p.direction());
            },
            buf -> new RosterStancePacket(buf.readUUID(), buf.readUtf(), buf.readUtf()));

    @Override
    public Type<RosterStancePacket> type() {
        return TYPE;
    }

    /** Sends the stance to the player himself and every client tracking him. */
    public static void sync(ServerPlayer player, String art, String direction) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new RosterStancePacket(player.getUUID(), art, direction));
    }

    /** Mod-bus listener. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Version "1" is the payload protocol label; change it whenever the codec layout changes
        // so mismatched sides do not exchange this payload.
        event.registrar("1").playToClient(TYPE, CODEC,
                (payload, context) -> RosterStances.setClient(payload.player(), payload.art(), payload.direction()));
    }
}
