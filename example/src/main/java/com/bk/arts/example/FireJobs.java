/*
 * Jobs of the fire fans, the glintstone pebble, the gravity pulse, moonfire surges and the weapon-art
 * blizzard: each casts at targets near, far, behind a wall and allied (the wielder's team), ticks,
 * and prints health, visuals sent and sounds; one cast with a bad argument is refused.
 */
package com.bk.arts.example;

import com.bk.arts.vfx.effect.EffectCombatProfile;
import com.bk.arts.vfx.effect.FlamingStrikeFire;
import com.bk.arts.vfx.effect.GlintstonePebble;
import com.bk.arts.vfx.effect.GravityPulse;
import com.bk.arts.vfx.effect.MoonFireSurges;
import com.bk.arts.vfx.effect.RedmanesFire;
import com.bk.arts.vfx.effect.WeaponArtBlizzard;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Fire, pebble, pulse, moonfire and blizzard jobs; each places four targets with targets(), blocks
 * the walled one with wall(), prints with report(), and passes a bad argument to bad().
 */
final class FireJobs {
    private FireJobs() {
    }

    /** Flaming Strike: the short form at four targets, the long form with its own reaction, then a zero aim. */
    static void flamingstrike(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        // A stone block 1 × 2 × 3 at x 1, just to +X of the wielder; the walled target at (2.3,
        // 0.6) stands past it, and y 64 equals Example.FLOOR.
        wall(level, 1, 64, -1, 1, 65, 1);
        Map<String, Mob> t = targets(level, wielder, new Vec3(0.3, 64, 1.8), new Vec3(0, 64, 6), new Vec3(2.3, 64, 0.6), new Vec3(-1, 64, 1.6));
        // The patch on near lets both reports read its last stun.
        LivingEntityPatch<Mob> patch = new LivingEntityPatch<>(t.get("near"));
        // The origin sits 1.2 above the floor and 0.6 ahead of the wielder along +Z.
        Vec3 origin = new Vec3(0, 65.2, 0.6), ahead = new Vec3(0, 0, 1);
        FlamingStrikeFire.cast(level, wielder, origin, ahead, 5f);
        Example.tick(level, 20);
        report(level, t, "short form, damage 5; near stun " + patch.getLastStun());
        // Puts near back at its first position so the long form starts from the same layout as the
        // short one.
        t.get("near").setPos(0.3, 64, 1.8);
        FlamingStrikeFire.cast(level, wielder, origin, ahead, 5f, 0, 12, "knockdown");
        Example.tick(level, 20);
        report(level, t, "long form, near put back, reaction knockdown; near stun " + patch.getLastStun());
        bad("zero aim", () -> FlamingStrikeFire.cast(level, wielder, origin, Vec3.ZERO, 5f));
    }

    /** Redmane fire: sixteen projectiles in both forms, the second one frost; then a zero aim. */
    static void redmanes(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        // The wall runs x 1..5, y 64..66 at z 3, so the walled target at (4, 5) is behind it while
        // near at x 0 is not.
        wall(level, 1, 64, 3, 5, 66, 3);
        Map<String, Mob> t = targets(level, wielder, new Vec3(0, 64, 4), new Vec3(0, 64, 14), new Vec3(4, 64, 5), new Vec3(-3, 64, 5));
        EffectCombatProfile profile = EffectCombatProfile.named("redmanes_fire");
        Vec3 chest = wielder.position().add(0, 1.2, 0), ahead = new Vec3(0, 0, 1);
        RedmanesFire.cast(level, wielder, chest, ahead, 4f, profile);
        Example.tick(level, 30);
        report(level, t, "fire form, damage 4");
        // Packets and sounds are not cleared, so the frost report counts both casts.
        RedmanesFire.cast(level, wielder, chest, ahead, 4f, profile, School.FROST);
        Example.tick(level, 30);
        report(level, t, "frost form");
        bad("zero aim", () -> RedmanesFire.cast(level, wielder, chest, Vec3.ZERO, 4f, profile));
    }

    /** Glintstone pebble: one pebble each way (three forms), then a zero direction that spawns nothing. */
    static void pebble(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        // Two blocks at x 3, z 0..1 stand between the wielder and the walled target at (5, 0.6)
        // along +X.
        wall(level, 3, 64, 0, 3, 65, 1);
        Map<String, Mob> t = targets(level, wielder, new Vec3(0, 64, 5), new Vec3(0, 64, -15.5), new Vec3(5, 64, 0.6), new Vec3(-4, 64, 0.6));
        EffectCombatProfile profile = EffectCombatProfile.named("glintstone_pebble");
        Vec3 chest = wielder.position().add(0, 1.2, 0);
        GlintstonePebble.cast(level, wielder, chest, new Vec3(0, 0, 1), 5f, profile);
        GlintstonePebble.cast(level, wielder, chest, new Vec3(0, 0, -1), 5f, profile, GlintstonePebble.visual());
        GlintstonePebble.cast(level, wielder, chest, new Vec3(1, 0, 0), 5f, profile, School.FIRE);
        GlintstonePebble.cast(level, wielder, chest, new Vec3(-1, 0, 0), 5f, profile);
        Example.tick(level, 14);
        report(level, t, "four pebbles: near (+Z), far (-Z), wall (+X, fire), allied (-X)");
        // LAUNCH packets are skipped; only the later packet kinds are printed.
        level.packets.stream().filter(p -> p instanceof FlightPacket f && f.kind() != FlightPacket.Kind.LAUNCH)
                .forEach(p -> System.out.println("  " + line((FlightPacket) p)));
        AABB all = new AABB(-64, 0, -64, 64, 128, 64);
        // Counts every entity in a 128 × 128 box before and after the zero-direction cast, so any
        // spawned entity shows as a change in the count.
        int before = level.getEntities(null, all, e -> true).size();
        GlintstonePebble.cast(level, wielder, chest, Vec3.ZERO, 5f, profile);
        System.out.println("  zero direction: entities " + before + " -> " + level.getEntities(null, all, e -> true).size());
    }

    /** Gravity pulse: an inner and an outer band pushing outward for 10 ticks; then a band out of range. */
    static void gravitypulse(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        wall(level, -2, 64, 2, -2, 65, 4);
        Map<String, Mob> t = targets(level, wielder, new Vec3(0, 64, 4), new Vec3(0, 64, 11), new Vec3(-4, 64, 3), new Vec3(2.5, 64, 5));
        // Added after targets(), so it comes last in reports; measured across the floor from the
        // centre (0, 3) it is 3.5 away, outside the inner radius 2 but inside the outer 6, while
        // far at z 11 is 8 away.
        t.put("outer", Example.target(level, 3.5, 64, 3));
        JsonArray bands = JsonParser.parseString("[{\"radius\": 6, \"distance\": 1.5, \"profile\": \"gravity_pulse_outer\"},"
                + "{\"radius\": 2, \"distance\": 3, \"profile\": \"gravity_pulse_inner\"}]").getAsJsonArray();
        Vec3 centre = new Vec3(0, 65, 3);
        // Twelve ticks follow, two more than the 10-tick pulse.
        GravityPulse.cast(level, wielder, centre, SkillFx.spear(School.GRAVITY), bands, 4f, 1, 10);
        Example.tick(level, 12);
        report(level, t, "push, inner band r2 d3, outer band r6 d1.5, damage 4");
        JsonArray far = JsonParser.parseString("[{\"radius\": 40, \"distance\": 1, \"profile\": \"gravity_pulse_outer\"}]").getAsJsonArray();
        bad("band radius 40", () -> GravityPulse.cast(level, wielder, centre, SkillFx.spear(School.GRAVITY), far, 4f, 1, 10));
    }

    /** Moonfire: a preview cast, a cast without a profile (both harmless), then the real cast. */
    static void moonfire(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        wall(level, -4, 64, 3, -2, 66, 3);
        Map<String, Mob> t = targets(level, wielder, new Vec3(2, 64, 2), new Vec3(0, 64, 15), new Vec3(-3, 64, 5), new Vec3(-6.5, 64, -2));
        EffectCombatProfile profile = EffectCombatProfile.named("moon_fire");
        var visual = SkillFx.spear(School.FIRE);
        // Each moonfire cast gets 130 ticks before the next, and the first report covers both
        // harmless casts together.
        MoonFireSurges.cast(level, wielder, new JsonObject(), visual, 4f, profile, true);
        Example.tick(level, 130);
        MoonFireSurges.cast(level, wielder, new JsonObject(), visual, 4f, null, false);
        Example.tick(level, 130);
        report(level, t, "preview, then no profile");
        // Clearing packets and sounds makes the last report count only the real cast; health is
        // not reset.
        level.packets.clear();
        level.sounds.clear();
        MoonFireSurges.cast(level, wielder, new JsonObject(), visual, 4f, profile, false);
        Example.tick(level, 130);
        report(level, t, "real cast, damage 4");
    }

    /** Weapon-art blizzard: 40 ticks, a hit every 10, onSuccessfulHit logged; then every = 0. */
    static void weaponblizzard(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        wall(level, 2, 64, 4, 2, 66, 6);
        Map<String, Mob> t = targets(level, wielder, new Vec3(1, 64, 6), new Vec3(0, 64, 12), new Vec3(4, 64, 5), new Vec3(-2, 64, 5));
        // A knockback resistance of 1 on near shows whether the blizzard's hits still move it.
        t.get("near").getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        List<String> hits = new ArrayList<>();
        Vec3 centre = new Vec3(0, 64.3, 5);
        WeaponArtBlizzard.cast(level, wielder, centre, 2f, 40, 10, 1,
                (target, at) -> hits.add(target + " at tick " + level.getGameTime() + " frozen " + target.getTicksFrozen()));
        // 45 ticks cover the 40-tick blizzard with five to spare.
        Example.tick(level, 45);
        report(level, t, "damage 2 for 40 ticks, every 10 (near resists knockback)");
        Example.print("onSuccessfulHit", hits);
        // every = 0 is passed with a null callback.
        bad("every 0", () -> WeaponArtBlizzard.cast(level, wielder, centre, 2f, 40, 0, 1, null));
    }

    /** Places the four targets; the allied one joins the wielder's team. */
    private static Map<String, Mob> targets(ServerLevel level, ServerPlayer wielder, Vec3 near, Vec3 far, Vec3 walled, Vec3 allied) {
        Map<String, Mob> t = new LinkedHashMap<>();
        for (Vec3 at : new Vec3[] {near, far, walled, allied}) {
            // The role comes from the map's size before each insert: 0 gives near, 1 far, 2
            // walled, 3 allied, so the order of the arguments fixes the roles.
            t.put(t.isEmpty() ? "near" : t.size() == 1 ? "far" : t.size() == 2 ? "walled" : "allied", Example.target(level, at.x, at.y, at.z));
        }
        // The wielder and the allied target share the team "wielder".
        wielder.setTeam("wielder");
        t.get("allied").setTeam("wielder");
        return t;
    }

    /**
     * All bounds are inclusive: (1, 64, -1) to (1, 65, 1) fills 1 × 2 × 3 = 6 blocks.
     */
    private static void wall(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    private static void report(ServerLevel level, Map<String, Mob> targets, String title) {
        System.out.println(title);
        targets.forEach((role, mob) -> System.out.printf(Locale.ROOT, "  %-6s at %5.1f %5.1f %5.1f: health %.2f%n",
                role, mob.getX(), mob.getY(), mob.getZ(), mob.getHealth()));
        // Counts flight packets per kind; the TreeMap sorts the kinds, and the counts add up over
        // the whole job.
        System.out.println("  packets " + level.packets.stream().filter(FlightPacket.class::isInstance)
                .collect(Collectors.groupingBy(p -> ((FlightPacket) p).kind(), TreeMap::new, Collectors.counting())));
        // Each sound line is cut before its " @"; a line without " @" gives indexOf -1 and
        // substring throws.
        System.out.println("  sounds " + level.sounds.stream().map(s -> s.substring(0, s.indexOf(" @")))
                .collect(Collectors.groupingBy(s -> s, TreeMap::new, Collectors.counting())));
    }

    private static String line(FlightPacket p) {
        return String.format(Locale.ROOT, "%s %s at %.2f %.2f %.2f", p.kind(), p.spec().school(), p.pos().x, p.pos().y, p.pos().z);
    }

    private static void bad(String what, Runnable cast) {
        // Only IllegalArgumentException is caught; any other exception ends the job.
        try {
            cast.run();
            System.out.println("  " + what + ": accepted");
        } catch (IllegalArgumentException refused) {
            System.out.println("  " + what + ": refused (" + refused.getMessage() + ")");
        }
    }
}
