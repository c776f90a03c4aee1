/* Stand-in for the host: a block kind with one collision shape and one default state. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final VoxelShape collisionShape;
    private final BlockState defaultState;

    public Block(VoxelShape collisionShape) {
        this.collisionShape = collisionShape;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public VoxelShape getCollisionShape() { return collisionShape; }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
