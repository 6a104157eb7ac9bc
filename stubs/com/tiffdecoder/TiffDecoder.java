// Stand-in for com.tiffdecoder.TiffDecoder, a native libtiff decoder that no registry serves.
// It decodes for real with the JDK's javax.imageio, which reads TIFF; one image is open at a time.
package com.tiffdecoder;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class TiffDecoder {
    private static BufferedImage image;

    /** Reads the file: 0 when it was read, a negative number when not. */
    public static int nativeTiffOpen(String path) {
        try {
            image = ImageIO.read(new File(path));
        } catch (Exception e) {
            image = null;
        }
        return image == null ? -1 : 0;
    }

    public static int[] nativeTiffGetBytes() {
        int w = image.getWidth(), h = image.getHeight();
        return image.getRGB(0, 0, w, h, null, 0, w);
    }

    public static int nativeTiffGetWidth() {
        return image.getWidth();
    }

    public static int nativeTiffGetHeight() {
        return image.getHeight();
    }

    public static int nativeTiffGetLength() {
        return image.getWidth() * image.getHeight();
    }

    public static void nativeTiffClose() {
        image = null;
    }
}
