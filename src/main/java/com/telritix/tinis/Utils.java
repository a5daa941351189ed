package com.telritix.tinis;

import android.graphics.Bitmap;

/**
 * Image helpers for the post screens.
 */
public class Utils {

    /**
     * Returns a copy of the bitmap scaled to exactly new_width x new_height, filtered so a
     * downscaled photo stays smooth. The callers pick the height that keeps the aspect ratio.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap, int new_width, int new_height) {
        return Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
    }
}
