/*
 * The mod's Epic Fight clips: every roster timeline clip is registered as
 * bks_weapon_arts:biped/skill/<clip>, a stance clip as a repeating StaticAnimation and any other as
 * an ActionAnimation, with one server InTimeEvent per timeline effect that fires its binding; the
 * Destined Death clip also gets its damaging trail.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.effect.DestinedDeathAftermath;
import com.bk.arts.vfx.effect.DestinedDeathTrail;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class RosterAnimations {
    private static final RosterTimeline TIMELINE = RosterTimeline.load();
    private static final String MULETA_WALK = "biped_muleta_walk";
    private static final Map<String, AnimationManager.AnimationAccessor<? extends StaticAnimation>> BY_NAME =
            new ConcurrentHashMap<>();

    private RosterAnimations() {}

    /** Mod-bus listener: registers one accessor per timeline clip. */
    public static void register(AnimationManager.AnimationRegistryEvent event) {
        event.newBuilder(BKWeaponArts.MODID, builder -> TIMELINE.clips().forEach((name, clip) -> {
            AnimationManager.AnimationAccessor<StaticAnimation> accessor =
                    builder.nextAccessor("biped/skill/" + name, a -> build(a, name, clip));
            BY_NAME.put(name, accessor);
        }));
    }

    private static StaticAnimation build(AnimationManager.AnimationAccessor<StaticAnimation> accessor,
                                         String name, RosterTimeline.Clip clip) {
        StaticAnimation animation = RosterArtControls.isStanceClip(name) || MULETA_WALK.equals(name)
                ? new StaticAnimation(accessor, (float) clip.duration(), true)
                : new ActionAnimation(accessor, (float) clip.duration());
        for (RosterTimeline.Effect effect : clip.effects()) {
            animation.addEvents(AnimationEvent.InTimeEvent.create((float) effect.start(),
                    (patch, playing, args) -> RosterEffectBindings.fire(patch, name, effect),
                    AnimationEvent.Side.SERVER));
        }
        if (DestinedDeathAftermath.CLIP.equals(name)) {
            DestinedDeathTrail.attach((ActionAnimation) animation, name);
        }
        return animation;
    }

    public static RosterTimeline timeline() {
        return TIMELINE;
    }

    /** The registered accessor for a bare clip name (the instance the animator plays), or null. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> byName(String clipName) {
        return clipName == null ? null : BY_NAME.get(clipName);
    }

    /** A stance clip of a bare-named art: clip "hold" of muleta is biped_muleta_hold. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> stage(String art, String clip) {
        return art == null || clip == null ? null : byName("biped_" + art + "_" + clip);
    }

    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> muletaWalk() {
        return byName(MULETA_WALK);
    }
}
