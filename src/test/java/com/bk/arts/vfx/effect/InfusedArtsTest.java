/*
 * Checks how a 4-damage Epic Fight hit is scaled by the wielder's bk_element value, by which clip
 * the hit carries, and by whether an infused window is open. hit spawns a fresh mob 1.5 blocks
 * ahead, hurts it with a damage source tagged with a clip, discards it and returns the health it
 * lost. other builds an accessor for a clip outside the mod's roster. The window is opened with
 * ElementalArts.begin or InfusedArts.mark, and the tests close it either by letting 50 ticks pass
 * or by playing a different clip.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

class InfusedArtsTest {
    private static final String BOUND = "biped_weapon_skill_ghostflame_ignition_attack1";
    private static final String PLAIN = "biped_greatsword_weapon_art_vacuum_slash";
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0, 0);
    private final ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
    /**
     * stance is a foreign clip that is affected only while a window is open or the clip itself is
     * playing, which is what the tests use it to show.
     */
    private final AnimationManager.AnimationAccessor<?> stance = other("katana_stance_attack1");

    @AfterEach
    void stop() {
        level.getServer().stop();
    }

    private static AnimationManager.AnimationAccessor<?> other(String path) {
        // The one-element array lets the lambda hand its accessor out, because a lambda cannot
        // assign a captured local; out[0] is read after newBuilder returns.
        AnimationManager.AnimationAccessor<?>[] out = new AnimationManager.AnimationAccessor<?>[1];
        new AnimationManager.AnimationRegistryEvent().newBuilder("er_animations",
                b -> out[0] = b.nextAccessor("biped/skill/" + path, a -> new ActionAnimation(a, 4f)));
        return out[0];
    }

    /** Damage a fresh zombie took from a 4-damage Epic Fight hit with that clip. */
    private float hit(AnimationManager.AnimationAccessor<?> clip) {
        Mob target = Example.target(level, 0, Example.FLOOR, 1.5);
        target.hurt(new EpicFightDamageSource(level.damageSources().playerAttack(wielder), clip), 4f);
        target.discard();
        // The result is the damage actually applied, so dividing it by the 4 passed in gives the
        // factor: for example, 2.8 means ×0.7 and 5.6 means ×1.4.
        return 20f - target.getHealth();
    }

    private void element(String name) {
        wielder.getPersistentData().putString("bk_element", name);
    }

    @Test
    void infusedJobScalesModHitsAndOtherHitsOnlyInTheWindow() {
        element("fire");
        // With fire, a hit from a roster clip bound to the element drops to 2.8 (4 × 0.7).
        assertEquals(2.8f, hit(RosterAnimations.byName(BOUND)), 1e-4);
        patch.getAnimator().playAnimation(stance, 0);
        // Once the stance clip is playing, the same fire element raises its hit to 5.6 (4 × 1.4).
        assertEquals(5.6f, hit(stance), 1e-4);
        ElementalArts.begin(wielder, Morphs.Skill.KATANA_STANCE_1);
        // After ElementalArts.begin the stance hit falls back to 2.8.
        assertEquals(2.8f, hit(stance), 1e-4);
        element("none");
        // With the element set to none, a roster clip with no element binding deals 6.72, which is
        // 4 × 1.68.
        assertEquals(6.72f, hit(RosterAnimations.byName(PLAIN)), 1e-4);
        // the wings binding deals no damage, so the wings clip stays a plain skill
        assertEquals(6.72f, hit(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1")), 1e-4);
    }

    @Test
    void meleeFactorOnlyForThisModAndStanceAttacks() {
        // A foreign non-stance clip stays at the raw 4 damage, before any element is set.
        assertEquals(4f, hit(other("katana_light_attack1")), 1e-4);
        element("fire");
        assertEquals(5.6f, hit(RosterAnimations.byName(PLAIN)), 1e-4);
        Mob target = Example.target(level, 0, Example.FLOOR, 1.5);
        // A plain player attack with no clip attached takes the full 4 (20 → 16), even though fire
        // is set.
        target.hurt(level.damageSources().playerAttack(wielder), 4f);
        assertEquals(16f, target.getHealth(), 1e-4);
    }

    @Test
    void windowExpiresAfterFiftyTicks() {
        element("fire");
        patch.getAnimator().playAnimation(stance, 0);
        InfusedArts.mark(wielder);
        Example.tick(level, 50);
        // At exactly 50 ticks after mark the window is still open (2.8); one more tick closes it
        // (5.6).
        assertEquals(2.8f, hit(stance), 1e-4);
        Example.tick(level, 1);
        assertEquals(5.6f, hit(stance), 1e-4);
    }

    @Test
    void windowClosesWhenItsReleaseIsCut() {
        element("fire");
        patch.getAnimator().playAnimation(stance, 0);
        InfusedArts.mark(wielder);
        // Starting another clip cuts the stance clip, and the hit immediately goes back to the
        // out-of-window 5.6.
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_muleta_hold"), 0);
        assertEquals(5.6f, hit(stance), 1e-4);
    }
}
