/*
 * A moving sprite that bounces inside a fixed rectangle, with a rough overlap test against another
 * sprite.
 */
package com.welvinor.angelababy;

import android.graphics.Bitmap;

public final class Bubble {
    public Bitmap bitmap;
    int width;
    int height;
    public double x;
    public double y;
    double dx;
    double dy;
    boolean drawn;

    public Bubble(Bitmap b, int width, int height) {
        bitmap = Bitmap.createBitmap(b);
        this.width = width;
        this.height = height;
        reset();
    }

    /**
     * Velocity is reversed only when the sprite is at or past an edge and still heading toward it,
     * so a sprite that overshoots turns back once rather than flipping every frame. The right and
     * bottom edges include the bitmap size.
     */
    public final void update() {
        x += dx;
        if ((dx > 0 && (x + bitmap.getWidth()) >= width) || (dx < 0 && x <= 0))
            dx = -dx;
        y += dy;
        if ((dy > 0 && (y + bitmap.getHeight()) >= height) || (dy < 0 && y <= 0))
            dy = -dy;
    }

    /**
     * Compares the distance between the two top-left corners with this bitmap's width. For
     * example, width 60 and corners 30 and 40 apart give a distance of 50, which counts as a
     * collision.
     */
    public final boolean collidesWith(Bubble other) {
        double diameter = bitmap.getWidth();
        double dx = x - other.x;
        double dy = y - other.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > diameter)
            return false;
        return true;
    }

    /**
     * Puts the sprite at the bottom centre; for example, (480 - 60) / 2 = 210 in integer
     * arithmetic. Horizontal speed is in [-3, 3) and vertical speed in [-6, -3), so the sprite
     * always starts moving up. Clearing drawn makes the engine space the sprite out again.
     */
    public final void reset() {
        x = (width - bitmap.getWidth()) / 2;
        y = height;
        dx = (Math.random() * 6.0 - 3.0);
        dy = (Math.random() * 3.0 - 6.0);
        drawn = false;
    }
}
