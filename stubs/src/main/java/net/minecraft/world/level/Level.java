/* Stand-in for the host: a world holding blocks (by position) and entities (by id), answering block, ray and
 * entity queries, and recording every sound, particle and packet in public lists for a run to print. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public final boolean isClientSide;
    /**
     * Seeded with 0 here, so runs repeat the same rolls; Minecraft seeds a level's random
     * unpredictably.
     */
    public final RandomSource random = RandomSource.create(0L);
    /** One entry per played sound: "<soundId> @ x y z vol v pitch p". */
    public final List<String> sounds = new ArrayList<>();
    /** One entry per sendParticles/addParticle: "<particleId> @ x y z x<count>". */
    public final List<String> particles = new ArrayList<>();
    /** Every payload/packet sent from or to this level. */
    public final List<Object> packets = new ArrayList<>();
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(boolean isClientSide) { this(isClientSide, new RegistryAccess()); }

    protected Level(boolean isClientSide, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    /** Stand-in tick: game time advances, every live entity ticks (those added meanwhile wait), removed ones leave. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.values().removeIf(entity -> {
            if (entity.isRemoved() && isClientSide) entity.onClientRemoval();
            return entity.isRemoved();
        });
    }

    // ---- blocks and chunks

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState()); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored in this stub, and no neighbour updates, block entity changes or
        // client updates follow, as they would in Minecraft.
        BlockState old = state.isAir() ? blocks.remove(pos.asLong()) : blocks.put(pos.asLong(), state);
        return old != state && !(old == null && state.isAir());
    }

    public boolean hasChunk(int chunkX, int chunkZ) { return !unloadedChunks.contains(chunkKey(chunkX, chunkZ)); }

    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** Stand-in: marks a chunk as not loaded (every chunk is loaded otherwise). */
    public void unloadChunk(int chunkX, int chunkZ) { unloadedChunks.add(chunkKey(chunkX, chunkZ)); }

    private static long chunkKey(int chunkX, int chunkZ) { return (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32; }

    /** World-space collision shapes of the blocks overlapping the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX - 1.0E-7) - 1; x <= Mth.floor(box.maxX + 1.0E-7); x++) {
            for (int y = Mth.floor(box.minY - 1.0E-7) - 1; y <= Mth.floor(box.maxY + 1.0E-7); y++) {
                for (int z = Mth.floor(box.minZ - 1.0E-7) - 1; z <= Mth.floor(box.maxZ + 1.0E-7); z++) {
                    VoxelShape shape = getBlockState(pos.set(x, y, z)).getCollisionShape(this, pos);
                    if (shape.isEmpty()) continue;
                    VoxelShape moved = shape.move(x, y, z);
                    if (moved.toAabbs().stream().anyMatch(box::intersects)) out.add(moved);
                }
            }
        }
        return out;
    }

    /** Walks the blocks along the segment and returns the first hit on a block shape (face and point), else a
     *  MISS at the end point. A segment starting inside a shape hits at once ("inside"). */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        if (!from.equals(to)) {
            double ex = Mth.lerp(-1.0E-7, to.x, from.x), ey = Mth.lerp(-1.0E-7, to.y, from.y), ez = Mth.lerp(-1.0E-7, to.z, from.z);
            double sx = Mth.lerp(-1.0E-7, from.x, to.x), sy = Mth.lerp(-1.0E-7, from.y, to.y), sz = Mth.lerp(-1.0E-7, from.z, to.z);
            int x = Mth.floor(sx), y = Mth.floor(sy), z = Mth.floor(sz);
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z));
            if (hit != null) return hit;
            double dx = ex - sx, dy = ey - sy, dz = ez - sz;
            int stepX = Mth.sign(dx), stepY = Mth.sign(dy), stepZ = Mth.sign(dz);
            double tdx = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
            double tdy = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
            double tdz = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
            double tx = tdx * (stepX > 0 ? 1.0 - Mth.frac(sx) : Mth.frac(sx));
            double ty = tdy * (stepY > 0 ? 1.0 - Mth.frac(sy) : Mth.frac(sy));
            double tz = tdz * (stepZ > 0 ? 1.0 - Mth.frac(sz) : Mth.frac(sz));
            while (tx <= 1.0 || ty <= 1.0 || tz <= 1.0) {
                if (tx < ty && tx < tz) {
                    x += stepX;
                    tx += tdx;
                } else if (ty < tz && ty <= tx) {
                    y += stepY;
                    ty += tdy;
                } else {
                    z += stepZ;
                    tz += tdz;
                }
                hit = clipBlock(context, new BlockPos(x, y, z));
                if (hit != null) return hit;
            }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos) {
        VoxelShape shape = context.getBlockShape(getBlockState(pos), this, pos);
        Vec3 from = context.getFrom(), d = context.getTo().subtract(from);
        if (shape.isEmpty() || d.lengthSqr() < 1.0E-7) return null;
        Vec3 start = from.add(d.scale(0.001));
        for (AABB box : shape.toAabbs()) {
            if (box.contains(start.x - pos.getX(), start.y - pos.getY(), start.z - pos.getZ())) {
                return new BlockHitResult(start, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(shape.toAabbs(), from, context.getTo(), pos);
    }

    // ---- entities

    /** Adds an entity (its id comes from the Entity counter); false when removed or already present. */
    public boolean addFreshEntity(Entity entity) {
        // No EntityJoinLevelEvent is posted, and a duplicate is found by numeric id; in Minecraft,
        // NeoForge's join event can cancel the add, and a server level rejects an entity whose
        // UUID is already present.
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) out.add(entity);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> !entity.isSpectator());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) out.add(type.cast(entity));
        }
        return out;
    }

    // ---- recorded output

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The excluded player is ignored and every call is recorded, whereas Minecraft's server
        // level sends the sound to nearby players other than the excluded one.
        recordSound(sound, x, y, z, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Recorded on both sides with the velocity dropped; in Minecraft, addParticle does nothing
        // on a server level and spawns a particle only in a client level.
        recordParticle(particle, x, y, z, 1);
    }

    protected void recordSound(SoundEvent sound, double x, double y, double z, float volume, float pitch) {
        sounds.add(String.format(Locale.ROOT, "%s @ %.2f %.2f %.2f vol %.2f pitch %.2f", sound.getLocation(), x, y, z, volume, pitch));
    }

    protected void recordParticle(ParticleOptions particle, double x, double y, double z, int count) {
        Object id = BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType());
        particles.add(String.format(Locale.ROOT, "%s @ %.2f %.2f %.2f x%d", id != null ? id : particle.getType(), x, y, z, count));
    }
}
