/*
 * Server-to-client visual payload: a kind, a flight spec, a point, a direction and five free slots
 * whose meaning each kind fixes. The static senders build one packet and broadcast it to players
 * within 64 blocks; the client handler draws it through Flight.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * i0 and f0-f3 are untyped slots; the Kind javadoc fixes each kind's meaning, and Flight.draw
 * reads them the same way.
 */
public record FlightPacket(Kind kind, FlightSpec spec, Vec3 pos, Vec3 dir, int i0, float f0, float f1, float f2, float f3)
        implements CustomPacketPayload {

    /**
     * Slot use per kind. SOURCE_ART: f0 variant (4 pulse ring: f1 radius, f2 sign; 6 marker: f1 size,
     * f3 scale; 7 burst: f1 strength, f2 radius). SLASH: i0 ticks·2+single, f0 sweep (rad), f1 reach,
     * f2 scale, f3 points. HAND: i0 variant. BEAM: dir = end, i0 id, f0 width. BEAM_END: i0 id.
     * LANDING: i0 1 = directional. EXPLOSION: f0 diameter, f1 power. SURGE: i0 1 = frost, f0-f2 rise,
     * hold, sink ticks, f3 scale. REDMANES: dir = segment end, f0-f2 travel direction. BLIZZARD: i0
     * duration, f0 radius, f1 height, f2 count, f3 drift.
     */
    public enum Kind {
        /**
         * Kinds go on the wire by ordinal, so adding or reordering constants changes how packets
         * decode.
         */
        SOURCE_ART, IGNITION_SEED, SLASH, HAND, BEAM, BEAM_END, LANDING, EXPLOSION, SURGE, LAUNCH, DISSOLVE,
        REDMANES, BLIZZARD
    }

    /**
     * Payload id bks_weapon_arts:flight, which the registrar binds to the codec below.
     */
    public static final CustomPacketPayload.Type<FlightPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "flight"));
    /**
     * The codec is built from write and read, which must agree field for field.
     */
    public static final StreamCodec<FriendlyByteBuf, FlightPacket> STREAM_CODEC =
            StreamCodec.of(FlightPacket::write, FlightPacket::read);

    public FlightPacket(Kind kind, FlightSpec spec, Vec3 pos, Vec3 dir, int i0) {
        // The unused float slots are zeroed.
        this(kind, spec, pos, dir, i0, 0f, 0f, 0f, 0f);
    }

    public FlightPacket(Kind kind, FlightSpec spec, Vec3 pos, Vec3 dir, int i0, float f0, float f1, float f2) {
        this(kind, spec, pos, dir, i0, f0, f1, f2, 0f);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered under protocol version "1" and only in the server-to-client direction.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, FlightPacket::handle);
    }

    public static void handle(FlightPacket packet, IPayloadContext ctx) {
        // Decoding leads straight to drawing; lingering kinds are only queued by draw.
        Flight.draw(packet);
    }

    public static void send(ServerLevel level, FlightPacket packet) {
        // No player is excluded: everyone within 64 blocks of pos gets the packet, including the
        // player who caused it.
        PacketDistributor.sendToPlayersNear(level, null, packet.pos.x, packet.pos.y, packet.pos.z, 64, packet);
    }

    public static void slash(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 facing, float sweep, float reach,
                             int ticks, int rate, float scale, boolean single) {
        // ticks and the single flag share i0: ticks 5 with single gives 5 << 1 | 1 = 11. The rate
        // goes into f3, where draw uses it as the point count.
        send(level, new FlightPacket(Kind.SLASH, spec, at, facing, ticks << 1 | (single ? 1 : 0), sweep, reach, scale, rate));
    }

    public static void hand(ServerLevel level, FlightSpec spec, Vec3 from, Vec3 dir, int variant) {
        send(level, new FlightPacket(Kind.HAND, spec, from, dir, variant));
    }

    public static void beam(ServerLevel level, int id, FlightSpec spec, Vec3 from, Vec3 to, float width) {
        // For beams the dir slot carries the end point, not a direction.
        send(level, new FlightPacket(Kind.BEAM, spec, from, to, id, width, 0f, 0f));
    }

    public static void beamEnd(ServerLevel level, int id, Vec3 at) {
        // No spec is sent, so the client draws default clouds.
        send(level, new FlightPacket(Kind.BEAM_END, null, at, Vec3.ZERO, id));
    }

    public static void landing(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 normal, boolean directional) {
        send(level, new FlightPacket(Kind.LANDING, spec, at, normal, directional ? 1 : 0));
    }

    /** Sends the spec rescaled to the explosion's diameter (ExplosionFx.visualSpec). */
    public static void explosion(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 normal, ExplosionSize size, float power) {
        // f0 is the explosion's diameter, which draw halves into the sphere and ring radius; f1 is
        // the power that sets the particle count.
        send(level, new FlightPacket(Kind.EXPLOSION, ExplosionFx.visualSpec(spec, size, true), at, normal, 0,
                size.diameter(), power, 0f));
    }

    public static void surge(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 forward, int rise, int hold, int sink, float scale) {
        surge(level, spec, at, forward, rise, hold, sink, scale, false);
    }

    /** frost adds ice shards around the column. */
    public static void surge(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 forward, int rise, int hold, int sink,
                             float scale, boolean frost) {
        // The int tick lengths travel as floats in f0-f2, and the frost flag goes in i0.
        send(level, new FlightPacket(Kind.SURGE, spec, at, forward, frost ? 1 : 0, rise, hold, sink, scale));
    }

    public static void launch(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        send(level, new FlightPacket(Kind.LAUNCH, spec, at, dir, 0));
    }

    public static void dissolve(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        send(level, new FlightPacket(Kind.DISSOLVE, spec, at, dir, 0));
    }

    public static void redmanes(ServerLevel level, FlightSpec spec, Vec3 from, Vec3 to, Vec3 dir) {
        // The travel direction is narrowed to floats in f0-f2, because dir already carries the
        // segment end.
        send(level, new FlightPacket(Kind.REDMANES, spec, from, to, 0, (float) dir.x, (float) dir.y, (float) dir.z));
    }

    public static void blizzard(ServerLevel level, FlightSpec spec, Vec3 centre, int durationTicks, float radius,
                                float height, int count, int drift) {
        // count and drift are ints carried as floats; the client uses a quarter of count per tick.
        send(level, new FlightPacket(Kind.BLIZZARD, spec, centre, Vec3.ZERO, durationTicks, radius, height, count, drift));
    }

    private static void write(FriendlyByteBuf buf, FlightPacket p) {
        // Kind and enums go as int ordinals, and the flag tells read whether a spec follows.
        buf.writeInt(p.kind.ordinal());
        buf.writeBoolean(p.spec != null);
        if (p.spec != null) {
            FlightSpec s = p.spec;
            buf.writeInt(s.school().ordinal());
            buf.writeInt(s.tier().ordinal());
            buf.writeInt(s.figure().ordinal());
            // These ten floats and the seven ints below must keep this order and count, because
            // read fills fixed arrays by index.
            for (float f : new float[] {s.L(), s.bodyL(), s.rw(), s.trail(), s.smokeMul(), s.after(), s.tilt(), s.roll(), s.sx(), s.size()}) {
                buf.writeFloat(f);
            }
            for (int i : new int[] {s.ribbon(), s.burst(), s.rays(), s.pool(), s.pillar(), s.afterburn(), s.shatter()}) {
                buf.writeInt(i);
            }
            // The two booleans come last in the spec block.
            buf.writeBoolean(s.streak());
            buf.writeBoolean(s.fxFire());
        }
        // pos is written before dir, each as three doubles.
        for (Vec3 v : new Vec3[] {p.pos, p.dir}) {
            buf.writeDouble(v.x);
            buf.writeDouble(v.y);
            buf.writeDouble(v.z);
        }
        buf.writeInt(p.i0);
        buf.writeFloat(p.f0);
        buf.writeFloat(p.f1);
        buf.writeFloat(p.f2);
        buf.writeFloat(p.f3);
    }

    private static FlightPacket read(FriendlyByteBuf buf) {
        // An ordinal outside Kind makes the array index throw.
        Kind kind = Kind.values()[buf.readInt()];
        FlightSpec spec = null;
        // The spec block is present only when the flag is true, as write emits it.
        if (buf.readBoolean()) {
            School school = School.byOrdinal(buf.readInt());
            FlightSpec.Tier tier = FlightSpec.Tier.byOrdinal(buf.readInt());
            FlightSpec.Figure figure = FlightSpec.Figure.byOrdinal(buf.readInt());
            float[] f = new float[10];
            for (int k = 0; k < f.length; k++) f[k] = buf.readFloat();
            int[] n = new int[7];
            for (int k = 0; k < n.length; k++) n[k] = buf.readInt();
            // The arrays are indexed in write order: f[0] is L, f[9] is size, n[0] is ribbon and
            // n[6] is shatter. They are passed interleaved in the constructor's positional order,
            // and Java evaluates arguments left to right, so the two readBoolean calls take streak
            // and then fxFire.
            spec = new FlightSpec(school, tier, f[0], f[1], f[2], n[0], f[3], n[1], n[2], f[4], n[3], n[4], f[5], n[5],
                    n[6], figure, f[6], f[7], f[8], buf.readBoolean(), buf.readBoolean(), f[9]);
        }
        // Reads pos and then dir, matching the write loop.
        Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 dir = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // The trailing reads also run left to right as i0 and f0-f3, the order write used.
        return new FlightPacket(kind, spec, pos, dir, buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat());
    }
}
