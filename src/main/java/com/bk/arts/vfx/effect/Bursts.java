/*
 * Server-side helpers that build visual bursts out of particle patterns, ground spike entities and
 * styled effect entities, plus area pushes, pulls and damage that go with them. Most ground-placed
 * pieces call groundNear to find the floor under each sample point, so rings and spikes follow
 * uneven terrain instead of floating at the caller's y. Every area effect picks its victims
 * through targets, so the same rules apply to all of them. Damage runs through hitFiltered or
 * hitStill, which put each victim's motion back after the hit. The composites blast and snap layer
 * several of the builders with fixed ratios of one radius. All randomness comes from the level's
 * random source, and the class keeps no state of its own.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.compat.MagicParticlesLink;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.BeamStyle;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Dense bursts built from particles and effect entities. All methods are server-side. */
public final class Bursts {

    /**
     * Frame counts passed to frames() by flash and slash respectively.
     */
    public static final int FLASH_FRAMES = 8;
    public static final int SLASH_FRAMES = 12;

    /** A spray of particles spread around an arbitrary direction axis. */
    public static void spray(ServerLevel level, Vec3 origin, Vec3 dir, ParticleOptions particle, int count, double speed, double spread, double lift) {
        // A near-zero direction falls back to straight up, which keeps normalize() from dividing
        // by zero.
        Vec3 axis = dir.lengthSqr() < 1.0E-6 ? new Vec3(0, 1, 0) : dir.normalize();
        // Helper vector for the cross product. It switches to +x when the axis is within about 26°
        // of vertical, so the cross product never collapses toward zero.
        Vec3 helper = Math.abs(axis.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // u and v together with the axis form an orthonormal frame. The loop sweeps a unit circle
        // in the u–v plane perpendicular to the axis.
        Vec3 u = axis.cross(helper).normalize();
        Vec3 v = u.cross(axis).normalize();
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            // Angles are stratified: particle i lands in its own slice of the circle, shifted by
            // up to 0.7 of a slice. The spray therefore covers the whole rim evenly instead of
            // clumping. With count 10, particle 3 falls between 0.6π and 0.74π.
            double theta = (i + random.nextDouble() * 0.7) / count * Math.PI * 2.0;
            Vec3 sideways = u.scale(Math.cos(theta)).add(v.scale(Math.sin(theta)));
            // Adds spread times the axis before normalizing. With spread 0 the particles fan flat
            // around the axis. With spread 1 they tilt 45° toward it, and larger values narrow the
            // cone further.
            Vec3 d = sideways.add(axis.scale(spread)).normalize();
            // Each particle gets a speed between 0.55 and 1.45 times the requested speed.
            double s = speed * (0.55 + random.nextDouble() * 0.9);
            // lift raises the emission point, and 0.35 of it is also added to the vertical
            // component.
            MagicParticlesLink.send(level, particle, origin.x, origin.y + lift, origin.z, 0, d.x * s, d.y * s + lift * 0.35, d.z * s, 1.0);
        }
    }

    /** A vertical wall of particles rising along the rim of a circle on the ground. */
    public static void ring(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, double perBlock, double speed, double rise) {
        // The particle count scales with circumference, with a floor of 8. Radius 3 at perBlock 2
        // gives (int)(2π·3·2) = 37 particles.
        int n = Math.max(8, (int) (Math.PI * 2.0 * radius * perBlock));
        for (int i = 0; i < n; i++) {
            double angle = (i / (double) n) * Math.PI * 2.0;
            double x = Math.cos(angle), z = Math.sin(angle);
            Vec3 point = new Vec3(center.x + x * radius, center.y, center.z + z * radius);
            // Each rim point is snapped to the floor separately, so the wall follows slopes and
            // steps.
            double floor = groundNear(level, point);
            VfxDensity.send(level, particle, point.x, floor + 0.1, point.z, 0, x * speed, rise, z * speed, 1.0);
        }
    }

    /** A horizontal disc of particles lifting off the ground. */
    public static void disc(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, int count, double speed) {
        for (int i = 0; i < count; i++) {
            // The square root of a uniform value makes the spread uniform over the disc's area. A
            // plain uniform radius would crowd particles toward the center.
            double d = Math.sqrt(level.random.nextDouble()) * radius;
            double angle = level.random.nextDouble() * Math.PI * 2;
            double x = center.x + Math.cos(angle) * d;
            double z = center.z + Math.sin(angle) * d;
            double floor = groundNear(level, new Vec3(x, center.y, z));
            VfxDensity.send(level, particle, x, floor + 0.15, z, 0, 0, speed, 0, 1.0);
        }
    }

    /** A full sphere of particles around a point, each travelling radially. */
    public static void sphere(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, int count, double speed) {
        for (int i = 0; i < count; i++) {
            Vec3 dir = randomDirection(level);
            Vec3 at = center.add(dir.scale(radius));
            Vec3 out = dir.scale(speed);
            VfxDensity.send(level, particle, at.x, at.y, at.z, 0, out.x, out.y, out.z, 1.0);
        }
    }

    /**
     * Uniform random unit vector on a sphere. Uniform height y and uniform longitude theta give
     * equal area everywhere, and r = √(1−y²) keeps the length at 1. For example, y = 0.6 gives r =
     * 0.8.
     */
    public static Vec3 randomDirection(ServerLevel level) {
        double theta = level.random.nextDouble() * Math.PI * 2;
        double y = level.random.nextDouble() * 2 - 1;
        double r = Math.sqrt(1 - y * y);
        return new Vec3(Math.cos(theta) * r, y, Math.sin(theta) * r);
    }

    /** Debris particles of the real blocks under random points of a ring, thrown up and out. */
    public static void shatter(ServerLevel level, Vec3 center, double radius, int count, double speed) {
        for (int i = 0; i < count; i++) {
            // Samples fall only in the outer band, from 0.6 to 1.0 of the radius, so the debris
            // reads as a ring rather than a filled disc.
            double r = radius * (0.6 + level.random.nextDouble() * 0.4);
            double angle = level.random.nextDouble() * Math.PI * 2;
            double x = Math.cos(angle), z = Math.sin(angle);
            Vec3 at = new Vec3(center.x + x * r, center.y, center.z + z * r);
            double floor = groundNear(level, at);
            // Reads the block half a block under the found floor, which is the block the surface
            // sits on. When groundNear found no floor, this is simply whatever is half a block
            // below the point.
            BlockState state = level.getBlockState(BlockPos.containing(at.x, floor - 0.5, at.z));
            // Air yields no block particle, so that sample is skipped and the total number of
            // debris bursts can fall short of count.
            if (state.isAir()) continue;
            BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, state);
            // Three chunks per sample, each with its own random outward factor (0.5–1.5) and
            // upward factor (0.8–1.8).
            for (int j = 0; j < 3; j++) {
                VfxDensity.send(level, debris, at.x, floor + 0.2, at.z, 0, x * speed * (0.5 + level.random.nextDouble()), speed * (0.8 + level.random.nextDouble()), z * speed * (0.5 + level.random.nextDouble()), 1.0);
            }
        }
    }

    /** Ground spikes shot up in a ring, each carrying the given block.
     * Per-spike radial jitter (±{@code jitter} blocks) keeps the rim uneven. */
    public static void eruptRing(ServerLevel level, Vec3 center, double radius, int blades, String block, float length, float lean, int rise, int hold, double jitter) {
        for (int i = 0; i < blades; i++) {
            // Blades are spaced evenly, then each is nudged by up to ±0.125 radians so the spacing
            // is not perfectly regular.
            double angle = (i / (double) blades) * Math.PI * 2 + (level.random.nextDouble() - 0.5) * 0.25;
            double r = radius + (level.random.nextDouble() - 0.5) * 2.0 * jitter;
            double x = center.x + Math.cos(angle) * r;
            double z = center.z + Math.sin(angle) * r;
            double floor = groundNear(level, new Vec3(x, center.y, z));
            // Converts the outward radial angle to a Minecraft-style yaw: facing (−sin yaw, cos
            // yaw) comes out as (cos angle, sin angle). Angle 0, pointing at +x, gives yaw −90°.
            float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(angle), Math.sin(angle)));
            // Each spike's size is the length scaled by 0.7–1.3.
            float size = length * (0.7f + level.random.nextFloat() * 0.6f);
            float spin = level.random.nextFloat() * 360f;
            float skew = (level.random.nextFloat() - 0.5f) * 24f;
            // The last argument fixes sink at 6 for ring spikes.
            SpikeEntity spike = new SpikeEntity(level, x, floor, z, size, spin, yaw, lean, skew, rise, hold, 6);
            spike.setBlockId(block);
            level.addFreshEntity(spike);
        }
    }

    /** A field of rising ground spikes across a radial band. */
    public static void spikeField(ServerLevel level, Vec3 center, double inner, double outer, int count, String block, float lengthMin, float lengthMax, int rise, int hold, int sink) {
        for (int i = 0; i < count; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // Radius is uniform between inner and outer. Unlike disc, there is no area correction,
            // so spikes are denser near the inner edge.
            double r = inner + level.random.nextDouble() * (outer - inner);
            double x = center.x + Math.cos(angle) * r;
            double z = center.z + Math.sin(angle) * r;
            double floor = groundNear(level, new Vec3(x, center.y, z));
            float length = lengthMin + level.random.nextFloat() * (lengthMax - lengthMin);
            float yaw = level.random.nextFloat() * 360f;
            float lean = 8f + level.random.nextFloat() * 30f;
            float spin = level.random.nextFloat() * 360f;
            float skew = (level.random.nextFloat() - 0.5f) * 30f;
            SpikeEntity spike = new SpikeEntity(level, x, floor, z, length, spin, yaw, lean, skew, rise, hold, sink);
            spike.setBlockId(block);
            level.addFreshEntity(spike);
        }
    }

    /** Ground spikes climbing an outward spiral, each step longer than the last.
     * Call once per step with its index and total so the whole spiral unfurls over a few ticks. */
    public static void spikeSpiral(ServerLevel level, Vec3 center, int blades, int step, int steps, double startRadius, double endRadius, double turns, String block, float startLength, float endLength, int hold) {
        // Progress runs from 0 at the first step to 1 at step steps−1. The max guards steps of 1
        // or less against dividing by zero. With steps 5, step 2 gives 0.5.
        double progress = step / (double) Math.max(1, steps - 1);
        // Radius and length grow linearly with progress, so each call places a ring of blades
        // further out than the last.
        double radius = startRadius + (endRadius - startRadius) * progress;
        float length = (float) (startLength + (endLength - startLength) * progress);
        for (int i = 0; i < blades; i++) {
            // The whole blade set turns by turns·2π over the spiral, with the blades evenly spaced
            // and jittered by ±0.075 radians.
            double angle = progress * turns * Math.PI * 2 + i * (Math.PI * 2 / blades) + (level.random.nextDouble() - 0.5) * 0.15;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            double floor = groundNear(level, new Vec3(x, center.y, z));
            float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(angle), Math.sin(angle)));
            // Lean grows from 20° at the first step to 42° at the last.
            float lean = 20f + (float) progress * 22f;
            float spin = level.random.nextFloat() * 360f;
            float skew = (level.random.nextFloat() - 0.5f) * 20f;
            // Rise is fixed at 2 and sink at 6 here. Only hold comes from the caller.
            SpikeEntity spike = new SpikeEntity(level, x, floor, z, length, spin, yaw, lean, skew, 2, hold, 6);
            spike.setBlockId(block);
            level.addFreshEntity(spike);
        }
    }

    /** A row of ground spikes along a fixed heading, longest in the middle. */
    public static void spikeRow(ServerLevel level, Vec3 center, float yaw, double halfLength, int count, String block, float lengthMin, float lengthMax, int rise, int hold, int sink) {
        double forward = Math.toRadians(yaw);
        // The row runs along (cos yaw, sin yaw) in x/z, taking the yaw in degrees as given.
        double fx = Math.cos(forward), fz = Math.sin(forward);
        for (int i = 0; i < count; i++) {
            // Spike positions run evenly from −1 to +1 along the row. A single spike sits at the
            // center (0). With count 5 the positions are −1, −0.5, 0, 0.5, 1.
            double fraction = count == 1 ? 0 : (i / (double) (count - 1)) * 2 - 1;
            double x = center.x + fx * fraction * halfLength;
            double z = center.z + fz * fraction * halfLength;
            double floor = groundNear(level, new Vec3(x, center.y, z));
            // Length peaks at the middle and drops to exactly lengthMin at both ends, because
            // 1−|fraction| is 0 there. The random 0.8–1.2 factor only scales the part above
            // lengthMin.
            float length = lengthMin + (lengthMax - lengthMin) * (float) (1 - Math.abs(fraction)) * (0.8f + level.random.nextFloat() * 0.4f);
            float lean = (float) fraction * 26f;
            float spin = level.random.nextFloat() * 360f;
            float skew = (level.random.nextFloat() - 0.5f) * 16f;
            SpikeEntity spike = new SpikeEntity(level, x, floor, z, length, spin, yaw, lean, skew, rise, hold, sink);
            spike.setBlockId(block);
            level.addFreshEntity(spike);
        }
    }

    /** Ground spikes splaying outward along radial arms, growing longer and leaning more further out. */
    public static void spikeFan(ServerLevel level, Vec3 center, int blades, int perBlade, double radiusIn, double radiusOut, String block, float lengthMin, float lengthMax, boolean slender, int rise, int hold, int sink) {
        // A random base angle turns the whole fan, so repeated casts don't line up.
        double base = level.random.nextDouble() * Math.PI * 2;
        for (int i = 0; i < blades; i++) {
            double angle = base + (i / (double) blades) * Math.PI * 2;
            for (int j = 0; j < perBlade; j++) {
                // c runs from 0 at the innermost spike of an arm to 1 at the outermost. With
                // perBlade of 1, the only spike sits at radiusIn.
                double c = perBlade == 1 ? 0 : j / (double) (perBlade - 1);
                double radius = radiusIn + (radiusOut - radiusIn) * c;
                double jitter = (level.random.nextDouble() - 0.5) * 0.12;
                double x = center.x + Math.cos(angle + jitter) * radius;
                double z = center.z + Math.sin(angle + jitter) * radius;
                double floor = groundNear(level, new Vec3(x, center.y, z));
                // Length follows c from lengthMin to lengthMax, then is scaled by 0.88–1.12.
                float length = (float) (lengthMin + (lengthMax - lengthMin) * c) * (0.88f + level.random.nextFloat() * 0.24f);
                // Same outward yaw conversion as in eruptRing, using the jittered angle so each
                // spike faces along its own offset.
                float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(angle + jitter), Math.sin(angle + jitter)));
                float lean = 16f + (float) c * 30f;
                float spin = level.random.nextFloat() * 360f;
                float skew = (level.random.nextFloat() - 0.5f) * 10f;
                // Outer spikes rise longer: (int)(c·3) adds 0 at the inner end and 3 at the
                // outermost spike.
                SpikeEntity spike = new SpikeEntity(level, x, floor, z, length, spin, yaw, lean, skew, rise + (int) (c * 3), hold, sink);
                spike.setBlockId(block);
                spike.setSlender(slender);
                level.addFreshEntity(spike);
            }
        }
    }

    /** A single spike placed exactly at the given point. */
    public static void floatingShard(ServerLevel level, Vec3 at, String block, float length, float lean, int rise, int hold, int sink) {
        // No groundNear call here: the y of at is used unchanged, so the shard can hang in the
        // air.
        SpikeEntity spike = new SpikeEntity(level, at.x, at.y, at.z, length, 24f, 0, lean, 20f, rise, hold, sink);
        spike.setBlockId(block);
        level.addFreshEntity(spike);
    }

    /** A ring of sonic booms at ground level. */
    public static void sonicRing(ServerLevel level, Vec3 center, double radius, int spokes) {
        for (int i = 0; i < spokes; i++) {
            double theta = i / (double) spokes * Math.PI * 2;
            double x = center.x + Math.cos(theta) * radius;
            double z = center.z + Math.sin(theta) * radius;
            double floor = groundNear(level, new Vec3(x, center.y, z));
            // Lifted 1.1 above the snapped floor. Passes count 1 with zero offsets and zero speed.
            VfxDensity.send(level, ParticleTypes.SONIC_BOOM, x, floor + 1.1, z, 1, 0, 0, 0, 0);
        }
    }

    /** Sonic booms thrown outward along radial arms at ground level. */
    public static void sonicJets(ServerLevel level, Vec3 center, int arms, double fromRadius, double toRadius) {
        double base = level.random.nextDouble() * Math.PI * 2;
        for (int i = 0; i < arms; i++) {
            double theta = base + (i / (double) arms) * Math.PI * 2;
            // Booms are placed every 2 blocks from fromRadius while still within toRadius. From 2
            // to 7 gives r = 2, 4, 6. If fromRadius exceeds toRadius, nothing is sent.
            for (double r = fromRadius; r <= toRadius; r += 2.0) {
                double x = center.x + Math.cos(theta) * r;
                double z = center.z + Math.sin(theta) * r;
                double floor = groundNear(level, new Vec3(x, center.y, z));
                VfxDensity.send(level, ParticleTypes.SONIC_BOOM, x, floor + 1.1, z, 1, 0, 0, 0, 0);
            }
        }
    }

    /** Pushes everything in the area upward, weaker toward the edge. */
    public static void launch(ServerLevel level, LivingEntity caster, Vec3 center, double radius, double up) {
        for (LivingEntity target : targets(level, caster, center, radius)) {
            // Strength is full at the center and falls linearly to half at the radius.
            double falloff = 1.0 - Math.min(1.0, target.position().distanceTo(center) / radius) * 0.5;
            target.setDeltaMovement(target.getDeltaMovement().add(0, up * falloff, 0));
            // Setting hurtMarked makes the server push the changed motion to the client.
            target.hurtMarked = true;
        }
    }

    /** A visual-only lightning bolt on the ground at the strike point. */
    public static void bolt(ServerLevel level, Vec3 at) {
        LightningBolt strike = EntityType.LIGHTNING_BOLT.create(level);
        // create can return null, in which case nothing is spawned.
        if (strike == null) return;
        strike.moveTo(at.x, groundNear(level, at), at.z);
        strike.setVisualOnly(true);
        level.addFreshEntity(strike);
    }

    /** The y of the first solid surface scanning down from two blocks above the point, or the point's own y if none is found. */
    public static double groundNear(ServerLevel level, Vec3 at) {
        // Starts two blocks above the point, so the floor is found even if the point is slightly
        // inside the ground.
        BlockPos top = BlockPos.containing(at.x, at.y + 2, at.z);
        // Checks at most 8 blocks, from 1 to 8 below the starting block. For y 64.3 that is blocks
        // 65 down to 58.
        for (int i = 0; i < 8; i++) {
            BlockPos below = top.below();
            // Any block with a non-empty collision shape counts as floor. The result is the top of
            // that block's cell (its y + 1), even for partial shapes such as slabs.
            if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()) return below.getY() + 1.0;
            top = below;
        }
        return at.y;
    }

    /**
     * Creates, but does not spawn, an effect entity at the point with y replaced by the floor
     * height. Callers chain their settings and then spawn().
     */
    private static VfxEntity onGround(ServerLevel level, Vec3 at, VfxStyle style) {
        return VfxEntity.of(level, new Vec3(at.x, groundNear(level, at), at.z), style);
    }

    /**
     * Ground-level shockwave ring. The two radii are handed to radius() as a pair, and thickness
     * goes to extent.
     */
    public static VfxEntity shockRing(ServerLevel level, Vec3 at, double smallRadius, double bigRadius, int color, float thickness, int lifetime) {
        return onGround(level, at, VfxStyle.SHOCKWAVE).color(color).radius((float) smallRadius, (float) bigRadius).extent(thickness).lifetime(lifetime).spawn();
    }

    /** A rough-edged shock ring. */
    public static VfxEntity roughRing(ServerLevel level, Vec3 at, double smallRadius, double bigRadius, int color, float thickness, int lifetime) {
        return onGround(level, at, VfxStyle.SHOCKWAVE_ROUGH).color(color).radius((float) smallRadius, (float) bigRadius).extent(thickness).lifetime(lifetime).spawn();
    }

    /**
     * Sphere shell at the exact point, not snapped to the ground.
     */
    public static VfxEntity shell(ServerLevel level, Vec3 at, double smallRadius, double bigRadius, int color, float thickness, int lifetime) {
        return VfxEntity.of(level, at, VfxStyle.SPHERE).color(color).radius((float) smallRadius, (float) bigRadius).extent(thickness).lifetime(lifetime).spawn();
    }

    public static VfxEntity dome(ServerLevel level, Vec3 at, double smallRadius, double bigRadius, int color, float thickness, int lifetime) {
        return onGround(level, at, VfxStyle.DOME).color(color).radius((float) smallRadius, (float) bigRadius).extent(thickness).lifetime(lifetime).spawn();
    }

    /**
     * The inner radius passed to radius() is fixed at 35% of the outer. The flag picks between the
     * two rune-circle styles.
     */
    public static VfxEntity runes(ServerLevel level, Vec3 at, double radius, int color, float spin, int lifetime, boolean alternate) {
        return onGround(level, at, alternate ? VfxStyle.RUNE_CIRCLE_ALT : VfxStyle.RUNE_CIRCLE).color(color).radius((float) radius * 0.35f, (float) radius).spin(spin).lifetime(lifetime).spawn();
    }

    public static VfxEntity orderSigil(ServerLevel level, Vec3 at, double radius, int color, float spin, int lifetime) {
        return onGround(level, at, VfxStyle.SIGIL_ORDER).color(color).radius((float) radius * 0.35f, (float) radius).spin(spin).lifetime(lifetime).spawn();
    }

    /**
     * Built at the exact center, not snapped to the ground, with extent 0 and a fixed spin of
     * 0.05.
     */
    public static VfxEntity darkCore(ServerLevel level, Vec3 center, double growTo, double shrinkTo, int color, int lifetime) {
        return VfxEntity.of(level, center, VfxStyle.CORE_DARK).color(color).radius((float) growTo, (float) shrinkTo).extent(0).spin(0.05f).lifetime(lifetime).spawn();
    }

    /** Spawns nothing and returns null. */
    public static VfxEntity cracks(ServerLevel level, Vec3 at, double radius, int color, int lifetime, boolean alternate) {
        return null;
    }

    public static VfxEntity vortex(ServerLevel level, Vec3 at, double radius, int color, float spin, int lifetime) {
        return onGround(level, at, VfxStyle.VORTEX).color(color).radius((float) radius).spin(spin).lifetime(lifetime).spawn();
    }

    public static VfxEntity pillar(ServerLevel level, Vec3 at, double radius, double height, int color, int lifetime) {
        return onGround(level, at, VfxStyle.PILLAR).color(color).radius((float) radius).extent((float) height).lifetime(lifetime).spawn();
    }

    public static VfxEntity rays(ServerLevel level, Vec3 at, double inner, double outer, int color, float spin, int lifetime) {
        return onGround(level, at, VfxStyle.RAYS).color(color).radius((float) inner).extent((float) outer).spin(spin).lifetime(lifetime).spawn();
    }

    /**
     * The radii passed are 0.4× and 1× bigRadius, with a fixed spin of 0.04 and FLASH_FRAMES
     * frames.
     */
    public static VfxEntity flash(ServerLevel level, Vec3 at, double bigRadius, double unused, int color, int lifetime) {
        return VfxEntity.of(level, at, VfxStyle.FLASH).color(color).radius((float) bigRadius * 0.4f, (float) bigRadius).extent(0).spin(0.04f).frames(FLASH_FRAMES).lifetime(lifetime).spawn();
    }

    public static VfxEntity core(ServerLevel level, Vec3 at, double growTo, double shrinkTo, int color, int lifetime) {
        return VfxEntity.of(level, at, VfxStyle.CORE).color(color).radius((float) growTo, (float) shrinkTo).extent(0).lifetime(lifetime).spawn();
    }

    public static VfxEntity frost(ServerLevel level, Vec3 at, double radius, int color, int lifetime) {
        // The inner radius passed is 30% of the outer, with a slow fixed spin of 0.004.
        return onGround(level, at, VfxStyle.FROST).color(color).radius((float) radius * 0.3f, (float) radius).spin(0.004f).lifetime(lifetime).spawn();
    }

    public static VfxEntity arc(ServerLevel level, Vec3 at, double length, double width, float yaw, int color, int lifetime) {
        return VfxEntity.of(level, at, VfxStyle.ARC).color(color).radius((float) width).extent((float) length).yaw(yaw).lifetime(lifetime).spawn();
    }

    public static VfxEntity shaft(ServerLevel level, Vec3 at, double width, double height, int color, int lifetime) {
        return onGround(level, at, VfxStyle.SHAFT).color(color).radius((float) width).extent((float) height).lifetime(lifetime).spawn();
    }

    public static VfxEntity slash(ServerLevel level, Vec3 at, double radius, float sweep, float facing, float pitch, int color, int lifetime) {
        // The inner radius passed is 75% of the outer. sweep goes to extent, facing to yaw and
        // pitch to roll.
        return VfxEntity.of(level, at, VfxStyle.SLASH).color(color).radius((float) radius * 0.75f, (float) radius).extent(sweep).yaw(facing).roll(pitch).frames(SLASH_FRAMES).lifetime(lifetime).spawn();
    }

    /** Particles drawn inward toward a point, reaching it after about the given number of ticks. */
    public static void consume(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, int count, int ticks) {
        for (int i = 0; i < count; i++) {
            // Start points lie on a shell at 0.7–1.0 of the radius in a random direction.
            Vec3 from = center.add(randomDirection(level).scale(radius * (0.7 + level.random.nextDouble() * 0.3)));
            // The per-tick velocity is the vector to the center divided by ticks, so a particle
            // moving straight at that speed arrives in ticks ticks. The max keeps ticks of 0 or
            // less from dividing by zero. For example, a start 3.5 blocks away with ticks 10 gives
            // 0.35 per tick.
            Vec3 flight = center.subtract(from).scale(1.0 / Math.max(1, ticks));
            VfxDensity.send(level, particle, from.x, from.y, from.z, 0, flight.x, flight.y, flight.z, 1.0);
        }
    }

    /** A halo ring around a point, turned by the given yaw. */
    public static VfxEntity halo(ServerLevel level, Vec3 at, double radius, double thickness, float yaw, int color, float extent, int lifetime) {
        return VfxEntity.of(level, at, VfxStyle.HALO).color(color).radius((float) radius, (float) thickness).extent(extent).yaw(yaw).lifetime(lifetime).spawn();
    }

    /** A standing crescent surge flying along a heading. */
    public static SurgeEntity wave(ServerLevel level, Vec3 at, float yaw, SurgePalette palette) {
        // Fixed look: roll 1.15, radii 1.1 to 2.9, span 1.35 and a 34-tick lifetime, set vertical.
        return SurgeEntity.of(level, at, SurgeShape.CRESCENT, palette).heading(yaw, 0, 1.15f).radius(1.1f, 2.9f).span(1.35f).lifetime(34).vertical();
    }

    /** Any surge shape, oriented by heading and pitch. */
    public static SurgeEntity surge(ServerLevel level, Vec3 at, SurgeShape shape, SurgePalette palette, float yaw, float pitch, float roll) {
        return SurgeEntity.of(level, at, shape, palette).heading(yaw, pitch, roll);
    }

    /** A beam owned by the given entity, aimed by heading plus the current pitch offset. */
    public static BeamEntity beam(ServerLevel level, LivingEntity owner, Vec3 at, BeamStyle style, SurgePalette palette, float yaw, float pitch) {
        // The given pitch is offset by ArtOrigin.currentPitch() before heading() is applied.
        return BeamEntity.of(level, at, style, palette).heading(yaw, pitch + ArtOrigin.currentPitch()).owner(owner).muzzleAt(owner, at);
    }

    /** The blade point of the wielder, used as an emission origin. */
    public static Vec3 muzzle(LivingEntity wielder) {
        return ArtOrigin.blade(wielder);
    }

    /** Layered bang; flash, pressure ring, core blast, hollow shell, sparks. */
    public static void blast(ServerLevel level, LivingEntity caster, Vec3 center, double radius, int glow, int spark, float damage) {
        // Layers go from brightest and fastest to slowest. With radius 2: the flash reaches 2.4,
        // the core goes from 0.6 to 3.0, the ring from 0.4 to 3.8, the shell from 0.2 to 2.3, and
        // damage reaches 3.0.
        flash(level, center, radius * 1.2, 0, glow, 7);
        core(level, center, radius * 0.3, radius * 1.5, glow, 9);
        shockRing(level, center, radius * 0.2, radius * 1.9, spark, (float) radius * 0.5f, 13);
        shell(level, center, radius * 0.1, radius * 1.15, glow, 1.0f, 10);
        sphere(level, center, radius * 0.7, ParticleTypes.END_ROD, 26, 0.24);
        // Damage is optional: zero or a negative value gives a purely visual burst. The hit radius
        // is 1.5× the nominal radius.
        if (damage > 0) hit(level, caster, center, radius * 1.5, damage);
    }

    /** Dense snapping tick; tight flash, inner rings, shell, crackle. */
    public static void snap(ServerLevel level, LivingEntity caster, Vec3 center, double radius, int glow, int spark, float damage) {
        // Same layers as blast, but tighter and with shorter lifetimes (6–7 ticks), with the shell
        // drawn before the ring.
        flash(level, center, radius * 1.3, 0, glow, 6);
        core(level, center, radius * 0.5, radius * 1.4, glow, 6);
        shell(level, center, radius * 0.6, radius * 1.2, glow, 1.0f, 6);
        shockRing(level, center, radius * 0.7, radius * 1.7, spark, (float) radius * 0.6f, 7);
        sphere(level, center, radius * 0.7, ParticleTypes.END_ROD, 22, 0.3);
        if (damage > 0) hit(level, caster, center, radius * 1.5, damage);
    }

    public static List<LivingEntity> targets(ServerLevel level, LivingEntity caster, Vec3 center, double radius) {
        // The broad-phase box reaches 3 blocks below the center but only radius above and to the
        // sides. The exact test below then trims it to a sphere.
        AABB box = new AABB(center.x - radius, center.y - 3, center.z - radius, center.x + radius, center.y + radius, center.z + radius);
        double radiusSq = radius * radius;
        // Keeps living entities other than the caster that are not allied to it and whose feet
        // position lies within the radius. With radius 2, an entity whose feet are 2.5 below the
        // center is inside the box but is still dropped.
        return level.getEntitiesOfClass(LivingEntity.class, box, candidate -> candidate != caster && candidate.isAlive()
                && !candidate.isAlliedTo(caster) && candidate.position().distanceToSqr(center) <= radiusSq);
    }

    public static DamageSource damage(LivingEntity caster) {
        // Indirect magic damage with the caster as both the direct and the causing entity.
        return caster.damageSources().indirectMagic(caster, caster);
    }

    /** Shoves everything in the area outward and up, weaker toward the edge. */
    public static void knockOut(ServerLevel level, LivingEntity caster, Vec3 center, double radius, double horizontal, double up) {
        for (LivingEntity target : targets(level, caster, center, radius)) {
            Vec3 from = target.position().subtract(center);
            Vec3 flat = new Vec3(from.x, 0, from.z);
            // A target standing almost exactly over the center gets a random horizontal direction,
            // since normalizing a near-zero vector would give no usable heading.
            if (flat.lengthSqr() < 1.0E-4) flat = new Vec3(level.random.nextDouble() - 0.5, 0, level.random.nextDouble() - 0.5);
            // Falloff uses the full 3D distance: full strength at the center, down to 0.4 at the
            // radius.
            double falloff = 1.0 - Math.min(1.0, from.length() / radius) * 0.6;
            Vec3 push = flat.normalize().scale(horizontal * falloff);
            target.setDeltaMovement(target.getDeltaMovement().add(push.x, up * falloff, push.z));
            target.hurtMarked = true;
        }
    }

    /** Pulls the area toward its center, with the vertical part of the pull damped. */
    public static void pullIn(ServerLevel level, LivingEntity caster, Vec3 center, double radius, double pull) {
        for (LivingEntity target : targets(level, caster, center, radius)) {
            Vec3 toward = center.subtract(target.position());
            // Targets within half a block of the center are left alone, which avoids jitter around
            // the point.
            if (toward.lengthSqr() < 0.25) continue;
            // This grows with distance, so the strength runs from 0.4× at the
            // center to 1× at the edge. A target 4 blocks out of 8 with pull 1 gets 0.7.
            double distanceFraction = Math.min(1.0, toward.length() / radius);
            Vec3 force = toward.normalize().scale(pull * (0.4 + distanceFraction * 0.6));
            // Only 35% of the vertical component is applied, so the pull is mostly horizontal.
            target.setDeltaMovement(target.getDeltaMovement().add(force.x, force.y * 0.35, force.z));
            target.hurtMarked = true;
        }
    }

    /** Damages everything in the area. */
    public static void hit(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float value) {
        // A predicate that is always false, so no target is skipped.
        hitExcept(level, caster, center, radius, value, target -> false);
    }

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private Bursts() {
    }

    /** Damages everything in the area except targets matching the predicate. */
    public static void hitExcept(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float value,
            Predicate<LivingEntity> skip) {
        // Goes through the magic health conversion.
        hitFiltered(level, caster, center, radius, value, skip, true);
    }

    private static void hitFiltered(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float value,
            Predicate<LivingEntity> skip, boolean magic) {
        // NaN, infinite, zero and negative amounts do nothing, not even the target search.
        if (!Float.isFinite(value) || value <= 0) return;
        // One damage source is shared by all targets of this call.
        DamageSource source = damage(caster);
        for (LivingEntity target : targets(level, caster, center, radius)) {
            if (skip.test(target)) continue;
            // Clearing the invulnerability timer lets this hit land even if the target was hurt a
            // moment ago, for example by the previous pulse of the same effect.
            target.invulnerableTime = 0;
            // Motion is saved before hurt so that any knockback hurt applies can be undone.
            Vec3 velocity = target.getDeltaMovement();
            try {
                // The on-hit effect only runs if hurt reports that damage was actually applied.
                // SkillHealth.health converts the amount according to the magic flag.
                if (target.hurt(source, SkillHealth.health(value, magic))) {
                    VfxPoise.effectHit(target, caster, value, null, center);
                }
            } finally {
                // Runs in finally, so the saved motion is restored and sent to the client even if
                // hurt or the hit effect throws.
                target.setDeltaMovement(velocity);
                target.hurtMarked = true;
            }
        }
    }

    /** Damages everything in the area, restoring each target's motion afterwards. */
    public static void hitStill(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float value) {
        // Same guard as hitFiltered: non-finite or non-positive amounts do nothing.
        if (!Float.isFinite(value) || value <= 0) return;
        DamageSource source = damage(caster);
        for (LivingEntity target : targets(level, caster, center, radius)) {
            target.invulnerableTime = 0;
            Vec3 velocity = target.getDeltaMovement();
            try {
                // Uses the single-argument SkillHealth.health and takes no skip predicate.
                // Otherwise the steps match hitFiltered.
                if (target.hurt(source, SkillHealth.health(value))) {
                    VfxPoise.effectHit(target, caster, value, null, center);
                }
            } finally {
                // Restores the motion saved before the hit, even if hurt throws, and marks it for
                // sending to the client.
                target.setDeltaMovement(velocity);
                target.hurtMarked = true;
            }
        }
    }

    /** Like hitExcept, but with the non-magic health conversion. */
    public static void hitWeaponExcept(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float value,
            Predicate<LivingEntity> skip) {
        // Passes magic as false, so SkillHealth.health gets the non-magic flag. Targeting, the
        // skip test and motion restoring are shared with hitExcept.
        hitFiltered(level, caster, center, radius, value, skip, false);
    }
}
