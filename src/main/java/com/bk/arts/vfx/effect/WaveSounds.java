/*
 * Travel sound of a TravellingWave: the style's sound on row 1 and then every `every` rows, with a
 * little random pitch spread.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class WaveSounds {
    private WaveSounds() {}

    public static void travel(ServerLevel level, Vec3 at, WaveVariant.SoundStyle style, int row, int every) {
        if (every <= 0 || (row - 1) % every != 0) return;
        Sfx.play(level, at.x, at.y, at.z, style.sound.get(), SoundSource.PLAYERS, 0.7F,
                style.pitch * (0.9F + level.random.nextFloat() * 0.2F));
    }
}
