/*
 * Calls ExplosionFx.burst and burstRadius at a floor point 8 blocks ahead of the caster. The tests
 * check the packet each call sends and the health of one mob 1 block from the point and another 4
 * blocks from it. Zero and negative damage must still send the visual without hurting anyone.
 */
package com.bk.arts.vfx.flight;

import static com.bk.arts.example.Example.FLOOR;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.example.Example;
import com.bk.arts.vfx.effect.ExplosionSize;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ExplosionFxTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer caster = Example.wielder(level, 0, -8);
    private final Mob close = Example.target(level, 1, FLOOR, 0), out = Example.target(level, -4, FLOOR, 0);
    private final FlightSpec spec = FlightSpec.fire(FlightSpec.Tier.MID, 1.2f, 0.3f, 10, 1f, 24, 8);
    private final Vec3 at = new Vec3(0, FLOOR, 0), up = new Vec3(0, 1, 0);

    @Test
    void burstSendsTheExplosionAndHurtsTargetsInItsRadius() {
        ExplosionFx.burst(level, caster, spec, at, up, ExplosionSize.fromLevel(2), 3);
        FlightPacket sent = (FlightPacket) level.packets.get(0);
        // ExplosionSize.fromLevel(2) appears on the sent packet as f0 6.
        assertEquals(List.of(FlightPacket.Kind.EXPLOSION, 6f), List.of(sent.kind(), sent.f0()));
        // The mob at x 1 takes 3 × 1.4 = 4.2, while the mob at x -4 is outside the radius.
        assertEquals(20 - 4.2f, close.getHealth(), 1e-4);
        assertEquals(20, out.getHealth());
    }

    @Test
    void noDamageAtZeroOrBelowButTheVisualIsStillSent() {
        ExplosionFx.burst(level, caster, spec, at, up, ExplosionSize.fromLevel(5), 0);
        // The callback throws if it is ever called, so reaching the next line proves burstRadius
        // passed nothing to it at damage -1.
        ExplosionFx.burstRadius(level, caster, spec, at, up, 5, -1, t -> { throw new AssertionError(t); });
        // The order shows burst sent EXPLOSION and burstRadius then sent LANDING, even though
        // neither did any damage.
        assertEquals(List.of(FlightPacket.Kind.EXPLOSION, FlightPacket.Kind.LANDING),
                level.packets.stream().map(p -> ((FlightPacket) p).kind()).toList());
        assertEquals(20, close.getHealth());
        assertEquals(20, out.getHealth());
    }
}
