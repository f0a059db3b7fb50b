package link.zhidou.free.talk.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * White pictures whose text lines are QR codes, one a line, top to bottom, the way the local OCR
 * reads them.
 */
public final class TestImages {
    private TestImages() {
    }

    /**
     * The lines as a PNG photo.
     */
    public static File photo(File file, int width, int height, String... lines) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels(width, height, lines), 0, width);
        file.getParentFile().mkdirs();
        ImageIO.write(picture, "png", file);
        return file;
    }

    /**
     * The lines as a camera preview frame (NV21: the luminance, then neutral colour).
     */
    public static byte[] frame(int width, int height, String... lines) {
        int[] pixels = pixels(width, height, lines);
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            nv21[i] = (byte) pixels[i];
        }
        return nv21;
    }

    /**
     * Each line's code fills the middle of its band of the height, quiet zone included.
     */
    private static int[] pixels(int width, int height, String... lines) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        int band = height / Math.max(1, lines.length);
        for (int i = 0; i < lines.length; i++) {
            BitMatrix code;
            try {
                code = new QRCodeWriter().encode(lines[i], BarcodeFormat.QR_CODE, 0, 0);
            } catch (WriterException e) {
                throw new IllegalArgumentException(e);
            }
            int scale = Math.min(width, band) / code.getWidth();
            int left = (width - code.getWidth() * scale) / 2;
            int top = i * band + (band - code.getHeight() * scale) / 2;
            for (int y = 0; y < code.getHeight() * scale; y++) {
                for (int x = 0; x < code.getWidth() * scale; x++) {
                    if (code.get(x / scale, y / scale)) {
                        pixels[(top + y) * width + left + x] = 0xFF000000;
                    }
                }
            }
        }
        return pixels;
    }
}
