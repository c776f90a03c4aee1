/* Stand-in for the host: Epic Fight's render engine; item renderers exist only where the host registered one. */
package yesman.epicfight.client.events.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;

public class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();

    /** Stand-in: item -> renderer, filled by the host. */
    public final Map<Item, RenderItemBase> itemRenderers = new ConcurrentHashMap<>();

    public static RenderEngine getInstance() { return INSTANCE; }

    /** Null when no renderer is registered for the stack's item. */
    public RenderItemBase getItemRenderer(ItemStack stack) { return stack.isEmpty() ? null : itemRenderers.get(stack.getItem()); }
}
