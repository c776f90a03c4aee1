/* Stand-in for the host: a named render type (buffers are keyed by it). */
package net.minecraft.client.renderer;

public class RenderType {
    private final String name;

    public RenderType(String name) { this.name = name; }

    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
