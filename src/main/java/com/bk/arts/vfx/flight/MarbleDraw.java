/*
 * Client-side marble leftovers: when a marble entity is removed, ghost leaves a fading trace of
 * its ribbon history as drifting smoke and a small puff of its school's motes where it ended.
 */
package com.bk.arts.vfx.flight;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MarbleDraw {
    private MarbleDraw() {}

    public static void ghost(FlightSpec spec, List<Vec3> history, Vec3 at) {
        Level level = Minecraft.getInstance().level;
        if (level == null) return;
        // Every other history point, rising a little so the trace drifts up as it fades.
        for (int i = 0; i < history.size(); i += 2) {
            Flight.put(level, ParticleTypes.CLOUD, history.get(i), new Vec3(0, 0.02, 0));
        }
        Flight.sphere(level, spec.school().mote(), at, spec.bodyL() * 0.5, 4 + spec.ribbon() / 2, 0.06);
    }
}
