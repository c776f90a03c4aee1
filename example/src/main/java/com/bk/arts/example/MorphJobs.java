/*
 * Jobs of the command-morph elemental arts and of infused melee damage: casts one skill per template
 * family in several elements (NONE among them), starts an infused swing and a sweep stroke, then lands
 * Epic Fight melee hits from this mod's clips and another mod's, with and without the infusion window.
 */
package com.bk.arts.example;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.effect.ElementalArts;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.InfusedArts;
import com.bk.arts.vfx.effect.Morphs;
import com.bk.arts.vfx.flight.FlightPacket;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

final class MorphJobs {
    private MorphJobs() {
    }

    /** Skill and element of one cast per template family (an element of NONE for spear, storm and slash). */
    static final Object[][] CASTS = {
            {Morphs.Skill.ELEMENTAL_SLASH, Element.FIRE}, {Morphs.Skill.ELEMENTAL_STRIKE_1, Element.FROST},
            {Morphs.Skill.KATANA_STANCE_2, Element.GLINT}, {Morphs.Skill.SWORD_DANCE, Element.FIRE},
            {Morphs.Skill.IMPALING_THRUST, Element.LIGHTNING}, {Morphs.Skill.IMPALING_THRUST, Element.NONE},
            {Morphs.Skill.STOMP, Element.POISON}, {Morphs.Skill.VORTEX, Element.FIRE},
            {Morphs.Skill.LIONS_CLAW, Element.GLINT}, {Morphs.Skill.GS_STANCE_1, Element.FIRE},
            {Morphs.Skill.GS_STANCE_1, Element.HOLY}, {Morphs.Skill.GS_STANCE_1, Element.DARK},
            {Morphs.Skill.GS_STANCE_1, Element.POISON}, {Morphs.Skill.ELEMENTAL_STRIKE_2, Element.LIGHTNING},
            {Morphs.Skill.SWORD_DANCE, Element.NONE}, {Morphs.Skill.LIONS_CLAW, Element.FIRE},
            {Morphs.Skill.ELEMENTAL_SLASH, Element.NONE}};

    /** Each cast from a wielder at the origin onto a zombie 3 blocks ahead, ticked until its effects end. */
    static void morph(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        for (Object[] cast : CASTS) {
            Morphs.Skill skill = (Morphs.Skill) cast[0];
            Element element = (Element) cast[1];
            Mob target = Example.target(level, 0, Example.FLOOR, 3);
            wielder.getPersistentData().remove("bk_coating");
            clear(level);
            ElementalArts.castSelected(level, wielder, new Vec3(0, Example.FLOOR, 2.5), 6f, skill, 6f, element);
            Map<String, Integer> spawned = run(level, 100);
            System.out.printf(Locale.ROOT, "%s in %s -> %s: health %.2f -> %.2f, coating '%s'%n", skill, element,
                    Morphs.of(skill, Morphs.elementFor(skill, element)), target.getMaxHealth(), target.getHealth(),
                    wielder.getPersistentData().getString("bk_coating"));
            System.out.println("  sent " + sent(level) + ", spawned " + spawned + ", sounds " + level.sounds.size());
            target.discard();
        }
        wielder.getPersistentData().putString("bk_element", "frost");
        Mob target = Example.target(level, 0, Example.FLOOR, 3);
        clear(level);
        ElementalArts.cast(level, wielder, new Vec3(0, Example.FLOOR, 2.5), 6f, Morphs.Skill.ELEMENTAL_STRIKE_2, 6f);
        Example.tick(level, 100);
        System.out.printf(Locale.ROOT, "cast ELEMENTAL_STRIKE_2 with the wielder's FROST: health %.2f, sent %s%n",
                target.getHealth(), sent(level));
        clear(level);
        ElementalArts.begin(wielder, Morphs.Skill.KATANA_STANCE_1);
        ElementalArts.look(wielder, Morphs.Skill.FLAME_TRAIL);
        System.out.println("begin + look: infused " + InfusedArts.infused(wielder, null) + ", sent " + sent(level));
        clear(level);
        ElementalArts.sweep(level, wielder, Morphs.Skill.SPINNING_SLASH_1, wielder.position().add(0, 1.2, 0), 6f, 0, 1);
        Example.tick(level, 20);
        System.out.printf(Locale.ROOT, "sweep stroke 0 of 1 in FROST: health %.2f, sent %s, sounds %s%n",
                target.getHealth(), sent(level), level.sounds);
    }

    /**
     * Melee hits of 4 damage dealt through Epic Fight damage sources: this mod's clips with an element
     * (infused by the clip's own bindings) and without (plain skill), and another mod's stance attack
     * before and after ElementalArts.begin opens the window, 51 ticks later, and after the clip is cut.
     */
    static void infused(ServerLevel level) {
        AnimationManager.AnimationAccessor<?>[] other = new AnimationManager.AnimationAccessor<?>[1];
        new AnimationManager.AnimationRegistryEvent().newBuilder("er_animations", b -> other[0] =
                b.nextAccessor("biped/skill/katana_stance_attack1", a -> new ActionAnimation(a, 4f)));
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        wielder.getPersistentData().putString("bk_element", "fire");
        hit(level, wielder, RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_attack1"), "mod clip with bindings, FIRE");
        hit(level, wielder, RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), "mod clip without bindings, FIRE");
        patch.getAnimator().playAnimation(other[0], 0);
        hit(level, wielder, other[0], "other mod, FIRE, no window");
        ElementalArts.begin(wielder, Morphs.Skill.KATANA_STANCE_1);
        System.out.println("begin sent " + sent(level));
        hit(level, wielder, other[0], "other mod, FIRE, window open");
        Example.tick(level, 51);
        hit(level, wielder, other[0], "other mod, FIRE, 51 ticks later");
        patch.getAnimator().playAnimation(other[0], 0);
        ElementalArts.begin(wielder, Morphs.Skill.KATANA_STANCE_1);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_muleta_hold"), 0);
        Example.tick(level, 1);
        hit(level, wielder, other[0], "other mod, FIRE, window's clip cut");
        wielder.getPersistentData().remove("bk_element");
        hit(level, wielder, RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), "mod clip, no element (plain)");
        hit(level, wielder, other[0], "other mod, no element");
    }

    private static void hit(ServerLevel level, ServerPlayer wielder, AnimationManager.AnimationAccessor<?> clip, String what) {
        Mob target = Example.target(level, 0, Example.FLOOR, 1.5);
        target.hurt(new EpicFightDamageSource(level.damageSources().playerAttack(wielder), clip), 4f);
        System.out.printf(Locale.ROOT, "%-36s %s: health %.2f -> %.2f%n", what, clip, target.getMaxHealth(), target.getHealth());
        target.discard();
    }

    /** Ticks the level, counting the effect entities (non-living) seen alive by class. */
    static Map<String, Integer> run(ServerLevel level, int ticks) {
        Set<Entity> seen = new HashSet<>();
        for (int i = 0; i < ticks; i++) {
            seen.addAll(level.getEntities(null, new AABB(-64, 0, -64, 64, 128, 64), e -> !(e instanceof LivingEntity)));
            Example.tick(level, 1);
        }
        Map<String, Integer> kinds = new TreeMap<>();
        seen.forEach(e -> kinds.merge(e.getClass().getSimpleName(), 1, Integer::sum));
        return kinds;
    }

    static void clear(ServerLevel level) {
        level.sounds.clear();
        level.particles.clear();
        level.packets.clear();
    }

    /** The packets sent, counted by kind (flight packets by kind and school). */
    static Map<String, Integer> sent(ServerLevel level) {
        Map<String, Integer> kinds = new TreeMap<>();
        for (Object p : level.packets) {
            String k = p instanceof FlightPacket f ? f.kind() + (f.spec() == null ? "" : "/" + f.spec().school()) : p.getClass().getSimpleName();
            kinds.merge(k, 1, Integer::sum);
        }
        return kinds;
    }
}
