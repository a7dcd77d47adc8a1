/*
 * Part of the backend stand-in (see StubServer): the files that data URLs point at. Pictures
 * under /files/img/ are plain one-colour PNGs made from their name; other files under /files/
 * are served from stubs/server/files when present.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

class FilesApi {

    static void register(StubServer server) {
        server.routePrefix("/files/", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String name = req.path.substring("/files/".length());
                try {
                    if (name.startsWith("img/")) {
                        return new StubServer.Raw(200, "image/png", picture(name));
                    }
                    Path file = Paths.get("stubs/server/files").resolve(name).normalize();
                    if (!file.startsWith(Paths.get("stubs/server/files")) || !Files.isRegularFile(file)) {
                        return new StubServer.Raw(404, "text/plain", new byte[0]);
                    }
                    return new StubServer.Raw(200, "application/octet-stream", Files.readAllBytes(file));
                } catch (IOException e) {
                    throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, e.toString());
                }
            }
        });
    }

    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
