package weldebex.addedwhatif.compat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Merges two Dragon Block Rebirth hair blobs. Each blob is base64 text of gzipped data: a big-endian piece
 * count in bytes {@code [0..3]}, then that many {@link #PIECE_SIZE}-byte pieces from offset 4, then a
 * trailer of at most {@link #MAX_TRAILER} bytes.
 *
 * <p>The merged blob holds both sets of pieces and A's trailer, or is {@code null} when either input
 * can't be parsed.
 */
public final class HairData {
    private HairData() {}

    /** Bytes per hair piece. */
    private static final int PIECE_SIZE = 1068;
    /** Largest trailer accepted after the pieces. */
    private static final int MAX_TRAILER = 16;

    /**
     * Merge two hair blobs into one that holds both sets of pieces.
     *
     * @param hairA the first hair blob
     * @param hairB the second hair blob
     * @return the combined blob, or {@code null} if either can't be decoded/parsed
     */
    public static String merge(String hairA, String hairB) {
        try {
            byte[] a = decode(hairA);
            byte[] b = decode(hairB);
            if (a == null || b == null) return null;

            int pa = pieceCount(a);
            int pb = pieceCount(b);
            if (pa < 0 || pb < 0) return null;

            // The trailer is whatever follows the pieces; a negative value means the count claims
            // more bytes than exist. For example 2 pieces need 4+2136 bytes, so 2150 bytes leaves
            // a 10-byte trailer.
            int ta = a.length - (4 + pa * PIECE_SIZE);
            int tb = b.length - (4 + pb * PIECE_SIZE);
            // Bounding the trailer also rejects a count too small for the data, and the negative
            // check rejects one too large.
            if (ta < 0 || ta > MAX_TRAILER || tb < 0 || tb > MAX_TRAILER) return null;

            // The total is written as a 4-byte big-endian value, matching what pieceCount reads
            // back.
            int total = pa + pb;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write((total >>> 24) & 0xff);
            out.write((total >>> 16) & 0xff);
            out.write((total >>> 8) & 0xff);
            out.write(total & 0xff);
            // If a huge count overflows pa * PIECE_SIZE, this write throws and the catch returns
            // null.
            out.write(a, 4, pa * PIECE_SIZE);
            out.write(b, 4, pb * PIECE_SIZE);
            // B's trailer is dropped, so when the two trailers differ, the merge is not symmetric.
            out.write(a, 4 + pa * PIECE_SIZE, ta); // A's trailer, verbatim

            return encode(out.toByteArray());
        } catch (Throwable t) {
            return null;
        }
    }

    private static int pieceCount(byte[] data) {
        // Shorter than the 4-byte header counts as unparseable. A count with the top bit set comes
        // out negative, and merge rejects it too.
        if (data.length < 4) return -1;
        return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    private static byte[] decode(String s) throws Exception {
        // Null or empty input yields null rather than an empty blob, and merge turns that into a
        // null result.
        if (s == null || s.isEmpty()) return null;
        byte[] gz = Base64.getDecoder().decode(s);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return in.readAllBytes();
        }
    }

    private static String encode(byte[] raw) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The stream has to close before reading bos, because closing writes the gzip trailer, and
        // without it the output is truncated.
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(raw);
        }
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }
}
