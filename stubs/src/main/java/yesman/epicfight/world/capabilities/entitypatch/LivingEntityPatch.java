/* Stand-in for the host: Epic Fight's patch of a living entity (attaches itself on construction; the
   entity's tick ticks it). Model matrix: rotation about Y by (180 - body yaw), no translation; the body yaw
   interpolates from its value at the last patch tick to the entity's current yBodyRot. */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.damagesource.StunType;

public class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
    private final Animator animator = new Animator(this);
    private final EntityState state = new EntityState(this);
    private StunType lastStun;
    private float stunShield;
    private float bodyYawO = Float.NaN;

    public LivingEntityPatch(T entity) {
        this.original = entity;
        EpicFightCapabilities.attach(entity, this);
    }

    public T getOriginal() { return original; }

    public Armature getArmature() { return Armature.BIPED; }

    public Animator getAnimator() { return animator; }

    /** Null unless the entity is on a client level. */
    public Animator getClientAnimator() { return original.level().isClientSide() ? animator : null; }

    /** Null unless the entity is on a server level. */
    public Animator getServerAnimator() { return original.level().isClientSide() ? null : animator; }

    public OpenMatrix4f getModelMatrix(float partial) {
        float prev = Float.isNaN(bodyYawO) ? original.yBodyRot : bodyYawO;
        float delta = ((original.yBodyRot - prev) % 360 + 540) % 360 - 180;
        return new OpenMatrix4f().rotateDeg(180 - (prev + delta * partial), Vec3f.Y_AXIS);
    }

    public double getXOld() { return original.xo; }

    public double getYOld() { return original.yo; }

    public double getZOld() { return original.zo; }

    public EntityState getEntityState() { return state; }

    public void tick() {
        bodyYawO = original.yBodyRot;
        animator.tick();
    }

    public boolean applyStun(StunType type, float stunTime) {
        lastStun = type;
        return true;
    }

    /** The last stun applied, or null. */
    public StunType getLastStun() { return lastStun; }

    public float getStunShield() { return stunShield; }

    public void setStunShield(float value) { stunShield = value; }
}
