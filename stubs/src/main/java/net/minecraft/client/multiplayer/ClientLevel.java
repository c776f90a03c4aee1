/* Stand-in for the host: the client's level (isClientSide true); local sounds are recorded in sounds. */
package net.minecraft.client.multiplayer;

import java.util.Locale;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        sounds.add(String.format(Locale.ROOT, "%s @ %.2f %.2f %.2f vol %.2f pitch %.2f",
                sound.getLocation(), x, y, z, volume, pitch));
    }
}
