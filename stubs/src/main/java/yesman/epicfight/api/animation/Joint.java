/* Stand-in for the host: a named armature joint. */
package yesman.epicfight.api.animation;

public final class Joint {
    public static final Joint EMPTY = new Joint("empty");

    private final String name;

    public Joint(String name) { this.name = name; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
