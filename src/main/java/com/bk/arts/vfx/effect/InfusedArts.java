/*
 * Scales melee damage from Epic Fight skill animations depending on whether the swing is infused
 * with an element or is a plain skill. Infusion comes from the animation's own id when it belongs
 * to this mod, or otherwise from a 50-tick window opened by mark. The server tick prunes windows
 * that have expired or whose animation release was cancelled. onHurt applies the per-animation
 * melee factor first and then either the steel share or the plain-skill bonus.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.DamageBonusLink;
import com.bk.arts.util.AnimationIds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@EventBusSubscriber(modid = "bks_weapon_arts")
public final class InfusedArts {

    public static final float STEEL_SHARE = 0.5f;
    public static final float SPELL_GAIN = 1.5f;
    public static final float BEAM_GAIN = 2.0f;

    public static final double STEEL_POISE = 0.7;

    public static final float PLAIN_GAIN = 1.2f;

    private static final int WINDOW_TICKS = 50;
    /**
     * Keyed by entity UUID, with one window per entity; a new mark replaces the old one. The map
     * is concurrent so entries can be removed while forEach runs.
     */
    private static final Map<UUID, Window> WINDOW = new ConcurrentHashMap<>();

    private InfusedArts() {}

    /**
     * A mark at game time 1000 gives a window valid through tick 1050; client-side calls and null
     * owners are ignored.
     */
    public static void mark(LivingEntity owner) {
        if (owner != null && !owner.level().isClientSide()) {
            WINDOW.put(owner.getUUID(),
                    new Window(owner, owner.level().getGameTime() + WINDOW_TICKS,
                            AnimationRelease.capture(owner)));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (WINDOW.isEmpty()) {
            return;
        }
        WINDOW.forEach((uuid, window) -> {
            if (window.owner.level().getGameTime() > window.until
                    || window.release.cancelledSnapshot()) {
                WINDOW.remove(uuid, window);
            }
        });
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        WINDOW.clear();
    }

    /**
     * Only an owner with an element can be infused.
     */
    public static boolean infused(LivingEntity owner, DynamicAnimation animation) {
        if (owner == null || Element.of(owner) == Element.NONE) {
            return false;
        }
        if (animation != null) {
            ResourceLocation id = AnimationIds.id(animation);
            if (id != null && "bks_weapon_arts".equals(id.getNamespace())) {
                String path = id.getPath();
                // Trail-only clips never count; other clips of this mod count when they have no
                // timeline entry or when their bindings deal independent damage.
                if (Morphs.trailOnlyAnimation(path)) {
                    return false;
                }
                String clip = path.substring(path.lastIndexOf('/') + 1);
                return RosterAnimations.timeline().clip(clip) == null
                        || RosterEffectBindings.hasIndependentDamage(clip, owner);
            }
        }
        // A null animation, one without an id, or one from another namespace falls back to the
        // mark window, which must belong to the same entity object, be unexpired and not be
        // cancelled. Stale windows are dropped here as well.
        Window window = WINDOW.get(owner.getUUID());
        if (window == null) {
            return false;
        }
        if (window.owner == owner && owner.level().getGameTime() <= window.until
                && !window.release.cancelledSnapshot()) {
            return true;
        }
        WINDOW.remove(owner.getUUID(), window);
        return false;
    }

    /**
     * Applies only to owners with no element and defers the decision to ArtDamageScope by
     * animation id.
     */
    public static boolean plainSkill(LivingEntity owner, DynamicAnimation animation) {
        if (owner == null || animation == null || Element.of(owner) != Element.NONE) {
            return false;
        }
        ResourceLocation id = AnimationIds.id(animation);
        if (id == null) {
            return false;
        }
        return ArtDamageScope.plainSkill(id.getNamespace(), id.getPath());
    }

    /**
     * For example, a share of 0.4 becomes 0.8 for a BEAM morph and 0.6 for any other.
     */
    public static float spellShare(float propertyShare, Morphs.Type morph) {
        return propertyShare * (morph == Morphs.Type.BEAM ? BEAM_GAIN : SPELL_GAIN);
    }

    public static double steelPoise(LivingEntity owner, DynamicAnimation animation) {
        return infused(owner, animation) ? STEEL_POISE : 1.0;
    }

    /**
     * Handles only Epic Fight damage from living attackers, so other damage keeps its amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getSource() instanceof EpicFightDamageSource source)
                || !(source.getEntity() instanceof LivingEntity owner)) {
            return;
        }
        AnimationManager.AnimationAccessor<? extends DynamicAnimation> live = source.getAnimation();
        DynamicAnimation animation = live == null ? null : live.get();
        ResourceLocation id = AnimationIds.id(animation);
        if (id != null) {
            event.setAmount(event.getAmount()
                    * SkillHealth.melee(id.getNamespace(), id.getPath()));
        }
        // An infused swing keeps only half its melee damage; otherwise a plain skill goes through
        // DamageBonusLink with a 0.2 bonus term.
        if (infused(owner, animation)) {
            event.setAmount(event.getAmount() * STEEL_SHARE);
        } else if (plainSkill(owner, animation)) {
            event.setAmount(DamageBonusLink.apply(event, event.getAmount(),
                    1, PLAIN_GAIN - 1.0f));
        }
    }

    private record Window(LivingEntity owner, long until, AnimationRelease.Token release) {}
}
