/*
 * Replacement of the app's backend for local runs: draws the catalogue's pictures (card backgrounds, start page,
 * template and cover images under /mobile/static/) that the app downloads, as plain gradients in the colour the
 * catalogue names (or one derived from the path), since the product's artwork is not available.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Images {
    private Images() {
    }

    static byte[] render(String path, String color, boolean portrait) throws IOException {
        int w = portrait ? 720 : 900, h = portrait ? 1280 : 540;
        Color c;
        try {
            c = Color.decode(color);
        } catch (RuntimeException e) {
            c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, c.brighter(), w, h, c.darker()));
        g.fillRect(0, 0, w, h);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.18f));
        g.setColor(Color.WHITE);
        g.fillOval(w * 3 / 5, -h / 4, w * 3 / 4, w * 3 / 4);
        g.fillOval(-w / 5, h * 2 / 3, w / 2, w / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
