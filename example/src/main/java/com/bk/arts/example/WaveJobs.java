/*
 * Jobs of the travelling spike wave (two variants, targets on and beside the path) and of the consort
 * source graph (started by the release clip's timeline; targets in front, one behind a wall).
 */
package com.bk.arts.example;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ConsortSurges;
import com.bk.arts.vfx.effect.EffectCombatProfile;
import com.bk.arts.vfx.effect.EffectTicker;
import com.bk.arts.vfx.effect.TravellingWave;
import com.bk.arts.vfx.effect.WaveVariant;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

final class WaveJobs {
    /**
     * Used for the timeline lookup, for the direct cast and for fetching the animation that the
     * animator plays.
     */
    static final String CLIP = "biped_weapon_skill_consort_release";

    private WaveJobs() {}

    /** A frost wave (12, with surges) at x = -6 and a wind wave (3) at x = 6, both along +Z. */
    static void wave(ServerLevel level) {
        // The caster is 2 blocks behind both wave starts at z -12 and is added to the level.
        ServerPlayer caster = Example.wielder(level, 0, -14);
        level.addFreshEntity(caster);
        // The targets are on the frost path, 4 beside it, on the wind path, and past the wind
        // row's end, matching the label printed at 521.
        List<Mob> targets = List.of(Example.target(level, -6, Example.FLOOR, -4), Example.target(level, -2, Example.FLOOR, -4),
                Example.target(level, 6, Example.FLOOR, -3), Example.target(level, 6, Example.FLOOR, 8));
        Example.print("health before", targets.stream().map(Mob::getHealth).toList());
        // Each pair holds the variant and the x of its start; both waves start at z -12, move
        // along +Z and use 4 as the float argument.
        for (int[] w : new int[][]{{12, -6}, {3, 6}}) {
            EffectTicker.add(new TravellingWave(level, caster, Bursts.damage(caster), 4f, new Vec3(w[1], Example.FLOOR, -12),
                    new Vec3(0, 0, 1), TravellingWave.deepslate(), WaveVariant.of(w[0])));
        }
        // A set gives a count of distinct spikes, since the same spike is found again on each tick
        // it lives; scanning every tick also catches spikes that vanish early.
        Set<SpikeEntity> spikes = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            Example.tick(level, 1);
            spikes.addAll(level.getEntitiesOfClass(SpikeEntity.class, new AABB(-16, 0, -16, 16, 128, 16)));
        }
        System.out.println("after (rows: frost x=-6 z=-10..1, wind x=6 z=-10..-1; beside at x=-2, past the end at z=8):");
        Example.health(targets);
        // Particles and packets are not cleared in this job, so these counts include everything
        // added to the level's lists so far.
        System.out.println("spikes spawned: " + spikes.size()
                + ", particles: " + level.particles.size() + ", packets: " + level.packets.size());
        Example.print("sounds played", level.sounds);
    }

    /** The release clip played through the animator; one direct cast while not playing it. */
    static void consort(ServerLevel level) {
        ServerPlayer caster = Example.wielder(level, 0, -10);
        level.addFreshEntity(caster);
        ServerPlayerPatch patch = new ServerPlayerPatch(caster);
        // Stone wall x 1 to 4, z -3, four high; the line from the caster (0, -10) to the left
        // target (2.1, 0) crosses z -3 at x ≈ 1.47, inside the wall.
        for (int y = Example.FLOOR; y < Example.FLOOR + 4; y++) {
            for (int x = 1; x <= 4; x++) level.setBlock(new BlockPos(x, y, -3), Blocks.STONE.defaultBlockState(), 3);
        }
        List<Mob> targets = List.of(Example.target(level, 0, Example.FLOOR, -5), Example.target(level, -2.1, Example.FLOOR, 0),
                Example.target(level, 2.1, Example.FLOOR, 0));
        Example.print("health before", targets.stream().map(Mob::getHealth).toList());
        // The direct cast takes its "row" and "profile" arguments from the first timeline effect
        // of the release clip.
        JsonObject args = RosterAnimations.timeline().clip(CLIP).effects().get(0).args();
        // Runs before the clip is played; the returned boolean is printed as the result of the
        // direct cast.
        boolean direct = ConsortSurges.cast(level, caster, CLIP, 1, args.getAsJsonObject("row"),
                SkillFx.spec(School.GLINT, FlightSpec.Tier.MID, 1f, 0, 0), 5f, EffectCombatProfile.named(args.get("profile").getAsString()), false);
        System.out.println("direct cast while not playing the clip: " + direct);
        // The clip now plays through the animator, and its timeline effects drive the surges over
        // the 40 ticks.
        patch.getAnimator().playAnimation(RosterAnimations.byName(CLIP), 0);
        Example.tick(level, 40);
        System.out.println("after the clip (front at z=-5, right at x=-2.1 z=0, left behind the wall at x=2.1 z=0):");
        Example.health(targets);
        // Flight packets whose f0 is 6 are labelled marker and the rest show f2; other packet
        // objects print as they are.
        Example.print("packets sent", level.packets.stream().map(o -> o instanceof FlightPacket p ? String.format(Locale.ROOT,
                "%s %s at %.2f %.2f %.2f", p.kind(), p.f0() == 6 ? "marker" : "burst r " + p.f2(), p.pos().x, p.pos().y, p.pos().z) : o).toList());
        Example.print("sounds played", level.sounds);
    }
}
