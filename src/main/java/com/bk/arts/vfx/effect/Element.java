/*
 * The elements an entity can carry. An entity's element is the Element name stored in its
 * persistent data under "bk_element" (NONE when missing or unknown). Each element but NONE maps to
 * a School; NONE has none (null), so callers branch on NONE before asking.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.School;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

public enum Element {
    FIRE(School.FIRE), FRENZY(School.FRENZY), FROST(School.FROST), LIGHTNING(School.LIGHTNING),
    HOLY(School.HOLY), DARK(School.DARK), OCCULT(School.DARK), GLINT(School.GLINT),
    MAGIC(School.GRAVITY), BLOOD(School.BLOOD), POISON(School.POISON), VELVET(School.VELVET), NONE(null);

    private final School school;

    Element(School school) {
        this.school = school;
    }

    public static Element of(LivingEntity entity) {
        String name = entity.getPersistentData().getString("bk_element").toUpperCase(Locale.ROOT);
        for (Element e : values()) {
            if (e.name().equals(name)) return e;
        }
        return NONE;
    }

    public School school() {
        return school;
    }

    /** Key of the element's look in the animation mod's elemental slash, e.g. "fire". */
    public String wakeKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
