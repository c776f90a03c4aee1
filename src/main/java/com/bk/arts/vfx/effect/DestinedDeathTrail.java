/*
 * Builds the damaging trail of the Destined Death slash on the server. attach adds timed animation
 * events along each phase; each event samples the weapon at its own time and the previous one and
 * appends a quad strip to a Stroke keyed by level, caster, animation generation and phase. Strokes
 * tick through EffectTicker, letting each strip hit for ACTIVE_TICKS ticks, while the
 * pendingThreats methods expose live strips to other code.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.compat.WeaponArtCoatings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

/**
 * STROKES owns the live strokes; clear() empties it, and each stroke stops on its next tick when
 * it finds its entry gone.
 */
public final class DestinedDeathTrail {
    public static final int ACTIVE_TICKS = 4, VISUAL_TICKS = 5;
    public static final double[][] VISUAL_WINDOWS = {{0.0, 1.25}, {1.5, 2.2}};
    public static final double RADIUS = .12;
    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "destined_death"));
    private static final Map<Key, Stroke> STROKES = new HashMap<>();

    private DestinedDeathTrail() {
    }

    public static void clear() {
        STROKES.clear();
    }

    public static void attach(ActionAnimation animation, String clipId) {
        if (!DestinedDeathAftermath.CLIP.equals(clipId)) return;
        for (var phase : RosterAnimations.timeline().clip(clipId).phases()) {
            // Each phase is sampled about 60 times per second from pre-delay to contact;
            // every event covers the span since the previous sample.
            double start = phase.preDelay(), end = phase.contact();
            int samples = Math.max(1, (int) Math.ceil((end - start) * 60));
            for (int n = 0; n <= samples; n++) {
                float t = (float) (start + (end - start) * n / samples), previous = (float) (start + (end - start) * Math.max(0, n - 1) / samples);
                // For a phase from 0.5 to 0.75 s, 0.25 × 60 gives 15 samples and 16 events; the first has previous
                // equal to t, so its strip has no length. Events fire only on the server side and only for a
                // caster in a ServerLevel.
                animation.addEvents(AnimationEvent.InTimeEvent.create(t, (patch, playing, args) -> {
                    LivingEntity caster = (LivingEntity) patch.getOriginal();
                    if (caster.level() instanceof ServerLevel level) emit(level, caster, phase.sourceEvent(), previous, t);
                }, AnimationEvent.Side.SERVER));
            }
        }
    }

    /**
     * Lists every damaging strip in the level whose padded bounds meet the area, or all strips when
     * area is null, with activeTicks as the ticks the strip has left. Unlike the victim variant, it
     * does not check who can be hit.
     */
    public record Threat(UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int activeTicks, double radius) {}

    public static List<Threat> pendingThreats(ServerLevel level, AABB area) {
        List<Threat> out = new ArrayList<>();
        for (Stroke stroke : STROKES.values())
            if (stroke.key.level == level)
                for (Strip strip : stroke.strips)
                    if (strip.damage > 0 && (area == null || strip.quad.bounds(RADIUS).intersects(area)))
                        out.add(new Threat(stroke.key.caster, strip.quad.a(), strip.quad.b(), strip.quad.c(), strip.quad.d(), ACTIVE_TICKS - strip.age, RADIUS));
        return List.copyOf(out);
    }

    /**
     * Each ExactThreat stands for one tick of one strip, so activeTicksRemaining is always 1; identity
     * is the owning stroke, and obstructionEnd simply gives the body's centre.
     */
    public record ExactThreat(Object identity, UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ticksUntilHit, double radius) {
        public int activeTicksRemaining() {
            return 1;
        }

        public boolean intersects(AABB body) {
            return new CursedBloodSlice.Quad(a, b, c, d).intersects(body, radius);
        }

        public Vec3 closest(Vec3 point) {
            return new CursedBloodSlice.Quad(a, b, c, d).closest(point);
        }

        public Vec3 obstructionEnd(AABB body) {
            return body.getCenter();
        }
    }

    /**
     * An unknown or non-living victim gives an empty list, and only strokes whose caster is still in
     * the level and could still hit the victim count. A strip of age 1 yields three entries, with
     * ticksUntilHit 1, 2 and 3.
     */
    public static List<ExactThreat> pendingThreats(ServerLevel level, AABB area, UUID victim) {
        if (!(level.getEntity(victim) instanceof LivingEntity target)) return List.of();
        List<ExactThreat> out = new ArrayList<>();
        for (Stroke stroke : STROKES.values())
            if (stroke.key.level == level && stroke.caster.level() == level && stroke.canHit(target))
                for (Strip strip : stroke.strips)
                    if (!(strip.damage <= 0) && (area == null || strip.quad.bounds(RADIUS).intersects(area)))
                        for (int start = strip.age; start < ACTIVE_TICKS; start++) {
                            var q = strip.quad;
                            out.add(new ExactThreat(stroke, stroke.key.caster, q.a(), q.b(), q.c(), q.d(), start - strip.age + 1, RADIUS));
                        }
        return List.copyOf(out);
    }

    /**
     * Negative damage or a dead caster skips the event, while zero damage still adds a strip that
     * never hits. The coating is applied and the path sampled before the time check. The first event
     * of a phase creates and registers the stroke; later events not after the last accepted time are
     * dropped. Each strip spans from 18% along the blade to the tip at both sample times.
     */
    private static void emit(ServerLevel level, LivingEntity caster, int phase, float previous, float time) {
        float damage = RosterEffectBindings.destinedDeathDamage(caster);
        if (damage < 0 || !caster.isAlive()) return;
        WeaponArtCoatings.apply(caster, RosterEffectBindings.resolvedCoatingSchool(DestinedDeathAftermath.CLIP, caster, EffectStageConfig.SchoolChoice.DEATH));
        var source = RosterAnimations.byName(DestinedDeathAftermath.CLIP).get();
        var a = WeaponPathSample.sample(caster, source, previous);
        var b = WeaponPathSample.sample(caster, source, time);
        Key key = new Key(level, caster.getUUID(), AnimationRelease.generation(caster), phase);
        Stroke s = STROKES.get(key);
        if (s == null) {
            s = new Stroke(key, caster);
            STROKES.put(key, s);
            EffectTicker.add(s);
        }
        if (time <= s.lastTime) return;
        s.lastTime = time;
        var quad = new CursedBloodSlice.Quad(a.grip().lerp(a.tip(), .18), a.tip(), b.grip().lerp(b.tip(), .18), b.tip());
        s.strips.add(new Strip(quad, damage));
    }

    /**
     * Phase in the key gives each phase its own stroke and hit set. On every tick each damaging strip
     * hits and then ages, so a strip hits on four ticks before it is removed. A stroke with no strips
     * stays alive for later events until its release is cancelled.
     */
    private record Key(ServerLevel level, UUID caster, long generation, int phase) {}

    private static final class Strip {
        final CursedBloodSlice.Quad quad;
        final float damage;
        int age;

        Strip(CursedBloodSlice.Quad quad, float damage) {
            this.quad = quad;
            this.damage = damage;
        }
    }

    private static final class Stroke implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final AnimationRelease.Token release;
        final List<Strip> strips = new ArrayList<>();
        final Set<UUID> hit = new HashSet<>();
        final EffectCombatProfile profile = EffectCombatProfile.named("destined_death_initial");
        float lastTime = -1;

        Stroke(Key key, LivingEntity caster) {
            this.key = key;
            this.caster = caster;
            this.release = AnimationRelease.capture(caster);
        }

        public boolean tick() {
            if (caster.level() != key.level || STROKES.get(key) != this) {
                STROKES.remove(key, this);
                return true;
            }
            strips.removeIf(strip -> {
                if (strip.damage > 0) hit(strip);
                return ++strip.age >= ACTIVE_TICKS;
            });
            if (strips.isEmpty() && release.cancelled()) {
                STROKES.remove(key, this);
                return true;
            }
            return false;
        }

        /**
         * A hit needs the padded quad to touch the entity's box and a line free of block colliders, with
         * fluids ignored, from the nearest quad point to the box centre. The hit set is never cleared, so
         * an entity takes at most one successful hit per stroke.
         */
        boolean canHit(LivingEntity entity) {
            return entity != caster && entity.isAlive() && !entity.isSpectator() && !hit.contains(entity.getUUID()) && !entity.isAlliedTo(caster) && !caster.isAlliedTo(entity)
                    && (!(caster instanceof Player player) || !(entity instanceof Player targetPlayer) || player.canHarmPlayer(targetPlayer));
        }

        void hit(Strip strip) {
            for (LivingEntity entity : key.level.getEntitiesOfClass(LivingEntity.class, strip.quad.bounds(RADIUS), this::canHit)) {
                if (!strip.quad.intersects(entity.getBoundingBox(), RADIUS)) continue;
                Vec3 vec = strip.quad.closest(entity.getBoundingBox().getCenter());
                if (key.level.clip(new ClipContext(vec, entity.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
                DamageSource source = new DamageSource(key.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE), null, caster);
                profile.run(() -> {
                    if (entity.hurt(source, SkillHealth.health(strip.damage))) {
                        hit.add(entity.getUUID());
                        profile.hit(entity, caster, vec);
                        DeathBuildupLink.add(entity, caster, 6);
                    }
                });
            }
        }
    }
}
