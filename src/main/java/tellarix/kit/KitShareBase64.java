/*
 * Wraps java.util.Base64 for share-code payloads: encode and decode use the URL-safe alphabet
 * without padding, and decodeLegacy uses the standard alphabet for VBK1 codes. Both decoders first
 * remove all whitespace, so codes split across chat lines still decode.
 */
package tellarix.kit;

import java.util.Base64;

/** URL-safe Base64 for share codes, plus standard Base64 for legacy codes. */
final class KitShareBase64 {

    private KitShareBase64() {}

    static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    static byte[] decode(String clean) {
        String stripped = clean.replaceAll("\\s+", "");
        try {
            return Base64.getUrlDecoder().decode(stripped);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Could not read kit ID — bad base64 (truncated in chat?).");
        }
    }

    static byte[] decodeLegacy(String clean) {
        return Base64.getDecoder().decode(clean.replaceAll("\\s+", ""));
    }
}
