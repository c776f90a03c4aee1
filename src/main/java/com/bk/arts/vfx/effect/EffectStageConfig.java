/*
 * Configuration types of the staged effects: sound size classes, the selectable school of a
 * stage and a stage's choice (school plus explosion level).
 */
package com.bk.arts.vfx.effect;

public final class EffectStageConfig {
    private EffectStageConfig() {}

    public enum SizeClass { SMALL, MEDIUM, HEAVY }

    public enum SchoolChoice {
        FROST, NONE, FIRE, HOLY, LIGHTNING, GRAVITY, GLINTSTONE, DARK, BLOOD, POISON, WIND, DEATH,
        FRENZY, VELVET, ROT
    }

    public record Choice(SchoolChoice school, int explosionLevel) {}
}
