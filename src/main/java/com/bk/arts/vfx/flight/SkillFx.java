/*
 * Server-side building blocks of the elemental skills: standard specs per school, flying arcs,
 * lances and shots (surge entities that cut what they cross), pulsing fields and storms run on the
 * effect ticker, rings of ground slabs, shards and surges, and the school's sounds at a point.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.EffectTicker;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class SkillFx {
    private SkillFx() {}

    private static final Vec3 UP = new Vec3(0, 1, 0);
    /** Flight speed of thrown arcs, in blocks per tick. */
    private static final float ARC_SPEED = 1.2f;

    /** The standard spec of a school: ribbon length and width grow with the tier. */
    public static FlightSpec spec(School school, FlightSpec.Tier tier, float L, int burst, int rays) {
        int t = tier.ordinal();
        return FlightSpec.of(school, tier, L, 0.12f + 0.04f * t, 6 + 4 * t, 1f, burst, rays);
    }

    /** The lance: a streaked marble with a lance body. */
    public static FlightSpec spear(School school) {
        return shaped(school, FlightSpec.Tier.MID, 0.9f, FlightSpec.Figure.LANCE, true);
    }

    /** Sfx.family of the school's key, except that frenzy sounds as fire and velvet as glint. */
    public static Sfx.Family family(School school) {
        return switch (school) {
            case FRENZY -> Sfx.Family.FIRE;
            case VELVET -> Sfx.Family.GLINT;
            default -> Sfx.family(school.key());
        };
    }

    /** The held weapon thrown as the arc's body, in the school named by its key. */
    public static void weaponArcFor(ServerLevel level, LivingEntity caster, String schoolKey, Vec3 from, Vec3 dir, float reach, float power) {
        arc(level, caster, School.byKey(schoolKey), from, dir, reach, power)
                .thrownWeapon(caster.getMainHandItem(), new CompoundTag()).spawn();
    }

    public static void arcFor(ServerLevel level, LivingEntity caster, School school, Vec3 from, Vec3 dir, float reach, float power) {
        arc(level, caster, school, from, dir, reach, power).spawn();
    }

    /** A crescent flying reach blocks, cutting every target its edge crosses for power. */
    private static SurgeEntity arc(ServerLevel level, LivingEntity caster, School school, Vec3 from, Vec3 dir, float reach, float power) {
        float r = 1.0f + reach * 0.12f;
        return SurgeEntity.of(level, from, SurgeShape.CRESCENT, SurgePalette.ARCANE)
                .flight(shaped(school, FlightSpec.Tier.LARGE, r, FlightSpec.Figure.CRESCENT, false))
                .radius(r * 0.8f, r).span(0.9f).heading(dir, ARC_SPEED)
                .lifetime(Math.max(3, (int) Math.ceil(reach / ARC_SPEED))).hits(caster, power);
    }

    /**
     * A lance flying range blocks at speed; pierce lets it cut through targets. Where it ends it
     * bursts over radius for half the power.
     */
    public static void spearFor(ServerLevel level, LivingEntity caster, School school, Vec3 from, Vec3 dir, float speed,
                                double range, float power, double radius, boolean pierce, float size) {
        FlightSpec spec = spear(school).withSize(size);
        SurgeEntity lance = projectile(level, caster, spec, from, dir, speed, range, power,
                at -> Bursts.hit(level, caster, at, radius, power * 0.5f));
        if (!pierce) lance.stopOnHit();
        lance.spawn();
    }

    /** A marble that stops on its first target or block, then calls onImpact with the point. */
    public static void shot(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 from, Vec3 dir, float speed,
                            double range, float power, Consumer<Vec3> onImpact) {
        projectile(level, caster, spec, from, dir, speed, range, power, onImpact).stopOnHit().spawn();
    }

    /** The same shot from a world point: no weapon frame is carried into its callbacks. */
    public static void shotAtWorldOrigin(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 start, Vec3 dir,
                                         float speed, double range, float power, Consumer<Vec3> onImpact) {
        WeaponDirection.with(null, () -> {
            shot(level, caster, spec, start, dir, speed, range, power, onImpact);
            return null;
        });
    }

    /** Sends the launch flash and builds (unspawned) the marble; where it ends: landing visual, then onImpact. */
    private static SurgeEntity projectile(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 from, Vec3 dir,
                                          float speed, double range, float power, Consumer<Vec3> onImpact) {
        FlightPacket.launch(level, spec, from, dir);
        return SurgeEntity.of(level, from, SurgeShape.NONE, SurgePalette.ARCANE).flight(spec)
                .heading(dir, speed).lifetime((int) Math.ceil(range / Math.max(0.05f, speed)))
                .hits(caster, power).onImpact(at -> {
                    FlightPacket.landing(level, spec, at, dir, true);
                    onImpact.accept(at);
                });
    }

    /**
     * A field on the ground under the caster for len ticks: pulses visual pulses of the given
     * radius spread over its length, and damage beats every `every` ticks (one beat at the start
     * when every or beats is 0), each hitting within reach for power. follow keeps it under the
     * caster as he moves.
     */
    public static void field(ServerLevel level, LivingEntity caster, FlightSpec spec, int pulses, int len, float radius,
                             float scale, int every, int beats, float power, double reach, boolean follow) {
        Vec3 start = underfoot(level, caster);
        int gap = Math.max(1, len / Math.max(1, pulses));
        int[] age = {0};
        EffectTicker.add(() -> {
            int t = age[0]++;
            if (caster.isRemoved() || t >= len) return true;
            Vec3 at = follow ? caster.position() : start;
            if (t % gap == 0 && t / gap < pulses) {
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, spec, at.add(0, 0.1, 0), UP, 0,
                        7f, 6f * scale, radius));
            }
            boolean beat = every <= 0 || beats <= 0 ? t == 0 : t % every == 0 && t / every < beats;
            if (beat) Bursts.hit(level, caster, at.add(0, 0.6, 0), reach, power);
            return t + 1 >= len;
        });
    }

    /**
     * A storm over the ground under the caster for len ticks: drawn as a storm of `density` motes
     * per beat turning with `turn`, pulling targets in every other tick (and lifting them by `lift`),
     * and hitting everything within radius every 10 ticks.
     */
    public static void storm(ServerLevel level, LivingEntity caster, FlightSpec spec, int len, float height, float radius,
                             float lift, int density, float turn, float power) {
        Vec3 centre = underfoot(level, caster);
        FlightPacket.blizzard(level, spec, centre, len, radius, height, density, Math.round(turn * 2));
        int[] age = {0};
        EffectTicker.add(() -> {
            int t = age[0]++;
            if (caster.isRemoved() || t >= len) return true;
            if (t % 2 == 0) {
                Bursts.pullIn(level, caster, centre, radius, turn * 0.1);
                if (lift > 0) Bursts.launch(level, caster, centre, radius, lift * 0.1);
            }
            if (t % 10 == 0) Bursts.hit(level, caster, centre.add(0, 1, 0), radius, power);
            return t + 1 >= len;
        });
    }

    /** count deepslate slabs of length `length` rising in a ring; they hold for `hold` ticks. */
    public static void slabRing(ServerLevel level, Vec3 center, int count, double radius, float length, int hold) {
        Bursts.eruptRing(level, center, radius, count, "minecraft:deepslate", length, 14f, 2, hold, 0.25);
    }

    /** count crescent surges running outward along the ground to radius over ticks ticks, each cutting within cutRadius. */
    public static void surgeRingAt(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 center, int count, int ticks,
                                   double radius, float scale, float power, double cutRadius) {
        FlightSpec look = spec.withSize(scale);
        for (int i = 0; i < count; i++) {
            double a = i * Math.PI * 2 / count;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            SurgeEntity.of(level, center.add(dir.scale(0.6)).add(0, 0.2, 0), SurgeShape.CRESCENT, SurgePalette.ARCANE)
                    .flight(look).radius((float) cutRadius * 0.5f, (float) cutRadius).span(0.8f).vertical().grounded()
                    .heading(dir, (float) (radius / Math.max(1, ticks))).lifetime(ticks).hits(caster, power).spawn();
        }
    }

    /** count shards of the block in a ring; slender draws them as blades. They hold for `hold` ticks. */
    public static void shardRing(ServerLevel level, Vec3 center, int count, double radius, float length, int hold,
                                 String blockId, boolean slender) {
        Bursts.spikeFan(level, center, count, 1, radius, radius, blockId, length, length, slender, 2, hold, 6);
    }

    /**
     * blades arms of perBlade shards fanning out to radius; the eruption hits everything over it
     * for the shard length as damage and tosses it up.
     */
    public static void shardRingAt(ServerLevel level, LivingEntity caster, Vec3 center, int blades, int perBlade, double radius,
                                   float length, int hold, String blockId, boolean slender) {
        Bursts.spikeFan(level, center, blades, perBlade, 0.8, radius, blockId, length * 0.6f, length, slender, 2, hold, 6);
        Bursts.hit(level, caster, center.add(0, 0.6, 0), radius, length);
        Bursts.launch(level, caster, center, radius, 0.25 * length);
    }

    /** The school's cast cue, and its landing cue when impact is set, scaled by the tier. */
    public static void sounds(ServerLevel level, FlightSpec spec, Vec3 at, boolean impact) {
        Sfx.Family family = family(spec.school());
        float scale = 0.8f + 0.2f * spec.tier().ordinal();
        Sfx.moment(level, at, family, Sfx.Moment.CAST, scale);
        if (impact) Sfx.moment(level, at, family, Sfx.Moment.LAND, scale);
    }

    /** The floor point under the caster. */
    private static Vec3 underfoot(ServerLevel level, LivingEntity caster) {
        return new Vec3(caster.getX(), Bursts.groundNear(level, caster.position()), caster.getZ());
    }

    private static FlightSpec shaped(School school, FlightSpec.Tier tier, float L, FlightSpec.Figure figure, boolean streak) {
        return new FlightSpec(school, tier, L, L * 0.8f, 0.18f, 10, 1.2f, 10, 4, 1f, 0, 0, 1f, 0, 0,
                figure, 0f, 0f, 1f, streak, false, 1f);
    }
}
