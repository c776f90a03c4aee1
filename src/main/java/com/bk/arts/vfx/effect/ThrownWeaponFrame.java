/*
 * The pose of a thrown weapon as synced on a SurgeEntity: a private copy of the pose tag (an
 * empty tag is the default, untransformed pose).
 */
package com.bk.arts.vfx.effect;

import net.minecraft.nbt.CompoundTag;

public record ThrownWeaponFrame(CompoundTag pose) {
    public static ThrownWeaponFrame read(CompoundTag tag) {
        return new ThrownWeaponFrame(tag.copy());
    }
}
