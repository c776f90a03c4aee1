/*
 * Jobs of art stamping and held stances: stamps arts onto weapon copies and reads them back, then
 * holds the muleta stance while walking, and prints the stance packets and the motions the patch chose.
 */
package com.bk.arts.example;

import com.bk.arts.art.RosterStances;
import com.bk.arts.scroll.ArtStamp;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class StanceJobs {
    private StanceJobs() {
    }

    /** The item registered under id, registering it first as the host (or its mod) would. */
    public static Item weapon(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        return BuiltInRegistries.ITEM.getOptional(key)
                .orElseGet(() -> Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties())));
    }

    /** The Twin Prince's greatsword (default art corrected to Stance), a plain sword stamped and unstamped, an empty hand. */
    static void stamp(ServerLevel level) {
        ItemStack twin = new ItemStack(weapon("er_animations:twin_princes_greatsword"));
        ItemStack plain = new ItemStack(weapon("minecraft:iron_sword"));
        System.out.println("twin default: " + ArtStamp.get(twin) + " has " + ArtStamp.has(twin));
        ItemStack twinMuleta = ArtStamp.stamped(twin, "bks_weapon_arts:muleta");
        System.out.println("twin stamped muleta: " + ArtStamp.get(twinMuleta));
        System.out.println("twin stamped sacred_light_and_flame: "
                + ArtStamp.get(ArtStamp.stamped(twinMuleta, "bks_weapon_arts:sacred_light_and_flame")));
        System.out.println("plain: " + ArtStamp.get(plain) + " has " + ArtStamp.has(plain));
        ItemStack stamped = ArtStamp.stamped(plain, "bks_weapon_arts:muleta");
        System.out.println("plain stamped: " + ArtStamp.get(stamped) + " has " + ArtStamp.has(stamped) + " -> " + stamped);
        ItemStack unstamped = ArtStamp.unstamped(stamped);
        System.out.println("plain unstamped: " + ArtStamp.get(unstamped) + " has " + ArtStamp.has(unstamped)
                + "; stamped copy still " + ArtStamp.get(stamped));
        System.out.println("callers' stacks unchanged: " + twin + ", " + plain);
        System.out.println("empty hand: " + ArtStamp.get(ItemStack.EMPTY) + " has " + ArtStamp.has(ItemStack.EMPTY));
    }

    /** Holds muleta with a stamped sword, walks one way then the other (steady for a few ticks), stands, leaves. */
    static void stance(ServerLevel level) {
        ServerPlayer player = Example.wielder(level, 0, 0);
        ServerPlayerPatch patch = new ServerPlayerPatch(player);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(new ItemStack(weapon("minecraft:iron_sword")), "bks_weapon_arts:muleta"));
        RosterStances.enter(player, "muleta");
        report(level, player, patch, "enter muleta");
        walk(level, player, new Vec3(0.2, 0, 0), 5);
        report(level, player, patch, "walk +X 5 ticks");
        walk(level, player, new Vec3(-0.2, 0, 0), 5);
        report(level, player, patch, "walk -X 5 ticks");
        walk(level, player, Vec3.ZERO, 3);
        report(level, player, patch, "stand 3 ticks");
        RosterStances.leave(player);
        report(level, player, patch, "leave");
    }

    private static void walk(ServerLevel level, ServerPlayer player, Vec3 motion, int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.setDeltaMovement(motion);
            Example.tick(level, 1);
        }
    }

    private static void report(ServerLevel level, ServerPlayer player, ServerPlayerPatch patch, String step) {
        Example.print(step + ": packets", level.packets);
        level.packets.clear();
        Map<String, Object> motions = new TreeMap<>();
        patch.getLivingAnimations().forEach((motion, clip) -> motions.put(motion.toString(), clip.registryName().getPath().replace("biped/skill/", "")));
        System.out.println("  held " + RosterStances.held(player) + ", motions " + motions);
    }
}
