/* Stand-in for the host: the client singleton (the loopback client shares the JVM with the server). */
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public Player player;
    /** Stand-in: set by the host to pause the client. */
    public boolean paused;

    public static Minecraft getInstance() { return INSTANCE; }

    public boolean isPaused() { return paused; }

    /** Stand-in: ticks the client level's entities (unless paused), then posts ClientTickEvent.Post. */
    public void tick() {
        if (level != null && !paused) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Stand-in: draws one frame into the buffers: each entity of the level goes through its registered renderer,
     *  its pose stack moved to the entity's interpolated position (the camera at the origin), full-bright. */
    public void renderFrame(float partialTick, MultiBufferSource buffers) {
        if (level == null) return;
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved()) continue;
            PoseStack poses = new PoseStack();
            poses.translate(Mth.lerp(partialTick, entity.xo, entity.getX()), Mth.lerp(partialTick, entity.yo, entity.getY()),
                    Mth.lerp(partialTick, entity.zo, entity.getZ()));
            EntityRenderers.rendererFor(entity).render(entity, entity.getYRot(), partialTick, poses, buffers, 15728880);
        }
    }
}
