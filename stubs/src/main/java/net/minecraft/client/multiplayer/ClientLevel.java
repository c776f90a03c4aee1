/* Stand-in for the host: the client's level (isClientSide true); local sounds are recorded in sounds. Made with a
   server level, it is a loopback client of it: each tick, before its entities tick, the host's entity sync runs
   plainly. Every server entity reaches it as a copy made by its type (same id and uuid, position, rotation and
   synced data), copies follow their server entity and leave with it; an entity already here under a server
   entity's id (the local player) stands for it and is left to the client. */
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final Set<Integer> copies = new HashSet<>();

    public ClientLevel() { this(null); }

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        recordSound(sound, x, y, z, volume, pitch);
    }

    @Override
    public void tick() {
        if (server != null) syncEntities();
        super.tick();
    }

    private void syncEntities() {
        for (Entity entity : server.getAllEntities()) {
            Entity copy = getEntity(entity.getId());
            if (copy == null && !copies.contains(entity.getId())) {
                copy = entity.getType().create(this);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ());
                addFreshEntity(copy);
                copies.add(entity.getId());
            }
            if (copy == null || !copies.contains(entity.getId())) continue;
            copy.setPos(entity.position());
            copy.setYRot(entity.getYRot());
            copy.getEntityData().assignValues(entity.getEntityData());
        }
        copies.removeIf(id -> {
            if (server.getEntity(id) != null) return false;
            Entity copy = getEntity(id);
            if (copy != null) copy.discard();
            return true;
        });
    }
}
