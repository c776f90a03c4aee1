/*
 * Registry ids of Epic Fight animations (null for null or unregistered animations).
 */
package com.bk.arts.util;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class AnimationIds {
    private AnimationIds() {}

    public static ResourceLocation id(DynamicAnimation animation) {
        return animation instanceof StaticAnimation s ? s.getRegistryName() : null;
    }
}
