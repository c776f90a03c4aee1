/*
 * A tick schedule of art steps run on EffectTicker: steps at tick 0 run on the first pass after
 * play(), steps sharing a tick run in registration order. Each step runs inside the caster's
 * weapon frame, release clock and art pivot (the anchor) captured when the schedule was made.
 */
package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class Spectacle implements TickingEffect {
    private static final ThreadLocal<ReleaseClock> CLOCK = new ThreadLocal<>();

    /** The schedule's release token and the tick offset of the step being run. */
    public record ReleaseClock(AnimationRelease.Token token, int beatTick) {}

    /** A repeated step; index counts the repeats from 0. */
    @FunctionalInterface
    public interface Beat {
        void run(Spectacle ctx, int index);
    }

    private record Step(int tick, Consumer<Spectacle> action) {}

    private final List<Step> steps = new ArrayList<>();
    private final Vec3 anchor;
    private final AnimationRelease.Token token;
    private final WeaponDirection.Frame frame;
    private int age, last = -1;

    private Spectacle(LivingEntity caster, Vec3 anchor) {
        this.anchor = anchor;
        this.token = AnimationRelease.capture(caster);
        this.frame = WeaponDirection.current();
    }

    public static Spectacle at(ServerLevel level, LivingEntity caster, Vec3 anchor, float power) {
        return new Spectacle(caster, anchor);
    }

    /** step at startTick + i·interval for i = 0..count-1. */
    public Spectacle repeat(int startTick, int count, int interval, Beat step) {
        for (int i = 0; i < count; i++) {
            int index = i;
            on(startTick + i * interval, ctx -> step.run(ctx, index));
        }
        return this;
    }

    public Spectacle on(int tick, Consumer<Spectacle> action) {
        steps.add(new Step(tick, action));
        last = Math.max(last, tick);
        return this;
    }

    public void play() {
        EffectTicker.add(this);
    }

    /** The clock of the step being run, null outside a step. */
    public static ReleaseClock releaseClock() {
        return CLOCK.get();
    }

    @Override
    public boolean tick() {
        for (Step step : steps) {
            if (step.tick != age) continue;
            ReleaseClock previous = CLOCK.get();
            CLOCK.set(new ReleaseClock(token, step.tick));
            try {
                WeaponDirection.with(frame, () -> {
                    ArtOrigin.with(anchor, 0F, () -> step.action.accept(this));
                    return null;
                });
            } finally {
                CLOCK.set(previous);
            }
        }
        return ++age > last;
    }
}
