/*
 * Jobs of the effect entities and bursts: a flying surge, a charged beam, the area bursts and an
 * explosion, each against targets at several distances, one out of reach and one allied or behind a wall.
 */
package com.bk.arts.example;

import static com.bk.arts.example.Example.FLOOR;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ExplosionSize;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.BeamStyle;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Holds the effect jobs that Example.JOBS maps by name; each builds its own scene on the level it
 * is given, and shares the wall, effects and vec helpers at the bottom.
 */
final class EffectJobs {
    private EffectJobs() {}

    /** A piercing wave down +Z through two targets into a wall (one waits behind it), then a surge stopping at its first cut. */
    static void surge(ServerLevel level) {
        // The wielder starts at z -12 facing +Z; the wall at z 4 spans x -3..3, so the target at
        // (0, 8) waits behind it and the one at (7, -2) stands past the wall's side.
        ServerPlayer wielder = Example.wielder(level, 0, -12);
        wall(level, 4);
        List<Mob> targets = List.of(Example.target(level, 0, FLOOR, -6), Example.target(level, 0.8, FLOOR, 1),
                Example.target(level, 7, FLOOR, -2), Example.target(level, 0, FLOOR, 8), Example.target(level, -4, FLOOR, -8),
                Example.target(level, -7, FLOOR, -8));
        // Each target gets a patch before any cast; the stun line after the casts reads it back
        // through EpicFightCapabilities.getEntityPatch.
        targets.forEach(LivingEntityPatch::new);
        Example.health(targets);
        List<String> impacts = new ArrayList<>();
        // The wave is spawned inside WeaponDirection.run for the wielder, and its impact callback
        // reads WeaponDirection.current() at the moment each impact is recorded.
        WeaponDirection.run(wielder, () -> Bursts.wave(level, new Vec3(0, FLOOR + 1, -11), 0, SurgePalette.ARCANE).hits(wielder, 4)
                .onImpact(at -> impacts.add("wave at " + vec(at) + " in " + WeaponDirection.current())).spawn());
        // The wave gets 40 server ticks on its own before the second surge is spawned.
        Example.tick(level, 40);
        // This surge starts at x -1 on the z -8 row, where the two side targets wait at x -4 and
        // -7.
        Bursts.surge(level, new Vec3(-1, FLOOR + 1, -8), SurgeShape.CRESCENT, SurgePalette.FROST, 90, 0, 0.8f)
                .radius(0.6f, 0.6f).stopOnHit().hits(wielder, 4).onImpact(at -> impacts.add("stopping surge at " + vec(at))).spawn();
        Example.tick(level, 20);
        System.out.println("after:");
        Example.health(targets);
        System.out.println("stuns " + targets.stream().map(t -> EpicFightCapabilities.getEntityPatch(t, LivingEntityPatch.class).getLastStun()).toList());
        Example.print("detonations", impacts);
        // A separate client level, not the one held by Minecraft, so its particle list holds only
        // this copy's particles; the server figure counts everything the level sent during the
        // job.
        ClientLevel client = new ClientLevel();
        SurgeEntity.of(client, new Vec3(0, FLOOR + 1, -11), SurgeShape.CRESCENT, SurgePalette.ARCANE).heading(0, 0, 1.15f).spawn();
        for (int i = 0; i < 3; i++) client.tick();
        System.out.println("client copy drew " + client.particles.size() + " particles in 3 ticks; server sent " + level.particles.size() + " (splashes)");
    }

    /** A beam charging on the wielder's clip, released along the blade into a wall; then a cancelled and an orphaned one. */
    static void beam(ServerLevel level) {
        // Targets at z -6 and 0 lie straight ahead, one at (4, -2) lies off the line, and the one
        // at z 8 is behind the wall at z 4.
        ServerPlayer wielder = Example.wielder(level, 0, -10);
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        wall(level, 4);
        List<Mob> targets = List.of(Example.target(level, 0, FLOOR, -6), Example.target(level, 0, FLOOR, 0),
                Example.target(level, 4, FLOOR, -2), Example.target(level, 0, FLOOR, 8));
        Example.health(targets);
        // The clip is started before the beam is spawned, because the beam charges on the
        // wielder's clip.
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        List<String> tips = new ArrayList<>();
        BeamEntity beam = Bursts.beam(level, wielder, Bursts.muzzle(wielder), BeamStyle.SHAFT, SurgePalette.ARCANE, 30, 0)
                .width(1f).charge(12).lifetime(30).hits(wielder, 1, 4).onTick(tip -> tips.add(vec(tip))).spawn();
        for (int t = 1; t <= 32; t++) {
            Example.tick(level, 1);
            // Ticks 11 and 12 sit on either side of the 12-tick charge's end; tick 31 shows the
            // beam after 30 ticks.
            if (t == 11 || t == 12 || t == 31) {
                System.out.printf(Locale.ROOT, "  tick %d: firing %b removed %b length %.2f%n", t, beam.isFiring(), beam.isRemoved(), beam.length());
            }
        }
        System.out.println("after:");
        Example.health(targets);
        // tips.get(0) needs at least one onTick call; if the beam never fired, this line throws
        // IndexOutOfBoundsException.
        System.out.println("asked yaw 30, fired along the blade: tip on release " + tips.get(0) + ", firing ticks " + tips.size());
        // The clip is restarted so the next beam charges on a fresh clip; three ticks later, well
        // inside its 12-tick charge, a different clip replaces it.
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        BeamEntity cancelled = Bursts.beam(level, wielder, Bursts.muzzle(wielder), BeamStyle.TORRENT, SurgePalette.MIST, 0, 0)
                .charge(12).hits(wielder, 1, 4).spawn();
        Example.tick(level, 3);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1"), 0);
        Example.tick(level, 1);
        Mob caster = Example.target(level, 6, FLOOR, -10);
        // This beam's owner is a mob, not the player; the mob is discarded after two ticks, and
        // one more tick follows so the beam can react before isRemoved is read.
        BeamEntity orphan = Bursts.beam(level, caster, caster.position(), BeamStyle.SHAFT, SurgePalette.ASH, 0, 0)
                .lifetime(40).hits(caster, 1, 4).spawn();
        Example.tick(level, 2);
        caster.discard();
        Example.tick(level, 1);
        System.out.println("clip replaced mid-charge: beam removed " + cancelled.isRemoved() + "; owner gone: beam removed " + orphan.isRemoved());
    }

    /** Area bursts around the wielder beside a raised step: entities and particles on the floor, hits and pushes. */
    static void bursts(ServerLevel level) {
        ServerPlayer caster = Example.wielder(level, 0, 0);
        // One stone block at (3, FLOOR, 0) makes a raised step; groundNear is then probed on the
        // step, on the bare floor, and at x 40, which lies past the floor's -16..15 span.
        level.setBlock(new BlockPos(3, FLOOR, 0), Blocks.STONE.defaultBlockState(), 3);
        // Measured from the origin, near is 1.5 away, mid 2.5 and ally 2, all inside radius 3; out
        // is 5 away, outside it.
        Mob near = Example.target(level, 0, FLOOR, 1.5), mid = Example.target(level, -2.5, FLOOR, 0),
                out = Example.target(level, 0, FLOOR, -5), ally = Example.target(level, 2, FLOOR, 0);
        ally.setTeam("arts");
        caster.setTeam("arts");
        List<Mob> targets = List.of(near, mid, out, ally);
        Example.health(targets);
        Vec3 at = new Vec3(0, FLOOR, 0);
        System.out.printf(Locale.ROOT, "groundNear: step %.1f, floor %.1f, off the floor %.1f; targets(r=3) %s%n",
                Bursts.groundNear(level, new Vec3(3.5, FLOOR, 0.5)), Bursts.groundNear(level, at),
                Bursts.groundNear(level, new Vec3(40, 70, 0)), Bursts.targets(level, caster, at, 3));
        Bursts.blast(level, caster, at, 2, 0xFFAA33, 0xFFFFFF, 2);
        Bursts.eruptRing(level, at, 3.5, 8, "minecraft:stone", 1.5f, 20, 10, 3, 0.2);
        Bursts.ring(level, at, 3.5, ParticleTypes.CLOUD, 0.5, 0.1, 0.2);
        Bursts.bolt(level, new Vec3(3.5, FLOOR + 3, 0.5));
        // Gives near a known motion before hitStill, so the print below shows what hitStill did to
        // a moving target.
        near.setDeltaMovement(0, 0, 0.2);
        Bursts.hitStill(level, caster, at, 3, 1);
        System.out.println("moving target's motion after hitStill " + vec(near.getDeltaMovement()));
        Bursts.pullIn(level, caster, at, 3, 0.5);
        Bursts.launch(level, caster, at, 3, 0.6);
        System.out.println("motion after pullIn+launch: " + vec(near.getDeltaMovement()) + " " + vec(mid.getDeltaMovement())
                + ", out " + vec(out.getDeltaMovement()) + ", ally " + vec(ally.getDeltaMovement()));
        System.out.println("after:");
        Example.health(targets);
        Example.print("spawned", effects(level, Entity.class).stream().filter(e -> !(e instanceof SpikeEntity))
                .map(e -> (e instanceof VfxEntity v ? v.style() : e) + " " + vec(e.position())).toList());
        // Prints the last particle the level recorded, which needs at least one in the list.
        System.out.println("particles sent " + level.particles.size() + ", ring e.g. " + level.particles.get(level.particles.size() - 1));
        // After 10 ticks the spikes are listed on their own, having been left out of the spawned
        // list above; 15 more ticks make 25 in all for the final count.
        Example.tick(level, 10);
        Example.print("spikes risen to the floor", effects(level, SpikeEntity.class).stream().map(e -> vec(e.position())).toList());
        Example.tick(level, 15);
        System.out.println("effect entities left after 25 ticks: " + effects(level, Entity.class).size());
    }

    /** A level 2 explosion (diameter 6) with targets in and out of its radius and an ally; a visual-only one; a radius burst. */
    static void explosion(ServerLevel level) {
        ServerPlayer caster = Example.wielder(level, 0, -8);
        // With diameter 6 the radius is 3: close is 1 from the centre and edge 2.5, both inside;
        // out is 4, outside 3 but inside the later 4.5 radius; ally is 1.5 away on the caster's
        // team.
        Mob close = Example.target(level, 1, FLOOR, 0), edge = Example.target(level, 0, FLOOR, 2.5),
                out = Example.target(level, -4, FLOOR, 0), ally = Example.target(level, 0, FLOOR, -1.5);
        ally.setTeam("arts");
        caster.setTeam("arts");
        List<Mob> targets = List.of(close, edge, out, ally);
        Example.health(targets);
        // The client level must be set before the bursts, because the last line counts the
        // particles it drew.
        Minecraft.getInstance().level = new ClientLevel();
        FlightSpec spec = FlightSpec.fire(FlightSpec.Tier.MID, 1.2f, 0.3f, 10, 1f, 24, 8);
        Vec3 at = new Vec3(0, FLOOR, 0), up = new Vec3(0, 1, 0);
        ExplosionFx.burst(level, caster, spec, at, up, ExplosionSize.fromLevel(2), 3);
        System.out.println("after burst:");
        Example.health(targets);
        ExplosionFx.burst(level, caster, spec, at, up, ExplosionSize.fromLevel(5), 0);
        System.out.println("after visual-only burst:");
        Example.health(targets);
        List<String> hurt = new ArrayList<>();
        ExplosionFx.burstRadius(level, caster, spec, at, up, 4.5, 2, t -> hurt.add(t.toString()));
        System.out.println("after burstRadius 4.5 (callback " + hurt + "):");
        Example.health(targets);
        // Every packet is cast to FlightPacket, so any other packet type in level.packets would
        // throw ClassCastException; the list holds the packets of all three bursts.
        Example.print("visuals sent", level.packets.stream().map(o -> (FlightPacket) o).map(p -> String.format(Locale.ROOT,
                "%s at %s diameter %.1f, spec L %.2f after %.2f", p.kind(), vec(p.pos()), p.f0(), p.spec().L(), p.spec().after())).toList());
        System.out.println("client drew " + Minecraft.getInstance().level.particles.size() + " particles");
    }

    /**
     * Finds entities of the given type that aren't living in a box x and z -20..20, y 0..100,
     * which covers the whole floor and the space above it.
     */
    private static <T extends Entity> List<T> effects(ServerLevel level, Class<T> type) {
        return level.getEntitiesOfClass(type, new AABB(-20, 0, -20, 20, 100, 20), e -> !(e instanceof LivingEntity));
    }

    /**
     * Fills a stone wall 7 blocks wide (x -3..3) and 4 high (FLOOR to FLOOR + 3) at the given z:
     * 28 blocks.
     */
    private static void wall(ServerLevel level, int z) {
        for (int x = -3; x <= 3; x++) {
            for (int y = FLOOR; y < FLOOR + 4; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
        }
    }

    /**
     * Locale.ROOT keeps a decimal point in the output whatever the default locale is.
     */
    private static String vec(Vec3 v) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }
}
