/*
 * Render types of the mod's own drawing: solidGlass is the full-bright translucent quad type the
 * crucible wings are drawn with (position, colour, uv, overlay, light, normal).
 */
package com.bk.arts.vfx.client;

import net.minecraft.client.renderer.RenderType;

public final class VfxRenderTypes {
    private VfxRenderTypes() {}

    private static final RenderType SOLID_GLASS = new RenderType("bks_weapon_arts:solid_glass");

    public static RenderType solidGlass() {
        return SOLID_GLASS;
    }
}
