/* Stand-in for the host: Epic Fight's item renderer; only its trail is kept. */
package yesman.epicfight.client.renderer.patched.item;

import yesman.epicfight.api.client.animation.property.TrailInfo;

public class RenderItemBase {
    private final TrailInfo trailInfo;

    public RenderItemBase(TrailInfo trailInfo) { this.trailInfo = trailInfo; }

    public TrailInfo trailInfo() { return trailInfo; }
}
