/*
 * Which animations count as plain skills for the plain-skill damage bonus: this mod's clips whose
 * timeline clip has no damaging binding, or that the timeline does not hold.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;

public final class ArtDamageScope {
    private ArtDamageScope() {}

    public static boolean plainSkill(String namespace, String path) {
        return BKWeaponArts.MODID.equals(namespace)
                && !RosterEffectBindings.hasIndependentDamage(path.substring(path.lastIndexOf('/') + 1), null);
    }
}
