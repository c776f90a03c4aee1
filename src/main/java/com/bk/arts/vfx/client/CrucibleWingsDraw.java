/*
 * Draws mirrored wing cells attached to an actor's chest joint while the crucible wings attack
 * animation plays. The cell grid is read once from a bundled JSON resource. Each frame, render
 * checks that the followed actor has an Epic Fight patch playing that animation. It derives a fade
 * alpha and a fold angle from the interpolated animation time, then emits one colored quad per
 * cell on each side through the chest joint's world transform.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.util.AnimationIds;
import com.bk.arts.vfx.entity.VfxEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Draws the crucible wings as colored cells attached to the actor's chest joint during the wings attack. */
public final class CrucibleWingsDraw {
    /**
     * Loaded during class initialization. A missing resource or a read failure leaves the class
     * unusable from the first render call onward.
     */
    private static final int[][] CELLS = load();

    /** Reads the cell list ({x, y, rgb} per entry) from the bundled JSON. */
    private static int[][] load() {
        try (InputStream in = CrucibleWingsDraw.class.getResourceAsStream("/assets/bks_weapon_arts/crucible_wings.json")) {
            JsonArray data = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("cells");
            // Each entry must be an array of at least three ints: the grid column, the grid row
            // and a packed 0xRRGGBB color.
            int[][] out = new int[data.size()][3];
            for (int i = 0; i < out.length; i++) for (int j = 0; j < 3; j++) out[i][j] = data.get(i).getAsJsonArray().get(j).getAsInt();
            return out;
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public static void render(VfxEntity entity, PoseStack poses, MultiBufferSource buffers, float partial) {
        // Rendering needs a living followed actor, because the pose comes from its Epic Fight
        // patch.
        if (!(entity.followedActor() instanceof LivingEntity actor)) return;
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(actor, LivingEntityPatch.class);
        if (patch == null || patch.getClientAnimator() == null) return;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) return;
        StaticAnimation anim = (StaticAnimation) player.getRealAnimation().get();
        ResourceLocation id = AnimationIds.id(anim);
        // The animation is matched on the path suffix only, so the namespace of the id does not
        // matter.
        if (!(id != null && id.getPath().endsWith("biped_weapon_skill_crucible_wings_attack1"))) return;
        // Interpolates between the previous and current elapsed times by the partial tick for
        // smooth motion between ticks.
        float time = player.getPrevElapsedTime() + (player.getElapsedTime() - player.getPrevElapsedTime()) * partial;
        // Fade in from 0.15s over 0.2s, fade out over the 0.25s before 2.95s.
        float alpha = Math.max(0f, Math.min(1f, Math.min((time - 0.15f) / 0.20f, (2.95f - time) / 0.25f)));
        // Worked example: at time 0.25 the fade-in term is 0.5 and the fade-out term is 10.8, so
        // alpha is 0.5. At 2.85 the terms are 13.5 and 0.4, so alpha is 0.4. Before 0.15s or after
        // 2.95s alpha clamps to 0 and nothing is drawn.
        if (alpha <= 0f) return;
        Armature arm = patch.getArmature();
        Pose pose = patch.getClientAnimator().getPose(partial);
        // Combines a 180-degree Y rotation with the patch's model matrix so that joint transforms
        // come out in world orientation.
        OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180f, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(partial));
        OpenMatrix4f chest = arm.getBoundTransformFor(pose, arm.searchJointByName("Chest")).mulFront(world);
        // Both positions are interpolated with the same partial tick. Chest-space points are moved
        // to the actor's position, then made relative to the VFX entity, which is where the pose
        // matrix starts.
        Vec3 origin = new Vec3(actor.xo + (actor.getX()-actor.xo)*partial, actor.yo + (actor.getY()-actor.yo)*partial, actor.zo + (actor.getZ()-actor.zo)*partial);
        Vec3 vfxOrigin = new Vec3(entity.xo + (entity.getX()-entity.xo)*partial, entity.yo + (entity.getY()-entity.yo)*partial, entity.zo + (entity.getZ()-entity.zo)*partial);
        VertexConsumer consumer = buffers.getBuffer(VfxRenderTypes.solidGlass());
        Matrix4f mat = poses.last().pose();
        // The fold is in radians. It starts at 0.55 up to 0.15s and shrinks linearly to 0 by
        // 0.65s, plus a 0.06 sine flutter. At time 0.4 the base term is 0.275 and the flutter is
        // about 0.06, giving roughly 0.335.
        double fold = 0.55 * (1.0 - Math.min(1.0, Math.max(0.0, (time - 0.15) / 0.5))) + 0.06 * Math.sin(time * 4f);
        // side -1 and 1 mirror every cell across the chest.
        for (int side : new int[]{-1, 1}) for (int[] cell : CELLS) {
            int rgb = cell[2];
            // The four corner offsets walk each cell's square in order so that it forms one quad.
            for (int[] k : new int[][]{{0,0},{1,0},{1,1},{0,1}}) {
                // Each cell is a quad anchored at the spine and swung out by the fold angle.
                double x = (cell[0] + k[0]) * 0.05;
                // Rows are flipped against 18 so that row 0 sits highest. Cells are 0.05 wide. For
                // example, cell (2, 3) has its first corner at x 0.10 and y 0.75.
                double y = (18 - cell[1] - k[1]) * 0.05;
                // x is split into a lateral part, x·cos(fold), and a depth part, x·sin(fold), so a
                // larger fold swings the wing backward. The point starts from fixed chest offsets
                // of 0.18 sideways, 0.20 up and 0.23 deep.
                Vec3 p = OpenMatrix4f.transform(chest, new Vec3(side * (0.18 + x * Math.cos(fold)), 0.20 + y, 0.23 + x * Math.sin(fold))).add(origin).subtract(vfxOrigin);
                // The packed rgb is unpacked into 0–1 channels, and the shared alpha is applied.
                // The UV is fixed at the center, so only vertex color shows.
                consumer.addVertex(mat, (float)p.x, (float)p.y, (float)p.z)
                        .setColor(((rgb >> 16) & 255)/255f, ((rgb >> 8) & 255)/255f, (rgb & 255)/255f, alpha)
                        .setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 0f, 1f);
            }
        }
    }
}
