/*
 * Spawns a one-shot damaging burst at a point on the caster's blade when the Destined Death clip
 * reaches its source event. emit checks the call, samples the weapon path and stores a Burst in a
 * static map keyed by level, caster, animation generation and preview flag. It then spawns the
 * visual and sound and hands the Burst to EffectTicker, where it ticks through three stages of
 * sphere hits that grow within each stage.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.vfx.ReviewedDeathSounds;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;

import java.util.HashMap;
import java.util.HashSet;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DestinedDeathAftermath {
    public static final String CLIP = "biped_weapon_skill_destined_death_attack1";
    public static final int SOURCE_EVENT = 40, STAGE_TICKS = 4, STAGES = 3;
    public static final double ATTACHMENT_FRACTION = 0.3980491782712332, RADIUS = 4, INITIAL_RADIUS = .1;
    /**
     * RELEASED holds one Burst per key; after clear(), each live Burst finds its entry gone on its
     * next tick and stops.
     */
    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "destined_death"));
    private static final Map<Key, Burst> RELEASED = new HashMap<>();

    private DestinedDeathAftermath() {
    }

    private record Key(ServerLevel level, UUID caster, long generation, boolean preview) {}

    /**
     * A wrong clip or event, or a missing, dead or elsewhere-located caster, returns false, while NaN,
     * infinite or negative damage throws. A key already in the map means this generation has already
     * released a burst, so repeated events are ignored.
     */
    public static boolean emit(ServerLevel level, LivingEntity caster, String clipId, int sourceEvent, float damage, boolean preview) {
        if (!CLIP.equals(clipId) || sourceEvent != SOURCE_EVENT || level == null || caster == null || caster.level() != level || !caster.isAlive()) return false;
        if (!Float.isFinite(damage) || damage < 0) throw new IllegalArgumentException("Invalid Death damage");
        Key key = new Key(level, caster.getUUID(), AnimationRelease.generation(caster), preview);
        if (RELEASED.containsKey(key)) return false;
        // Throws if the clip has no dispatchable effect for SOURCE_EVENT.
        var clip = RosterAnimations.timeline().clip(CLIP);
        var event = clip.effects().stream().filter(e -> e.sourceEvent() == SOURCE_EVENT && e.dispatchable(clip.duration())).findFirst().orElseThrow();
        // Preview bursts keep zero damage, so they tick and show but never hurt anything.
        WeaponPathSample.Segment blade = WeaponPathSample.sample(caster, RosterAnimations.byName(CLIP).get(), (float) event.start());
        Vec3 at = blade.grip().lerp(blade.tip(), ATTACHMENT_FRACTION);
        Burst burst = new Burst(key, caster, at, preview ? 0 : damage);
        RELEASED.put(key, burst);
        VfxEntity.of(level, at.add(0, 1, 0), VfxStyle.DESTINED_DEATH_AFTERMATH).radius(1).extent(SlashAftermath.arcCount(SlashAftermath.Kind.DESTINED_DEATH)).frames(1).yaw(WeaponDirection.bodyYaw(caster)).roll(0).spin(0).lifetime(SlashAftermath.lifetime(SlashAftermath.Kind.DESTINED_DEATH)).intensity(1).spawn();
        ReviewedDeathSounds.impact(level, at);
        EffectTicker.add(burst);
        return true;
    }

    public static void clear() {
        RELEASED.clear();
    }

    // Grows from INITIAL_RADIUS to RADIUS over the first 0.06 s of a stage.
    public static double radiusAt(double seconds) {
        return INITIAL_RADIUS + (RADIUS - INITIAL_RADIUS) * Math.max(0, Math.min(1, seconds / .06));
    }

    public static int stageAtTick(int tick) {
        return tick < 0 || tick >= STAGES * STAGE_TICKS ? -1 : tick / STAGE_TICKS;
    }

    /**
     * Ticks 0 to 11 map to stages 0, 1 and 2, and clearing the hit set at each stage start lets an
     * entity be hit once per stage. The radius treats the in-stage tick plus one as twentieths of a
     * second: 0.1 + 3.9 × 0.05/0.06 = 3.35 on a stage's first tick, clamped to 4 afterwards. The burst
     * lives at least 25 ticks, then ends when its release is cancelled or at tick 1200.
     */
    private static final class Burst implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final Vec3 at;
        final float damage;
        final long bornAt;
        final AnimationRelease.Token release;
        final EffectCombatProfile[] profiles = {EffectCombatProfile.named("destined_death_initial"), EffectCombatProfile.named("destined_death_middle"), EffectCombatProfile.named("destined_death_final")};
        final Set<UUID> hit = new HashSet<>();
        int age, lastSound;

        Burst(Key key, LivingEntity caster, Vec3 at, float damage) {
            this.key = key;
            this.caster = caster;
            this.at = at;
            this.damage = damage;
            this.release = AnimationRelease.capture(caster);
            this.bornAt = key.level.getGameTime();
        }

        public boolean tick() {
            if (caster.level() != key.level || RELEASED.get(key) != this) {
                RELEASED.remove(key, this);
                return true;
            }
            int stage = stageAtTick(age);
            if (stage >= 0) {
                if (age % STAGE_TICKS == 0) hit.clear();
                if (damage > 0) hit(profiles[stage], radiusAt((age % STAGE_TICKS + 1) / 20D));
            }
            if (++age > 24 && (release.cancelled() || age > 1200)) {
                RELEASED.remove(key, this);
                return true;
            }
            return false;
        }

        /**
         * The box is only a broad filter; the exact test measures to the nearest point of each entity's
         * box. Set membership, the profile hit and six death buildup follow only a successful hurt, so a
         * refused hit can land on a later tick of the same stage.
         */
        private boolean canHit(LivingEntity entity) {
            return entity != caster && entity.isAlive() && !entity.isSpectator() && !hit.contains(entity.getUUID()) && !entity.isAlliedTo(caster) && !caster.isAlliedTo(entity)
                    && (!(caster instanceof Player player) || !(entity instanceof Player targetPlayer) || player.canHarmPlayer(targetPlayer));
        }

        private void hit(EffectCombatProfile profile, double radius) {
            AABB box = new AABB(at, at).inflate(radius);
            for (LivingEntity entity : key.level.getEntitiesOfClass(LivingEntity.class, box, this::canHit)) {
                if (closest(at, entity.getBoundingBox()).distanceToSqr(at) > radius * radius) continue;
                DamageSource source = new DamageSource(key.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE), null, caster);
                profile.run(() -> {
                    if (entity.hurt(source, SkillHealth.health(damage))) {
                        hit.add(entity.getUUID());
                        profile.hit(entity, caster, at);
                        DeathBuildupLink.add(entity, caster, 6);
                    }
                });
            }
        }
    }

    /**
     * Clamps each axis into the box, so a point inside returns itself at distance zero.
     */
    private static Vec3 closest(Vec3 p, AABB b) {
        return new Vec3(Math.max(b.minX, Math.min(p.x, b.maxX)), Math.max(b.minY, Math.min(p.y, b.maxY)), Math.max(b.minZ, Math.min(p.z, b.maxZ)));
    }
}
