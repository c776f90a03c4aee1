/* Stand-in for the host: Epic Fight sounds the mod plays (ENDURACNE is Epic Fight's own spelling),
   registered in the sound registry when this class loads. */
package yesman.epicfight.registry.entries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class EpicFightSounds {
    private EpicFightSounds() {}

    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "epicfight");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENDURACNE = sound("sfx.enduracne");
    public static final DeferredHolder<SoundEvent, SoundEvent> SLAM_LIGHT = sound("sfx.slam_light");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHOOSH_SMALL = sound("entity.weapon.whoosh_small");

    static {
        // Registers the sounds as soon as this class loads, through a private bus, unlike Epic
        // Fight, whose register is hooked to the mod event bus during mod loading.
        IEventBus bus = new EventBus();
        SOUNDS.register(bus);
        bus.post(new RegisterEvent());
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("epicfight", name), 16f));
    }
}
