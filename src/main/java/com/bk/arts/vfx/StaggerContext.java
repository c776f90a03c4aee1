/*
 * Stagger-reaction context: with runs a body under a reaction ("medium", "none", ... or "" for the
 * default) on the current thread; capture reads it. stage parks a reaction and origin for a
 * victim's next external poise hit (VfxPoise.externalHit takes it).
 */
package com.bk.arts.vfx;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class StaggerContext {
    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();
    private static final Map<LivingEntity, Staged> STAGED = new WeakHashMap<>();

    record Staged(LivingEntity source, String reaction, Vec3 from) {}

    private StaggerContext() {}

    /** The reaction active on this thread, "" outside any with. */
    public static String capture(LivingEntity owner) {
        String reaction = CURRENT.get();
        return reaction == null ? "" : reaction;
    }

    public static <T> T with(String reaction, Supplier<T> body) {
        String outer = CURRENT.get();
        CURRENT.set(reaction);
        try {
            return body.get();
        } finally {
            if (outer == null) CURRENT.remove(); else CURRENT.set(outer);
        }
    }

    public static void stage(LivingEntity victim, LivingEntity source, String reaction, Vec3 from) {
        synchronized (STAGED) { STAGED.put(victim, new Staged(source, reaction, from)); }
    }

    /** Removes and returns what was staged for the victim, or null. */
    static Staged take(LivingEntity victim) {
        synchronized (STAGED) { return STAGED.remove(victim); }
    }
}
