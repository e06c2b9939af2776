/*
 * Rotates a bitmap by building a matrix for the given angle and copying the source through it with
 * filtering into a new bitmap.
 */
package com.example.hmo.bns.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    /** The bitmap turned clockwise by degrees. */
    public static Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
