/*
 * Styles of VfxEntity; ordinal 0 (SHOCKWAVE) is the default and the synced byte.
 */
package com.bk.arts.vfx.entity;

public enum VfxStyle {
    SHOCKWAVE, SHOCKWAVE_ROUGH, SPHERE, DOME, RUNE_CIRCLE, RUNE_CIRCLE_ALT, SIGIL_ORDER, CORE_DARK, VORTEX,
    PILLAR, RAYS, FLASH, CORE, FROST, ARC, SHAFT, SLASH, HALO, DESTINED_DEATH_AFTERMATH
}
