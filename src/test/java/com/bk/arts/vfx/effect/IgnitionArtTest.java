/*
 * Drives the ghostflame ignition stages on an Epic Fight server patch against three mobs that
 * resist all knockback, then checks mob health and the flight packets queued on the level. Each
 * stage goes through play, which pins attack damage, starts that stage's clip and advances the
 * level, so the stages of one test run back to back on the same patch. sent counts packets of one
 * kind since the level was built, so every count covers the whole test so far.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.example.Example.FLOOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightPacket.Kind;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Attack 2 with the seed near (-0.43, 65.1, -8.21): bySeed only in landing/explosion reach, aside only in the explosion's. */
class IgnitionArtTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0, -10);
    private final ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
    private final Mob bySeed = target(0.87, -8.2), path = target(-1, -4), aside = target(2.5, -8);

    private Mob target(double x, double z) {
        Mob mob = Example.target(level, x, FLOOR, z);
        // Knockback resistance 1 keeps each mob where it was spawned, so the reach checks below
        // measure from those spawn positions.
        mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        return mob;
    }

    @AfterEach
    void stop() {
        level.getServer().stop();
    }

    private void play(String stage, int ticks) {
        // Setting the base value on every call holds attack damage at 2 for each stage, whatever
        // an earlier stage left behind.
        wielder.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(2);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_" + stage), 0);
        Example.tick(level, ticks);
    }

    private long sent(Kind kind) {
        // The cast assumes every queued packet is a FlightPacket; any other packet type would
        // throw ClassCastException here.
        return level.packets.stream().filter(p -> ((FlightPacket) p).kind() == kind).count();
    }

    @Test
    void ignitionJobCarrierTakesTheSeedSoAttack3FindsNone() {
        play("attack1", 22);
        play("attack2", 20);
        play("attack3", 26);
        Example.tick(level, 100);
        assertEquals(9, sent(Kind.SURGE));
        // Adding the two counts checks in one assertion that neither an explosion nor a landing
        // was ever sent.
        assertEquals(0, sent(Kind.EXPLOSION) + sent(Kind.LANDING));
        // The assertion only requires more than 2.24 damage on the mob at (-1, -4), not an exact
        // amount.
        assertTrue(path.getHealth() < 20 - 2.24f);
        assertEquals(20f, aside.getHealth());
        assertEquals("FROST", wielder.getPersistentData().getString("bk_coating"));
    }

    @Test
    void attack3DetonatesTheSeedItsClipKeptAlivePastThirtyTicks() {
        play("attack1", 37);
        play("attack3", 14);
        assertEquals(1, sent(Kind.EXPLOSION));
        assertEquals(20 - 4.2f, aside.getHealth(), 1e-4);
        assertEquals(20 - 4.2f, bySeed.getHealth(), 1e-4);
        // The seed count is taken now and compared after 40 more ticks, so the assertion proves no
        // further seed is sent once the explosion has happened.
        long seeds = sent(Kind.IGNITION_SEED);
        Example.tick(level, 40);
        assertEquals(seeds, sent(Kind.IGNITION_SEED));
        assertEquals(0, sent(Kind.LANDING));
    }

    @Test
    void aSeedWithoutFollowUpEndsWithItsOwnLanding() {
        play("attack1", 38);
        assertEquals(0, sent(Kind.LANDING));
        Example.tick(level, 6);
        assertEquals(1, sent(Kind.LANDING));
        // Worked number: 1.6 × 140 / 55 = 4.0727, and × 1.4 gives about 5.70, so bySeed should be
        // near 14.30 health after its own landing.
        assertEquals(20 - 1.6f * 140 / 55 * 1.4f, bySeed.getHealth(), 1e-4);
        assertEquals(20f, aside.getHealth());
    }
}
