// Stand-in for OpenCV Android's org.opencv.android.Utils (the served OpenCV is the desktop build,
// which has no Android Bitmap bridge): matToBitmap fills the bitmap from the Mat's pixels, read
// through the desktop OpenCV Mat API, with the checks and colour handling of OpenCV's
// nMatToBitmap2 (8-bit grey, RGB or RGBA Mat of the bitmap's size; CvException otherwise).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Fills the bitmap from the Mat's bytes in plain Java. A null mat here fails with a
 * NullPointerException at mat.dims(), unlike OpenCV, whose matToBitmap throws
 * IllegalArgumentException("mat == null") before any native call.
 */
public class Utils {
    /**
     * @param premultiplyAlpha for an RGBA Mat: true when its colours are not premultiplied by
     *                         alpha (the bitmap premultiplies them), false when they already are.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888 && bmp.getConfig() != Bitmap.Config.RGB_565) {
            throw new CvException("matToBitmap: the bitmap must be ARGB_8888 or RGB_565");
        }
        if (mat.dims() != 2 || mat.rows() != bmp.getHeight() || mat.cols() != bmp.getWidth()) {
            throw new CvException("matToBitmap: the Mat (" + mat.cols() + "x" + mat.rows()
                    + ") must be two-dimensional and of the bitmap's size (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        }
        int type = mat.type();
        if (type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4) {
            throw new CvException("matToBitmap: the Mat must be CV_8UC1, CV_8UC3 or CV_8UC4, not " + CvType.typeToString(type));
        }
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] colors = new int[width * height];
        for (int i = 0, p = 0; i < colors.length; i++, p += channels) {
            int r = data[p] & 0xFF;
            int g = channels == 1 ? r : data[p + 1] & 0xFF;
            int b = channels == 1 ? r : data[p + 2] & 0xFF;
            int a = channels == 4 ? data[p + 3] & 0xFF : 0xFF;
            if (channels == 4 && !premultiplyAlpha && a != 0xFF) {
                // Already premultiplied: undone here, since the bitmap takes plain colours.
                r = a == 0 ? 0 : Math.min(255, r * 255 / a);
                g = a == 0 ? 0 : Math.min(255, g * 255 / a);
                b = a == 0 ? 0 : Math.min(255, b * 255 / a);
            }
            colors[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(colors, 0, width, 0, 0, width, height);
    }
}
