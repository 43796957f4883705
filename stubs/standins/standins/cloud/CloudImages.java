/*
 * Stand-in for the cloud server: its icon images. Every icon path the server hands out
 * (/api/image/images/<n>, or any other iconUrl in the store) is answered with a small solid-colour
 * PNG drawn here; the colour follows the image id (or the path), so each icon looks different.
 */
package standins.cloud;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class CloudImages {

    private static final int SIZE = 48;
    private static final Map<Integer, byte[]> cache = new ConcurrentHashMap<Integer, byte[]>();

    /** The PNG for image id n. */
    public static byte[] png(int n) {
        byte[] png = cache.get(n);
        if (png == null) {
            png = draw(Color.HSBtoRGB((n * 47 % 360) / 360f, 0.6f, 0.85f));
            cache.put(n, png);
        }
        return png;
    }

    /** The PNG for an icon path: /api/image/images/<n> by its number, any other path by its hash. */
    public static byte[] png(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.toLowerCase().startsWith("/api/image/images/") && last.matches("\\d{1,9}")) {
            return png(Integer.parseInt(last));
        }
        return png(path.hashCode() & 0xffff);
    }

    private static byte[] draw(int rgb) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
