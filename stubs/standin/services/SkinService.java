package standin.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Stand-in for the skin-signing web service: takes a skin PNG (POST body) and answers {"value", "signature"}: the
 * textures value (base64 JSON naming a texture URL made from the image's SHA-256) signed SHA256withRSA with this
 * service's own key. Refuses anything that is not a 64x64 or 64x32 image with 400 and a reason.
 */
public final class SkinService implements HttpHandler {
    private final KeyPair key;
    /** How many skins it has signed. */
    public final AtomicInteger signed = new AtomicInteger();

    public SkinService() throws GeneralSecurityException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        key = gen.generateKeyPair();
    }

    @Override public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] png = ex.getRequestBody().readAllBytes();
            BufferedImage img = ex.getRequestMethod().equals("POST") ? ImageIO.read(new ByteArrayInputStream(png)) : null;
            if (img == null || img.getWidth() != 64 || (img.getHeight() != 64 && img.getHeight() != 32)) {
                reply(ex, 400, img == null ? "Not a PNG image" : "A skin must be 64x64 or 64x32 pixels");
                return;
            }
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
            String textures = "{\"timestamp\":" + System.currentTimeMillis() + ",\"textures\":{\"SKIN\":{\"url\":\"http://"
                    + ex.getRequestHeaders().getFirst("Host") + "/texture/" + hash + "\"}}}";
            String value = Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8));
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(key.getPrivate());
            sig.update(value.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(sig.sign());
            signed.incrementAndGet();
            reply(ex, 200, "{\"value\":\"" + value + "\",\"signature\":\"" + signature + "\"}");
        } catch (GeneralSecurityException e) {
            reply(ex, 500, e.toString());
        }
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
}
