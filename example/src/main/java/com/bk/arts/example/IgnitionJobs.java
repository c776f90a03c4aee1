/*
 * Jobs of the selected beams (each cast form, a wall, the end conditions, a bad stage) and of the
 * ghostflame ignition started as the game starts it: the wielder's Epic Fight patch plays the clips,
 * whose timeline effects plant, carry and detonate the seed. Prints health and the packets sent.
 */
package com.bk.arts.example;

import static com.bk.arts.example.Example.FLOOR;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.effect.EffectCombatProfile;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.SelectedBeam;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.School;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

final class IgnitionJobs {
    /**
     * Prefix of the three ignition clip names; clips appends "attack1", "attack2" or "attack3",
     * and the same full name is used both to fetch the animation and to read its timeline
     * duration.
     */
    static final String IGNITION = "biped_weapon_skill_ghostflame_ignition_";

    private IgnitionJobs() {}

    /** Each beam form down +Z at a target in line and one aside (damage 2 -> 2.8 a hit), then the walls and a bad stage. */
    static void selectedbeam(ServerLevel level) {
        // The wielder stands at z -8, so the in-line target that beam places at x 0, z 0 is 8
        // blocks down +Z, and the aside target sits 3 blocks off that line.
        ServerPlayer wielder = Example.wielder(level, 0, -8);
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        EffectCombatProfile profile = EffectCombatProfile.named("selected_beam");
        // chest is half a block ahead of the wielder at z -7.5 and 1.2 above the floor; ahead is
        // the unit +Z direction that the fixed and forward casts aim along.
        Vec3 ahead = new Vec3(0, 0, 1), chest = new Vec3(0, FLOOR + 1.2, -7.5);
        // Where a cast has a fixed length, the tick count given to beam runs two ticks past it (20
        // -> 22, 10 -> 12, 12 -> 14), so the last rows show health after the cast has stopped.
        beam(level, "cast, 20 ticks, every 5", () -> SelectedBeam.cast(level, wielder, Element.FIRE, 2, 20, 5, profile, 1, 16, false), 22);
        beam(level, "castOnce, 10 ticks", () -> SelectedBeam.castOnce(level, wielder, Element.FROST, 2, 10, profile, 1, 16, false), 12);
        // The clip is started before the cast, so castForwardOnce runs while it plays; 30 watched
        // ticks cover the 1.2 s clip, which is 24 ticks at 20 per second.
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        beam(level, "castForwardOnce along the blade, 60 ticks (the 1.2 s clip ends it)", () -> SelectedBeam.castForwardOnce(level,
                wielder, Element.HOLY, 2, 60, profile, 1, 16, true, chest, ahead), 30);
        beam(level, "castFixedOnce from the chest, 10 ticks", () -> SelectedBeam.castFixedOnce(level, wielder, School.DARK, 2, 10,
                profile, 1, 16, false, chest, ahead), 12);
        beam(level, "castFixedStage, 12 ticks, every 4", () -> SelectedBeam.castFixedStage(level, wielder, School.BLOOD, 2, 12, 4,
                profile, 1, 16, false, chest, ahead), 14);
        // By now the clip started above has run its 24 ticks within the 30 already ticked, so this
        // cast finds no clip playing and only 3 ticks are watched.
        beam(level, "castForwardOnce along the blade, no clip playing", () -> SelectedBeam.castForwardOnce(level, wielder,
                Element.HOLY, 2, 60, profile, 1, 16, true, chest, ahead), 3);
        // A three-high stone column at x 0, z -2, between the wielder and the in-line target only;
        // it stays in place for the later casts.
        for (int y = FLOOR; y < FLOOR + 3; y++) level.setBlock(new BlockPos(0, y, -2), Blocks.STONE.defaultBlockState(), 3);
        beam(level, "wall at z -2: cast, 10 ticks", () -> SelectedBeam.cast(level, wielder, Element.FIRE, 2, 10, 5, profile, 1, 16, false), 12);
        // A row of four blocks, x -2 to 1, at z -7 and one block above the floor, just ahead of
        // the chest point at z -7.5.
        for (int x = -2; x < 2; x++) level.setBlock(new BlockPos(x, FLOOR + 1, -7), Blocks.STONE.defaultBlockState(), 3);
        // The clip is played again because the one from the earlier forward cast has already
        // ended.
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        beam(level, "wall at z -7 between eyes and blade: castForwardOnce", () -> SelectedBeam.castForwardOnce(level, wielder,
                Element.HOLY, 2, 60, profile, 1, 16, true, chest, ahead), 3);
        // Probes a repeat interval of 0: the line prints whether castFixedStage accepts it or
        // throws IllegalArgumentException; any other exception is not caught.
        try {
            SelectedBeam.castFixedStage(level, wielder, School.BLOOD, 2, 12, 0, profile, 1, 16, false, chest, ahead);
            System.out.println("every 0: accepted");
        } catch (IllegalArgumentException refused) {
            System.out.println("every 0: refused (" + refused.getMessage() + ")");
        }
    }

    /**
     * Spawns fresh targets, runs one cast, then ticks one tick at a time, logging the health pair
     * and finally the packets this cast produced.
     */
    private static void beam(ServerLevel level, String title, Runnable cast, int ticks) {
        List<Mob> targets = List.of(Example.target(level, 0, FLOOR, 0), Example.target(level, 3, FLOOR, 0));
        // Cleared before the cast so that only this cast's packets are summarised below.
        level.packets.clear();
        cast.run();
        List<String> rows = new ArrayList<>();
        for (int tick = 1; tick <= ticks; tick++) {
            Example.tick(level, 1);
            String row = String.format(Locale.ROOT, "%.2f %.2f", targets.get(0).getHealth(), targets.get(1).getHealth());
            // A row is kept only when the health pair changes; endsWith skips the "tN " prefix of
            // the stored row, e.g. "t1 20.00 20.00" is kept, identical ticks are dropped, and a
            // hit of 2.8 adds "t5 17.20 20.00".
            if (rows.isEmpty() || !rows.get(rows.size() - 1).endsWith(row)) rows.add("t" + tick + " " + row);
        }
        System.out.println(title + "\n  health in line, aside: " + String.join(", ", rows));
        // BEAM packets are summarised by their first and last segment; every other kind is printed
        // one by one below.
        List<FlightPacket> beams = level.packets.stream().map(p -> (FlightPacket) p).filter(p -> p.kind() == FlightPacket.Kind.BEAM).toList();
        if (!beams.isEmpty()) System.out.println("  " + beams.size() + " beams, first " + segment(beams.get(0))
                + ", last " + segment(beams.get(beams.size() - 1)));
        level.packets.stream().map(p -> (FlightPacket) p).filter(p -> p.kind() != FlightPacket.Kind.BEAM)
                .forEach(p -> System.out.println("  " + p.kind() + " id " + p.i0() + " at " + vec(p.pos())));
        // Discarding the targets leaves only the next call's fresh pair to be hit.
        targets.forEach(Mob::discard);
    }

    /** Attack 2: the three clips in turn (attack2 takes the seed, attack3 finds none), attack1 then attack3, attack1 alone. */
    static void ignition(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, -10);
        // A base attack damage of 2 for the ignition clips' hits.
        wielder.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(2);
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        System.out.println("targets (knockback-proof) at the seed, 1.0 from it, on the carrier's path, 2.5 and 5 aside; health 20");
        // Each clips call spawns its own targets and clears packets and sounds, but the wielder
        // and patch are shared, so what earlier runs leave under "bk_coating" is what gets printed
        // at the end.
        clips(level, patch, 100, "attack1", "attack2", "attack3");
        clips(level, patch, 60, "attack1", "attack3");
        clips(level, patch, 60, "attack1");
        System.out.println("coating " + wielder.getPersistentData().getString("bk_coating"));
    }

    private static void clips(ServerLevel level, ServerPlayerPatch patch, int after, String... clips) {
        level.packets.clear();
        level.sounds.clear();
        // Target order matches the line printed by ignition: at the seed, 1.0 from it, on the
        // carrier's path, 2.5 aside and 5 aside.
        List<Mob> targets = List.of(Example.target(level, -0.4, FLOOR, -8.2), Example.target(level, 0.87, FLOOR, -8.2),
                Example.target(level, -1, FLOOR, -4), Example.target(level, 2.5, FLOOR, -8), Example.target(level, 5, FLOOR, -8));
        // Full knockback resistance keeps every target where it was placed for the whole run.
        targets.forEach(t -> t.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1));
        for (String clip : clips) {
            patch.getAnimator().playAnimation(RosterAnimations.byName(IGNITION + clip), 0);
            // Each clip is ticked for its full duration rounded up to whole ticks before the next
            // starts, e.g. 0.83 s gives ceil(16.6) = 17 ticks.
            Example.tick(level, (int) Math.ceil(RosterAnimations.timeline().clip(IGNITION + clip).duration() * 20));
        }
        // Extra ticks so effects that outlive the last clip can finish.
        Example.tick(level, after);
        System.out.println(String.join(" + ", clips) + ", then " + after + " ticks");
        Example.health(targets);
        targets.forEach(Mob::discard);
        Map<FlightPacket.Kind, Integer> kinds = new TreeMap<>();
        for (Object p : level.packets) {
            FlightPacket f = (FlightPacket) p;
            // merge returns the new count, so a kind is printed the first time it appears, while
            // every SURGE packet is printed.
            if (kinds.merge(f.kind(), 1, Integer::sum) == 1 || f.kind() == FlightPacket.Kind.SURGE)
                System.out.println("  " + f.kind() + " " + (f.spec() == null ? "" : f.spec().school()) + " at " + vec(f.pos()));
        }
        System.out.println("  packets " + kinds);
        // Each sound string is cut before its " @" part.
        System.out.println("  sounds " + level.sounds.stream().map(s -> s.substring(0, s.indexOf(" @"))).toList());
    }

    private static String segment(FlightPacket beam) {
        // Prints the beam's position and then its dir vector as given.
        return vec(beam.pos()) + " -> " + vec(beam.dir());
    }

    private static String vec(Vec3 v) {
        // Locale.ROOT keeps the decimal point a dot whatever the default locale is.
        return String.format(Locale.ROOT, "(%.2f %.2f %.2f)", v.x, v.y, v.z);
    }
}
