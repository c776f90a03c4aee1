/*
 * Ticks every added effect once per server tick (ServerTickEvent.Post) until it reports done.
 * Effects added while the list is being ticked join it after that pass; a server stop clears all.
 */
package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "bks_weapon_arts")
public final class EffectTicker {
    private static final List<TickingEffect> LIVE = new ArrayList<>();
    private static final List<TickingEffect> ADDED = new ArrayList<>();
    private static boolean ticking;

    private EffectTicker() {}

    public static void add(TickingEffect effect) {
        (ticking ? ADDED : LIVE).add(effect);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ticking = true;
        try {
            for (Iterator<TickingEffect> it = LIVE.iterator(); it.hasNext(); ) {
                TickingEffect effect = it.next();
                if (effect.tick()) it.remove();
            }
        } finally {
            ticking = false;
            LIVE.addAll(ADDED);
            ADDED.clear();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LIVE.clear();
        ADDED.clear();
    }
}
