/*
 * Process-wide holder of the alpha that BR applies to the banner image.
 */
package org.quasavan.a;

public class BAlphaManager {
    private static BAlphaManager manager = null;
    /**
     * 255 means fully opaque until setAlpha is called.
     */
    private int alpha = 255;

    public static BAlphaManager get() {
        if (manager == null) {
            manager = new BAlphaManager();
        }
        return manager;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int alpha() {
        return alpha;
    }
}
