/*
 * Runs a three-stage weapon skill: the first clip plants a glowing seed in front of the attacker,
 * and a later clip either sends a hopping carrier forward or detonates the seed. Seeds are kept in
 * a static map keyed by level, owner and preview flag, and each seed is also ticked as a
 * TickingEffect. A seed stays live only while its map entry still points to it, so removing that
 * entry is how a later stage takes over. The carrier (Path) reuses the seed's position, school and
 * visuals, leaves damaging pillars where it lands, and finishes once it stops and its pillars
 * expire.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class IgnitionArt {

    /**
     * One seed per owner per level per preview flag; cast adds entries, and both cast and
     * Seed.tick remove them, always with remove(key, value) so a newer seed is never dropped by
     * mistake.
     */
    private static final Map<Key, Seed> SEEDS = new HashMap<>();

    private IgnitionArt() {}

    public static void clear() {
        SEEDS.clear();
    }

    /**
     * Picks the school in priority order: an active wake on a somber main-hand item, then a school
     * string stored on the entity, then two fixed blade ids that force DEATH, then the attacker's
     * element, and last the configured choice.
     */
    public static School school(LivingEntity attacker, EffectStageConfig.SchoolChoice selected) {
        String wake = ArmamentsProperty.currentWakeOf(
                attacker.getMainHandItem(), attacker.level().getGameTime());
        if (wake != null && ArmamentsProperty.isSomber(attacker.getMainHandItem())) {
            return ArmamentsProperty.schoolOfWake(wake);
        }
        String stored = attacker.getPersistentData().getString("bk_ignition_school");
        // An unknown stored name throws IllegalArgumentException, which is swallowed so the lookup
        // falls through to the later rules.
        if (!stored.isBlank()) {
            try {
                return school(EffectStageConfig.SchoolChoice.valueOf(stored));
            } catch (IllegalArgumentException ignored) {
            }
        }
        String weapon = BuiltInRegistries.ITEM
                .getKey(attacker.getMainHandItem().getItem()).toString();
        if (weapon.equals("er_animations:malikeths_black_blade")
                || weapon.equals("er_animations:black_knife")) {
            return School.DEATH;
        }
        Element element = Element.of(attacker);
        return element == Element.NONE ? school(selected) : element.school();
    }

    private static School school(EffectStageConfig.SchoolChoice selected) {
        return switch (selected) {
            // NONE is not a school of its own and plays as FROST.
            case FROST, NONE -> School.FROST;
            case FIRE -> School.FIRE;
            case HOLY -> School.HOLY;
            case LIGHTNING -> School.LIGHTNING;
            case GRAVITY -> School.GRAVITY;
            case GLINTSTONE -> School.GLINT;
            case DARK -> School.DARK;
            case BLOOD -> School.BLOOD;
            case POISON -> School.POISON;
            case WIND -> School.WIND;
            case DEATH -> School.DEATH;
            case FRENZY -> School.FRENZY;
            case VELVET -> School.VELVET;
            case ROT -> School.ROT;
        };
    }

    public static boolean cast(ServerLevel level, LivingEntity attacker, String animation,
                               int sourceEvent, EffectStageConfig.Choice choice, float amount,
                               boolean preview) {
        // Ignores every clip outside the ignition set and dead attackers, returning false so the
        // caller knows nothing was cast.
        if (!animation.startsWith("biped_weapon_skill_ghostflame_ignition_")
                || !attacker.isAlive()) {
            return false;
        }
        School school = school(attacker, choice.school());
        // Preview skips the wake, blade and element rules and uses only the stored string or the
        // configured choice, with a bad stored name falling back to the choice.
        if (preview) {
            String forced = attacker.getPersistentData().getString("bk_ignition_school");
            try {
                school = school(forced.isBlank()
                        ? choice.school() : EffectStageConfig.SchoolChoice.valueOf(forced));
            } catch (IllegalArgumentException ex) {
                school = school(choice.school());
            }
        }
        if (school == null) {
            return false;
        }
        Key key = new Key(level, attacker.getUUID(), preview);
        // The first clip creates the seed; any other ignition clip consumes it.
        if (animation.endsWith("attack1")) {
            Seed active = SEEDS.get(key);
            long generation = AnimationRelease.generation(attacker);
            // AnimationRelease.generation changes between releases, so a second attack1 event
            // within the same release is rejected instead of planting a duplicate seed.
            if (active != null && active.generation == generation) {
                return false;
            }
            Vec3 bladeTip = ElementalArts.origin(attacker);
            if (!preview) {
                // Finds the timeline effect bound to this source event and samples the blade tip
                // at its start time; orElseThrow throws if the clip has no such effect.
                RosterTimeline.Effect projection = RosterAnimations.timeline().clip(animation).effects().stream()
                        .filter(effect -> effect.sourceEvent() == sourceEvent)
                        .findFirst().orElseThrow();
                bladeTip = WeaponPathSample.sample(attacker,
                        RosterAnimations.byName(animation).get(),
                        (float) projection.start()).tip();
            }
            Vec3 origin = ForwardArcAim.frontOrigin(attacker, bladeTip);
            Vec3 eye = attacker.getEyePosition();
            // Casts a ray from the eyes to the planned origin so the seed is not placed past a
            // wall.
            BlockHitResult blocked = level.clip(new ClipContext(eye, origin,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
            if (blocked.getType() != HitResult.Type.MISS) {
                // When the ray is blocked, the seed moves 0.1 blocks back toward the eyes from the
                // hit point, keeping it just outside the block face.
                origin = blocked.getLocation().add(eye.subtract(origin).normalize().scale(0.1));
            }
            Seed seed = new Seed(key, attacker, origin, school, amount, generation);
            SEEDS.put(key, seed);
            EffectTicker.add(seed);
            ReviewedIgnitionSounds.play(level, seed.at, seed.school, "launch");
            if (!preview) {
                WeaponArtCoatings.apply(attacker, seed.school.name());
            }
            return true;
        }
        Seed seed = SEEDS.get(key);
        // The follow-up needs the same seed owner object and the same main-hand item as when the
        // seed was planted; otherwise nothing happens.
        if (seed == null || seed.weapon != attacker.getMainHandItem().getItem()
                || seed.owner != attacker) {
            return false;
        }
        if (!preview) {
            WeaponArtCoatings.apply(attacker, seed.school.name());
        }
        // Removing the entry makes the seed's next tick return true without its end burst, so only
        // this stage's effect plays.
        SEEDS.remove(key, seed);
        Vec3 forward = WeaponDirection.planar(
                attacker, ForwardArcAim.direction(attacker, false));
        // attack2 launches the carrier from the seed; every other follow-up clip (attack3) blows
        // the seed up at ground level.
        if (animation.endsWith("attack2")) {
            EffectTicker.add(new Path(seed, forward, amount));
            ReviewedIgnitionSounds.play(level, seed.at, seed.school, "launch");
        } else {
            EffectCombatProfile profile = EffectCombatProfile.named("ignition_explosion");
            Vec3 floor = new Vec3(seed.at.x, Bursts.groundNear(level, seed.at), seed.at.z);
            profile.run(() -> ExplosionFx.burst(level, attacker, seed.visual, floor,
                    new Vec3(0, 1, 0), ExplosionSize.fromLevel(choice.explosionLevel()),
                    amount, target -> profile.hit(target, attacker, floor)));
            ReviewedIgnitionSounds.play(level, floor, seed.school, "explosion");
        }
        return true;
    }

    /**
     * True while attack2 or attack3 is the animation actually playing; a missing Epic Fight patch
     * counts as no follow-up.
     */
    private static boolean followup(LivingEntity attacker) {
        LivingEntityPatch<?> patch = EpicFightCapabilities
                .getEntityPatch(attacker, LivingEntityPatch.class);
        if (patch == null) {
            return false;
        }
        AssetAccessor<?> live =
                patch.getAnimator().getPlayerFor(null).getRealAnimation();
        return live == RosterAnimations.byName(
                "biped_weapon_skill_ghostflame_ignition_attack2")
                || live == RosterAnimations.byName(
                "biped_weapon_skill_ghostflame_ignition_attack3");
    }

    /**
     * Damages living entities along the segment from-to within radius, once per UUID in hitSet,
     * and only if a ray from the start point reaches the target's box centre without hitting a
     * block.
     */
    private static void hit(ServerLevel level, LivingEntity attacker, Vec3 from, Vec3 to,
                            double radius, float amount, EffectCombatProfile profile,
                            Set<UUID> hitSet) {
        // Zero or negative damage skips the entity search entirely.
        if (amount <= 0f) {
            return;
        }
        // The box around the segment only gathers candidates cheaply; the precise swept test
        // follows. Allies in either direction are skipped, and player targets also need
        // canHarmPlayer.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(radius), candidate ->
                        candidate != attacker && candidate.isAlive() && !candidate.isSpectator()
                                && !candidate.isAlliedTo(attacker) && !attacker.isAlliedTo(candidate)
                                && (!(attacker instanceof Player source)
                                || !(candidate instanceof Player target)
                                || source.canHarmPlayer(target)))) {
            if (hitSet.contains(entity.getUUID())
                    || !FlamingStrikeFire.intersects(from, to, entity.getBoundingBox(), radius)) {
                continue;
            }
            Vec3 target = entity.getBoundingBox().getCenter();
            if (level.clip(new ClipContext(from, target, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, attacker)).getType() != HitResult.Type.MISS) {
                continue;
            }
            profile.run(() -> {
                // Resetting invulnerableTime lets repeated pulses land inside the usual hurt
                // cooldown.
                entity.invulnerableTime = 0;
                if (entity.hurt(Bursts.damage(attacker), SkillHealth.health(amount))) {
                    // Only hits that hurt() accepts are recorded, so a blocked or cancelled hit
                    // can be retried by a later pulse that shares the same set.
                    hitSet.add(entity.getUUID());
                    profile.hit(entity, attacker, from);
                }
            });
        }
    }

    private record Key(ServerLevel level, UUID owner, boolean preview) {}

    private static final class Seed implements TickingEffect {
        final Key key;
        final LivingEntity owner;
        final Vec3 at;
        final School school;
        final FlightSpec visual;
        final Item weapon;
        final float damage;
        final long generation;
        int age;

        Seed(Key key, LivingEntity owner, Vec3 at, School school, float damage,
             long generation) {
            this.key = key;
            this.owner = owner;
            this.at = at;
            this.school = school;
            this.damage = damage;
            this.generation = generation;
            weapon = owner.getMainHandItem().getItem();
            visual = SkillFx.spec(school, FlightSpec.Tier.MID, 1.0f, 12, 6);
        }

        /**
         * Returns true when the ticker should drop the seed.
         */
        public boolean tick() {
            // Stops quietly once a later stage has removed or replaced this entry.
            if (SEEDS.get(key) != this) {
                return true;
            }
            if (!owner.isAlive() || owner.isRemoved() || owner.level() != key.level
                    || owner.getMainHandItem().getItem() != weapon) {
                SEEDS.remove(key, this);
                return true;
            }
            // The seed lasts at least 30 ticks, stays while a follow-up clip is playing, and ends
            // by 120 ticks at most. It then bursts with radius 1.1 at damage × 140/55; for
            // example, a damage of 11 gives 28.
            if (age >= 30 && (!followup(owner) || age >= 120)) {
                SEEDS.remove(key, this);
                FlightPacket.landing(key.level, visual, at, new Vec3(0, 1, 0), true);
                hit(key.level, owner, at, at, 1.1, damage * 140f / 55f,
                        EffectCombatProfile.named("ignition_seed_end"), new HashSet<>());
                ReviewedIgnitionSounds.play(key.level, at, school, "impact");
                return true;
            }
            // Visuals go out every other tick; every 8th tick (ages 0, 8, 16…) a 0.9 radius pulse
            // hits with a fresh set, so each target can be hit once per pulse.
            if (age % 2 == 0) {
                FlightPacket.send(key.level, new FlightPacket(FlightPacket.Kind.IGNITION_SEED,
                        visual, at, Vec3.ZERO, 0));
            }
            if (age % 8 == 0) {
                hit(key.level, owner, at, at, 0.9, damage,
                        EffectCombatProfile.named("ignition_seed"), new HashSet<>());
            }
            age++;
            return false;
        }
    }

    private static final class Path implements TickingEffect {
        final Seed seed;
        final Vec3 forward;
        final float damage;
        final List<Pillar> pillars = new ArrayList<>();
        final Set<UUID> carrierHits = new HashSet<>();
        Vec3 at;
        double vy;
        int age;
        int legAge;
        int pause;
        int count;
        boolean traveling = true;

        Path(Seed seed, Vec3 forward, float damage) {
            this.seed = seed;
            this.forward = forward;
            this.damage = damage;
            at = seed.at;
        }

        /**
         * Returns true when finished: when the owner has left the level or been removed, when
         * travel has stopped and every pillar has expired, or after 500 ticks.
         */
        public boolean tick() {
            ServerLevel level = seed.key.level;
            LivingEntity owner = seed.owner;
            if (owner.level() != level || owner.isRemoved()) {
                return true;
            }
            // pause counts down each traveling tick, so pause = 2 leaves two idle ticks before the
            // next leg moves.
            if (traveling && pause-- <= 0) {
                // The first leg moves slowly (0.85) and later legs faster (1.5). vy adds a falling
                // curve: the drops per step are 0.4375, then 1.3125, then 2.1875 blocks.
                double speed = count == 0 ? 0.85 : 1.5;
                Vec3 end = at.add(forward.scale(speed)).add(0, vy * 0.05 - 0.4375, 0);
                vy -= 17.5;
                BlockHitResult hit = level.clip(new ClipContext(at, end,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
                Vec3 to = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
                // Clearing every 10 ticks lets the carrier hit the same target again once per 10
                // ticks.
                if (age % 10 == 0) {
                    carrierHits.clear();
                }
                IgnitionArt.hit(level, owner, at, to, count == 0 ? 0.7 : 0.5, damage,
                        EffectCombatProfile.named("ignition_carrier"), carrierHits);
                at = to;
                legAge++;
                // A leg ends on any block hit or after 10 steps in the air.
                if (hit.getType() != HitResult.Type.MISS || legAge >= 10) {
                    // Running out of steps or hitting a wall face (horizontal axis) ends travel; a
                    // top or bottom face spawns a pillar and starts a new leg 0.75 above it.
                    if (hit.getType() == HitResult.Type.MISS
                            || hit.getDirection().getAxis().isHorizontal()) {
                        traveling = false;
                    } else {
                        Vec3 floor = at.add(0, 0.02, 0);
                        pillars.add(new Pillar(floor, age));
                        FlightPacket.surge(level, seed.visual, floor, forward, 2, 94, 4, 1.0f,
                                seed.school == School.FROST);
                        count++;
                        // Travel stops after the ninth pillar.
                        traveling = count < 9;
                        at = floor.add(0, 0.75, 0);
                        vy = 0;
                        legAge = 0;
                        pause = 2;
                    }
                }
            }
            // Every 10 ticks each pillar younger than 100 ticks sweeps a 2.5 block column at 0.4×
            // damage. The set is shared, so a target standing in overlapping pillars is hit once
            // per pulse.
            if (age % 10 == 0) {
                Set<UUID> shared = new HashSet<>();
                for (Pillar pillar : pillars) {
                    if (age - pillar.born < 100) {
                        IgnitionArt.hit(level, owner, pillar.at, pillar.at.add(0, 2.5, 0), 1.0,
                                damage * 0.4f, EffectCombatProfile.named("ignition_pillar"),
                                shared);
                    }
                }
            }
            pillars.removeIf(pillar -> age - pillar.born >= 100);
            age++;
            return !traveling && pillars.isEmpty() || age > 500;
        }
    }

    private record Pillar(Vec3 at, int born) {}
}
