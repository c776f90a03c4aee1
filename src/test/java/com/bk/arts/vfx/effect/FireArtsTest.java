/*
 * Checks the fire and sorcery art casts against targets placed around a wielder at the origin:
 * flaming strike, redmanes fire, glintstone pebble, gravity pulse, moon fire surges and the weapon
 * blizzard. Each test builds stone walls and team links to show which targets are spared, ticks
 * the level, and reads health, stun, positions and the kinds of flight packets sent. Invalid
 * directions, damage, bands and intervals are expected to throw IllegalArgumentException.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.example.Example;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

class FireArtsTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0, 0);
    /**
     * Origin and direction shared by most casts; the zero vector is swapped in to show that a cast
     * with no direction is refused.
     */
    private final Vec3 chest = new Vec3(0, 65.2, 0), ahead = new Vec3(0, 0, 1);

    private Mob target(double x, double z) {
        return Example.target(level, x, Example.FLOOR, z);
    }

    /**
     * Fills stone over x0..x1 and z0..z1 for y 64 to 66, making a wall three blocks tall.
     */
    private void wall(int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = 64; y <= 66; y++) for (int z = z0; z <= z1; z++)
            level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /**
     * Keeps send order, so get(0) is the first packet of that kind.
     */
    private List<FlightPacket> sent(FlightPacket.Kind kind) {
        List<FlightPacket> out = new ArrayList<>();
        for (Object p : level.packets) if (p instanceof FlightPacket f && f.kind() == kind) out.add(f);
        return out;
    }

    @Test
    void flamingStrikeHurtsOnceWithFixedPoiseAndSparesWalledAndAllied() {
        // The one-block wall at x 1, from z −1 to 1, stands between the cast and the walled target
        // at x 2.3.
        wall(1, -1, 1, 1);
        Mob near = target(0.3, 1.8), walled = target(2.3, 0.6), allied = target(-1, 1.6);
        LivingEntityPatch<Mob> patch = new LivingEntityPatch<>(near);
        wielder.setTeam("w");
        allied.setTeam("w");
        FlamingStrikeFire.cast(level, wielder, new Vec3(0, 65.2, 0.6), ahead, 5f);
        Example.tick(level, 20);
        // Damage 5 lands once as 7 (5 × 1.4) within 20 ticks, with a short stun.
        assertEquals(13f, near.getHealth(), 1e-4);
        assertEquals(StunType.SHORT, patch.getLastStun());
        assertEquals(20f, walled.getHealth());
        assertEquals(20f, allied.getHealth());
        assertEquals(12, sent(FlightPacket.Kind.HAND).size());
        assertThrows(IllegalArgumentException.class, () -> FlamingStrikeFire.cast(level, wielder, chest, Vec3.ZERO, 5f));
    }

    @Test
    void redmanesFireStopsAtBlocksAndPlaysOneImpact() {
        // A wall along z 3 from x 1 to 5 covers the walled target at (4, 5) but not near, which
        // stands at x 0.
        wall(1, 3, 5, 3);
        Mob near = target(0, 4), walled = target(4, 5), far = target(0, 14);
        RedmanesFire.cast(level, wielder, chest, ahead, 4f, EffectCombatProfile.named("redmanes_fire"));
        Example.tick(level, 30);
        // Damage 4 lands as 4 × 1.4 = 5.6 on the target in reach; far, at z 14, is beyond the
        // fire.
        assertEquals(20 - 5.6f, near.getHealth(), 1e-4);
        assertEquals(20f, walled.getHealth());
        assertEquals(20f, far.getHealth());
        // Exactly one recorded sound is an impact cue.
        assertEquals(1, level.sounds.stream().filter(s -> s.contains(".impact")).count());
        assertThrows(IllegalArgumentException.class, () -> RedmanesFire.cast(level, wielder, chest, ahead, -1f, null));
    }

    @Test
    void onlyALandedHitCountsAndEachTargetIsHurtOncePerCast() {
        Mob fan = target(0.3, 1.8), manes = target(0, -4), late = target(-0.3, 1.8);
        // late starts at 10 health with its damage window open, and the loop never resets that
        // window.
        late.hurt(late.damageSources().generic(), 10f);
        FlamingStrikeFire.cast(level, wielder, new Vec3(0, 65.2, 0.6), ahead, 5f);
        RedmanesFire.cast(level, wielder, chest, new Vec3(0, 0, -1), 4f, null);
        for (int i = 0; i < 30; i++) {
            // Held in place with no damage window: only the cast's own hit set can refuse a second hit.
            fan.setPos(0.3, Example.FLOOR, 1.8);
            manes.setPos(0, Example.FLOOR, -4);
            fan.invulnerableTime = manes.invulnerableTime = 0;
            Example.tick(level, 1);
        }
        // Each target is hurt exactly once across 30 ticks: fan 20 − 7, manes 20 − 5.6.
        assertEquals(13f, fan.getHealth(), 1e-4);
        assertEquals(20 - 5.6f, manes.getHealth(), 1e-4);
        // Refused while the 10-damage window lasts, then the lingering tip lands.
        assertEquals(3f, late.getHealth(), 1e-4);
    }

    @Test
    void pebbleHitsTheFirstEntityStopsAtABlockElseDissolves() {
        // The block at x 3, level with the chest, stops the +x pebble.
        level.setBlock(new BlockPos(3, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        Mob near = target(0, 5), allied = target(-4, 0.6);
        wielder.setTeam("w");
        allied.setTeam("w");
        EffectCombatProfile profile = EffectCombatProfile.named("glintstone_pebble");
        GlintstonePebble.cast(level, wielder, chest, ahead, 5f, profile);
        GlintstonePebble.cast(level, wielder, chest, new Vec3(1, 0, 0), 5f, profile, School.FIRE);
        GlintstonePebble.cast(level, wielder, chest, new Vec3(-1, 0, 0), 5f, profile, GlintstonePebble.visual());
        // Unlike the other casts, a zero direction here throws nothing and sends no launch, so
        // four calls give three launches.
        GlintstonePebble.cast(level, wielder, chest, Vec3.ZERO, 5f, profile);
        assertEquals(3, sent(FlightPacket.Kind.LAUNCH).size());
        Example.tick(level, 14);
        // Damage 5 lands as 7 on the first entity the +z pebble reaches.
        assertEquals(13f, near.getHealth(), 1e-4);
        assertEquals(20f, allied.getHealth());
        List<FlightPacket> landed = sent(FlightPacket.Kind.LANDING), dissolved = sent(FlightPacket.Kind.DISSOLVE);
        assertEquals(2, landed.size());
        // One of the two landings is the fire-school pebble at x 2.9, 0.1 before the block face at
        // x 3.
        assertTrue(landed.stream().anyMatch(p -> p.spec().school() == School.FIRE && Math.abs(p.pos().x - 2.9) < 1e-6));
        assertEquals(1, dissolved.size());
        // The −x pebble leaves the allied target unhurt and dissolves at x −15, 15 blocks out.
        assertEquals(-15.0, dissolved.get(0).pos().x, 1e-6);
    }

    private static JsonArray bands(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    @Test
    void gravityPulseHurtsThroughTheInnermostBandThenPushes() {
        // Measured from the centre (0, 65, 3): inner is 1 away, inside both bands; outer is 3.5
        // away, only in the radius 6 band; beyond is 8 away, outside both.
        Mob inner = target(0, 4), outer = target(3.5, 3), beyond = target(0, 11);
        LivingEntityPatch<Mob> innerPatch = new LivingEntityPatch<>(inner), outerPatch = new LivingEntityPatch<>(outer);
        GravityPulse.cast(level, wielder, new Vec3(0, 65, 3), SkillFx.spear(School.GRAVITY), bands(
                "[{radius: 6, distance: 1.5, profile: gravity_pulse_outer}, {radius: 2, distance: 3, profile: gravity_pulse_inner}]"), 4f, 1, 10);
        Example.tick(level, 12);
        // Both targets take 4 × 1.4 = 5.6 once, but only inner gets the innermost band's long stun
        // and 3-block push (z 4 + 3 = 7); outer gets the short stun and 1.5 push (x 3.5 + 1.5 =
        // 5).
        assertEquals(20 - 5.6f, inner.getHealth(), 1e-4);
        assertEquals(StunType.LONG, innerPatch.getLastStun());
        assertEquals(7.0, inner.getZ(), 1e-6);
        assertEquals(20 - 5.6f, outer.getHealth(), 1e-4);
        assertEquals(StunType.SHORT, outerPatch.getLastStun());
        assertEquals(5.0, outer.getX(), 1e-6);
        assertEquals(20f, beyond.getHealth());
    }

    @Test
    void gravityPullStopsShortOfTheCentreAndBandsOutOfRangeAreRefused() {
        Mob pulled = target(2.6, 3);
        Vec3 centre = new Vec3(0, 65, 3);
        String ok = "{radius: 4, distance: 4, profile: gravity_pulse_outer}";
        // With −1 in place of 1 the band pulls: a full 4-block pull from x 2.6 would cross the
        // centre at x 0, but the target stops at x 0.6.
        GravityPulse.cast(level, wielder, centre, SkillFx.spear(School.GRAVITY), bands("[" + ok + "]"), 4f, -1, 5);
        Example.tick(level, 6);
        assertEquals(0.6, pulled.getX(), 1e-6);
        // Radius 0 or 33 and distance −1 or 33 are each refused, even next to a valid band.
        for (String band : new String[] {"{radius: 0, distance: 1, profile: moon_fire}", "{radius: 33, distance: 1, profile: moon_fire}",
                "{radius: 4, distance: -1, profile: moon_fire}", "{radius: 4, distance: 33, profile: moon_fire}"}) {
            assertThrows(IllegalArgumentException.class, () -> GravityPulse.cast(level, wielder, centre,
                    SkillFx.spear(School.GRAVITY), bands("[" + ok + "," + band + "]"), 4f, 1, 10));
        }
        // 41 in the last argument is refused as well, where 10 and 5 were accepted.
        assertThrows(IllegalArgumentException.class, () -> GravityPulse.cast(level, wielder, centre,
                SkillFx.spear(School.GRAVITY), bands("[" + ok + "]"), 4f, 1, 41));
        // Only the first, valid cast sent a source art packet, so the refused casts sent nothing.
        assertEquals(1, sent(FlightPacket.Kind.SOURCE_ART).size());
    }

    @Test
    void moonFireSurgesHurtOnlyWhenNotAPreview() {
        for (boolean preview : new boolean[] {true, false}) {
            // Both runs share the level, so the list is cleared to find this run's first surge.
            level.packets.clear();
            MoonFireSurges.cast(level, wielder, new JsonObject(), SkillFx.spear(School.FIRE), 4f,
                    EffectCombatProfile.named("moon_fire"), preview);
            while (sent(FlightPacket.Kind.SURGE).isEmpty()) Example.tick(level, 1);
            Vec3 at = sent(FlightPacket.Kind.SURGE).get(0).pos();
            Mob standing = target(at.x, at.z);
            Example.tick(level, 15);
            // Only the real cast hurts: 4 × 1.4 = 5.6.
            assertEquals(preview ? 20f : 20 - 5.6f, standing.getHealth(), 1e-4);
            Example.tick(level, 115);
        }
        // The list was cleared when the second run began, so these are the real cast's surges
        // only: more than 9, at most 18, all within 12 blocks of the wielder.
        List<FlightPacket> surges = sent(FlightPacket.Kind.SURGE);
        assertTrue(surges.size() > 9 && surges.size() <= 18);
        assertTrue(surges.stream().allMatch(p -> p.pos().distanceTo(wielder.position()) <= 12));
    }

    @Test
    void weaponBlizzardHurtsTargetsInShapeAndSightEveryTicks() {
        // Wall at x 2, z 4 to 6, between the storm at x 0 and the walled target at (4, 5).
        wall(2, 4, 2, 6);
        Mob inside = target(1, 6), walled = target(4, 5), outside = target(0, 12);
        inside.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        List<Long> hits = new ArrayList<>();
        // The callback logs the game time of each hit; with the 10 here the hits fall at 1, 11, 21
        // and 31, with none later in the 45 ticks run.
        WeaponArtBlizzard.cast(level, wielder, new Vec3(0, 64.3, 5), 2f, 40, 10, 1, (t, at) -> hits.add(level.getGameTime()));
        Example.tick(level, 45);
        assertEquals(List.of(1L, 11L, 21L, 31L), hits);
        // Four hits of 2 × 1.4 = 2.8 leave 20 − 11.2.
        assertEquals(20 - 4 * 2.8f, inside.getHealth(), 1e-4);
        assertEquals(20f, walled.getHealth());
        assertEquals(20f, outside.getHealth());
        // A 0 in place of the 10 is refused.
        assertThrows(IllegalArgumentException.class, () -> WeaponArtBlizzard.cast(level, wielder, Vec3.ZERO, 2f, 40, 0, 1, null));
    }
}
