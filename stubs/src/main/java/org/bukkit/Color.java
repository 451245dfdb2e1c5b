// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit;

public final class Color {
    public static final Color RED = fromRGB(255, 0, 0);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
