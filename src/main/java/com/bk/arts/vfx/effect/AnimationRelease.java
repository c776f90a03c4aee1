/*
 * Animation releases: each animation started on an entity's Epic Fight animator (seen through
 * AnimationBeginEvent) is one release with its own generation. A Token captured from an entity
 * reports the ticks since its release began and turns cancelled once the animator no longer plays
 * that clip (interrupted, replaced or ended) or a newer release began.
 */
package com.bk.arts.vfx.effect;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import yesman.epicfight.api.animation.AnimationBeginEvent;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts")
public final class AnimationRelease {
    /** Latest release per patch (weak keys, so patches of removed entities drop out). */
    private static final Map<Object, Release> LATEST = Collections.synchronizedMap(new WeakHashMap<>());
    private static final AtomicLong GENERATIONS = new AtomicLong();

    private AnimationRelease() {}

    private record Release(long generation, Object animation, long startTick) {}

    @SubscribeEvent
    public static void onBegin(AnimationBeginEvent event) {
        var patch = event.getPatch();
        LATEST.put(patch, new Release(GENERATIONS.incrementAndGet(), event.getAnimation(),
                patch.getOriginal().level().getGameTime()));
    }

    /** Changes with every release of the entity; 0 before its first one or without a patch. */
    public static long generation(LivingEntity entity) {
        LivingEntityPatch<?> patch = WeaponDirection.patch(entity);
        Release release = patch == null ? null : LATEST.get(patch);
        return release == null ? 0L : release.generation;
    }

    /** Never null; without a patch or release the token is never cancelled and counts from now. */
    public static Token capture(LivingEntity entity) {
        LivingEntityPatch<?> patch = WeaponDirection.patch(entity);
        Release release = patch == null ? null : LATEST.get(patch);
        AnimationPlayer player = release == null ? null : patch.getAnimator().getPlayerFor(null);
        // a release whose clip no longer plays counts as none
        return new Token(entity, patch, player == null || player.getRealAnimation() != release.animation ? null : release);
    }

    public static final class Token {
        private final LivingEntity entity;
        private final LivingEntityPatch<?> patch;
        private final Release release;
        private final long startTick;
        private boolean cancelled;

        private Token(LivingEntity entity, LivingEntityPatch<?> patch, Release release) {
            this.entity = entity;
            this.patch = patch;
            this.release = release;
            this.startTick = release != null ? release.startTick : entity.level().getGameTime();
        }

        /** Latches true once the captured clip stops playing or a newer release begins. */
        public boolean cancelled() {
            if (!cancelled && release != null) {
                AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
                cancelled = LATEST.get(patch) != release || player == null
                        || player.getRealAnimation() != release.animation;
            }
            return cancelled;
        }

        public boolean cancelledSnapshot() {
            return cancelled();
        }

        public int elapsedTicks() {
            return (int) (entity.level().getGameTime() - startTick);
        }

        public boolean ready(int ticks) {
            return elapsedTicks() >= ticks;
        }
    }
}
