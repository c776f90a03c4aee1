/* Stand-in for the host: a weapon trail segment in Tool_R joint space (either end may be null). */
package yesman.epicfight.api.client.animation.property;

import net.minecraft.world.phys.Vec3;

public record TrailInfo(Vec3 start, Vec3 end) {}
