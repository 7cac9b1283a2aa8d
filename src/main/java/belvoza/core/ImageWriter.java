package belvoza.core;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Grava uma imagem no formato GIF (javax.imageio).
 */
public class ImageWriter {
  private Image image;
  private FileOutputStream out;

  public ImageWriter(Image image, FileOutputStream out) {
    this.image = image;
    this.out = out;
  }

  /**
   * Writes the image as GIF to the stream (the stream stays open; the caller closes it).
   * @throws IOException when there is no image or no GIF writer.
   */
  public void write() throws IOException {
    if (image == null || out == null) throw new IOException("ImageWriter: imagem ou arquivo ausente");
    BufferedImage rgb = toRgb(image);
    // ImageIO.write returns false, rather than throwing, when no writer handles the format.
    if (!ImageIO.write(rgb, "gif", out)) {
      throw new IOException("ImageWriter: não há gravador de GIF");
    }
    // Flushed, not closed: the stream belongs to the caller.
    out.flush();
  }

  /** Copies any AWT image into an RGB image (white under transparent parts). */
  private static BufferedImage toRgb(Image img) throws IOException {
    // An image already in INT_RGB is written as it is, without a copy.
    if (img instanceof BufferedImage && ((BufferedImage) img).getType() == BufferedImage.TYPE_INT_RGB) {
      return (BufferedImage) img;
    }
    int w = img.getWidth(null);
    int h = img.getHeight(null);
    // getWidth and getHeight give -1 while the size is not known yet.
    if (w < 0 || h < 0) {
      // An image still loading: wait for it once.
      MediaTracker tracker = new MediaTracker(new Panel());
      tracker.addImage(img, 0);
      try {
        tracker.waitForID(0);
      } catch (InterruptedException e) {
        // The interrupt flag is restored. The sizes read below may still be -1, which ends in the
        // "sem tamanho" error.
        Thread.currentThread().interrupt();
      }
      w = img.getWidth(null);
      h = img.getHeight(null);
    }
    if (w <= 0 || h <= 0) throw new IOException("ImageWriter: imagem sem tamanho");
    BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = rgb.getGraphics();
    // TYPE_INT_RGB has no alpha: the white fill is what shows under transparent pixels.
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return rgb;
  }
}
