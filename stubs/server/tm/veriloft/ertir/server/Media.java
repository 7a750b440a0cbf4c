/*
 * Part of the stand-in for the app's REST server (see StubServer). Uploaded files, kept in memory
 * under a folder ("media" or "avatars") and a generated name. Image sizes and thumbnails come from
 * javax.imageio; other files are kept as they came (application/octet-stream, .bin), with no size.
 */
package tm.veriloft.ertir.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Media {

    record File(byte[] data, String type, int width, int height) {
    }

    private final Map<String, File> files = new ConcurrentHashMap<>();

    /** Stores the upload and answers its new file name. */
    String save(String folder, byte[] data) {
        File file = image(data);
        String extension;
        if (file != null) {
            extension = file.type().equals("image/jpeg") ? "jpg" : file.type().substring(file.type().indexOf('/') + 1);
        } else {
            extension = "bin";
            file = new File(data, "application/octet-stream", 0, 0);
        }
        String fileName = Store.randomHex(8) + "." + extension;
        files.put(folder + "/" + fileName, file);
        return fileName;
    }

    /** The data as an image file with its type and size, or null when no image reader knows it. */
    private static File image(byte[] data) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return null;
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                return new File(data, reader.getOriginatingProvider().getMIMETypes()[0], reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            return null;
        }
    }

    File get(String folder, String name) {
        return name == null ? null : files.get(folder + "/" + name);
    }

    /**
     * Scales an image down as thumb.php does: with one side given (the other 0) the picture keeps
     * its proportions; with both it is cut to that box from the middle. A picture already small
     * enough, or one that cannot be read, comes back as it is. Thumbnails are JPEG, or PNG where the
     * picture has transparency.
     */
    static File thumb(File file, int width, int height) {
        if (file.width() == 0 || (width <= 0 && height <= 0)) return file;
        double scale = width > 0 && height > 0
                ? Math.max((double) width / file.width(), (double) height / file.height())
                : width > 0 ? (double) width / file.width() : (double) height / file.height();
        if (scale >= 1) return file;
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(file.data()));
            if (source == null) return file;
            int scaledWidth = Math.max(1, (int) Math.round(file.width() * scale));
            int scaledHeight = Math.max(1, (int) Math.round(file.height() * scale));
            int boxWidth = width > 0 && height > 0 ? Math.min(width, scaledWidth) : scaledWidth;
            int boxHeight = width > 0 && height > 0 ? Math.min(height, scaledHeight) : scaledHeight;
            boolean alpha = source.getColorModel().hasAlpha();
            BufferedImage thumb = new BufferedImage(boxWidth, boxHeight, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, (boxWidth - scaledWidth) / 2, (boxHeight - scaledHeight) / 2, scaledWidth, scaledHeight, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, alpha ? "png" : "jpeg", out);
            return new File(out.toByteArray(), alpha ? "image/png" : "image/jpeg", boxWidth, boxHeight);
        } catch (IOException e) {
            return file;
        }
    }
}
