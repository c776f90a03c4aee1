/*
 * Scatters up to nine timed pairs of ground points within 12 blocks of the caster, and turns each
 * point into a delayed fire surge that can damage nearby entities. cast only queues a Controller;
 * EffectTicker then calls tick, which spawns new pairs on a 4-tick schedule and advances every
 * live Seed through its own 64-tick timeline. Each seed shows charge visuals, then bursts, then
 * runs two damage sweeps. The sweeps share per-key cooldown maps across all seeds. Preview casts
 * pace pairs by the controller's own age and never deal damage.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MoonFireSurges {
    private MoonFireSurges() {}

    /**
     * Nothing runs here beyond queueing; all timing comes from later tick calls.
     */
    public static void cast(ServerLevel level, LivingEntity caster, JsonObject row, FlightSpec visual, float damage, EffectCombatProfile profile, boolean preview) {
        EffectTicker.add(new Controller(level, caster, visual, damage, profile, preview));
    }

    /**
     * ended is only set inside the tick loop, and removal happens after the loop so the list is
     * not changed while it is being iterated.
     */
    static final class Seed {
        final Vec3 at;
        int age;
        boolean ended;

        Seed(Vec3 at) { this.at = at; }
    }

    static final class Controller implements TickingEffect {
        final ServerLevel level;
        final LivingEntity caster;
        final FlightSpec visual;
        final float damage;
        final EffectCombatProfile profile;
        final boolean preview;
        final AnimationRelease.Token release;
        final List<Seed> seeds = new ArrayList<>();
        /**
         * Maps a hit key to the game time at which each entity may next be hit. Because every seed
         * uses the same two keys, one seed's hit also blocks the other seeds for those 20 ticks.
         */
        final Map<Integer, Map<UUID, Long>> hits = new HashMap<>();
        int age;
        int pairs;
        int released;
        int acceptedHits;
        boolean cancelled;

        Controller(ServerLevel level, LivingEntity caster, FlightSpec visual, float damage, EffectCombatProfile profile, boolean preview) {
            this.level = level;
            this.caster = caster;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.preview = preview;
            // Preview has no token, so every later use of release is guarded by !preview.
            release = preview ? null : AnimationRelease.capture(caster);
            // The first pair spawns at once, so pairs is already 1 when the first tick runs.
            pair();
        }

        /**
         * Counts the pair even when both spots are rejected, so a pair can add zero, one or two
         * seeds.
         */
        private void pair() {
            pairs++;
            for (int i = 0; i < 2; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0;
                // The square root spreads spots evenly over the disc's area rather than bunching
                // them at the centre.
                double distance = Math.sqrt(level.random.nextDouble()) * 12.0;
                Vec3 spot = caster.position().add(Math.sin(angle) * distance, 0.0, Math.cos(angle) * distance);
                if (!level.hasChunkAt(BlockPos.containing(spot))) continue;
                Vec3 ground = new Vec3(spot.x, Bursts.groundNear(level, spot.add(0.0, 1.0, 0.0)), spot.z);
                // A spot is kept only if a ray from half a block above the caster's feet reaches
                // half a block above it without hitting a block collider.
                BlockHitResult block = level.clip(new ClipContext(caster.position().add(0.0, 0.5, 0.0), ground.add(0.0, 0.5, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (block.getType() != HitResult.Type.MISS) continue;
                seeds.add(new Seed(ground));
                released++;
            }
        }

        @Override
        public boolean tick() {
            // Hard stop at 128 ticks, even if seeds are still alive.
            if (caster.isRemoved() || caster.level() != level || age >= 128) return true;
            // Cancellation is latched: no new pairs spawn after it, but seeds already placed still
            // run to the end.
            if (!preview && !cancelled && release.cancelled()) cancelled = true;
            while (!cancelled && pairs < 9 && (preview ? age >= pairs * 4 : release.ready(pairs * 4))) pair();
            for (Seed seed : seeds) {
                int s = seed.age;
                // The mask keeps ticks 20, 24, … 48, which gives eight charge packets just above
                // the ground.
                if (s >= 20 && s < 52 && (s & 3) == 0) FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual, seed.at.add(0.0, 0.12, 0.0), Vec3.ZERO, 0, 6.0F, 0.5F, 5.0F, 1.0F));
                if (s == 52) {
                    FlightPacket.surge(level, visual, seed.at, new Vec3(0.0, 0.0, 1.0), 2, 7, 3, 20.0F / 27.0F);
                    ReviewedIgnitionSounds.play(level, seed.at, visual.school(), "explosion");
                }
                // A 0.3-block segment climbs one step per tick. At s=53 it spans heights 0 to 0.3,
                // and at s=62 it spans 2.7 to 3.0.
                if (s >= 53 && s < 63) {
                    Vec3 center = seed.at.add(0.0, (s - 53) * 0.3, 0.0);
                    hit(200_003_096, center, center.add(0.0, 0.3, 0.0));
                }
                // The zero-length segment hits only entities whose padded box contains the seed
                // point.
                if (s >= 54 && s < 64) hit(200_003_097, seed.at, seed.at);
                if (++seed.age >= 64) seed.ended = true;
            }
            seeds.removeIf(done -> done.ended);
            age++;
            // Done once no more pairs can come and every seed has ended.
            return (pairs >= 9 || cancelled) && seeds.isEmpty();
        }

        private boolean eligible(LivingEntity entity) {
            return entity != caster && entity.isAlive() && !entity.isSpectator() && !entity.isInvulnerable() && !entity.isAlliedTo(caster) && !caster.isAlliedTo(entity) && !(entity instanceof Player player && player.getAbilities().instabuild) && (!(caster instanceof Player owner) || !(entity instanceof Player other) || owner.canHarmPlayer(other));
        }

        private void hit(int key, Vec3 from, Vec3 to) {
            // Damage is skipped entirely for previews, for non-positive damage and when there is
            // no combat profile.
            if (preview || damage <= 0.0F || profile == null) return;
            Map<UUID, Long> recent = hits.computeIfAbsent(key, ignored -> new HashMap<>());
            long time = level.getGameTime();
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(1.0), candidate -> eligible(candidate) && time >= recent.getOrDefault(candidate.getUUID(), 0L))) {
                AABB box = entity.getBoundingBox().inflate(1.0);
                var clip = box.clip(from, to);
                // The entity's box is padded by 1. It counts if the segment starts inside that box
                // or crosses it, and the contact point is the start or the first crossing.
                if (!box.contains(from) && clip.isEmpty()) continue;
                Vec3 point = box.contains(from) ? from : clip.get();
                // Blocks between the contact point and the entity's centre stop the hit.
                if (level.clip(new ClipContext(point, entity.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
                // The 20-tick cooldown is recorded before damage, so it applies even if hurt
                // refuses the hit.
                recent.put(entity.getUUID(), time + 20L);
                DamageSource damageSource = caster instanceof Player player ? caster.damageSources().playerAttack(player) : caster.damageSources().mobAttack(caster);
                // The velocity is saved and then restored in finally, so the hit adds no knockback
                // even if the profile throws. hurtMarked flags that motion for syncing.
                Vec3 velocity = entity.getDeltaMovement();
                try {
                    profile.run(() -> {
                        if (entity.hurt(damageSource, SkillHealth.health(damage))) {
                            acceptedHits++;
                            profile.hit(entity, caster, point);
                        }
                    });
                } finally {
                    entity.setDeltaMovement(velocity);
                    entity.hurtMarked = true;
                }
            }
        }
    }
}
