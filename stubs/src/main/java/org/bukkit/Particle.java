// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit;

/**
 * Particles are the renderer's part; the stand-in only lists the ones the plugin spawns.
 */
public enum Particle {
    BLOCK, CLOUD, CRIT, DUST, HAPPY_VILLAGER, TOTEM_OF_UNDYING;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}
