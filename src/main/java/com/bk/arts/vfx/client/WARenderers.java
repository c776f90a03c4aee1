/*
 * Client renderers of the mod's entity types, registered on the mod bus. Surges and beams draw
 * their particles themselves and spikes have no draw of their own, so they get the no-op
 * renderer; an effect entity is handed to CrucibleWingsDraw, which draws only a following wings
 * effect.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.registry.WAEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "bks_weapon_arts", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WARenderers {
    private WARenderers() {}

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WAEntities.SURGE.get(), NoopRenderer::new);
        event.registerEntityRenderer(WAEntities.BEAM.get(), NoopRenderer::new);
        event.registerEntityRenderer(WAEntities.SPIKE.get(), NoopRenderer::new);
        event.registerEntityRenderer(WAEntities.VFX.get(), VfxRenderer::new);
    }

    public static final class VfxRenderer extends EntityRenderer<VfxEntity> {
        public VfxRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(VfxEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource bufferSource, int packedLight) {
            CrucibleWingsDraw.render(entity, poseStack, bufferSource, partialTick);
        }

        @Override
        public ResourceLocation getTextureLocation(VfxEntity entity) {
            return TextureAtlas.LOCATION_BLOCKS;
        }
    }
}
