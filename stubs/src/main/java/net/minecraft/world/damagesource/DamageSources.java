/* Stand-in for the host: factory of damage sources over a level's damage-type registry. */
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess registries) { this.types = registries.registryOrThrow(Registries.DAMAGE_TYPE); }

    private DamageSource source(String id, Entity direct, Entity causing) {
        return new DamageSource(types.getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id))), direct, causing);
    }

    /**
     * generic() and magic() build a new source on each call here, while the host returns one
     * cached instance for each DamageSources object.
     */
    public DamageSource generic() { return source("generic", null, null); }
    public DamageSource magic() { return source("magic", null, null); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source("indirect_magic", direct, causing); }
    public DamageSource playerAttack(Player player) { return source("player_attack", player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return source("mob_attack", mob, mob); }
}
