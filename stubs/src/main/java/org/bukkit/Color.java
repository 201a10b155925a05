// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int red, int green, int blue) {
        // Unlike Bukkit, there is no check that each part is 0 to 255.
        return new Color((red << 16) | (green << 8) | blue);
    }
}
