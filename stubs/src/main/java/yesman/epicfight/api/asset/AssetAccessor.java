/* Stand-in for the host: Epic Fight's handle to a registered asset. */
package yesman.epicfight.api.asset;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<A> extends Supplier<A> {
    @Override
    A get();

    ResourceLocation registryName();
}
