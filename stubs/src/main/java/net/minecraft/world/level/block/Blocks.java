/* Stand-in for the host: the vanilla blocks the stand-in world builds with (full blocks, a bottom slab, air). */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each block here has one fixed collision shape, so the stone slab is always a bottom half, unlike
 * Minecraft, where slab states also give top and double shapes.
 */
public final class Blocks {
    public static final Block AIR = register("air", Shapes.empty());
    public static final Block STONE = register("stone", Shapes.block());
    public static final Block DEEPSLATE = register("deepslate", Shapes.block());
    public static final Block STONE_SLAB = register("stone_slab", Shapes.box(0, 0, 0, 1, 0.5, 1));
    public static final Block PACKED_ICE = register("packed_ice", Shapes.block());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Shapes.block());

    private Blocks() {}

    private static Block register(String name, VoxelShape shape) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(shape));
    }
}
