/*
 * Holds three strings, a name, host and path, with no behavior.
 */
package unnamed;

public final class TextBundle {
    public String name;
    public String host;
    public String path;
}
