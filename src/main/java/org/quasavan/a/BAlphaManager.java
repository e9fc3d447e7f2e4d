package org.quasavan.a;

public class BAlphaManager {
    private static BAlphaManager manager = null;
    private int alpha = 255;

    public static BAlphaManager c() {
        if (manager == null) {
            manager = new BAlphaManager();
        }
        return manager;
    }

    public void a(int alpha) {
        this.alpha = alpha;
    }

    public int b() {
        return alpha;
    }
}
