/*
 * Checks GzipDecoder.inflate in four ways: against streams from java.util.zip at three compression
 * levels on three inputs, against a dynamic-Huffman block built bit by bit, against a header
 * carrying every optional field, and against data with no gzip magic. The hand-built block needs
 * put and its static bit buffer, and only that one test uses them.
 */
package com.fenroto.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

/** Every pack and packed entry is read through GzipDecoder.inflate. */
public class GzipDecoderTest {

    /**
     * The anonymous subclass's initializer runs after GZIPOutputStream's constructor has made its
     * protected Deflater def, and before any write, so the level covers the whole stream.
     */
    private static byte[] gzip(byte[] data, int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                def.setLevel(level);
            }
        };
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
        // The fixed seed makes the noise the same on every run. Random bytes barely compress, and
        // at NO_COMPRESSION the 70000 bytes exceed 65535, the most one stored block holds, so that
        // case needs more than one block. The repeated script lines give the compressor something
        // to match.
        Random random = new Random(7);
        byte[] noise = new byte[70000];
        random.nextBytes(noise);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            text.append("line ").append(i % 37).append(" of the map script\n");
        }
        byte[][] inputs = {"ab".getBytes("UTF-8"), noise, text.toString().getBytes("UTF-8")};
        int[] levels = {Deflater.BEST_SPEED, Deflater.NO_COMPRESSION, Deflater.BEST_COMPRESSION};
        for (byte[] input : inputs) {
            for (int level : levels) {
                assertArrayEquals(input, GzipDecoder.inflate(gzip(input, level)));
            }
        }
    }

    /**
     * A bit buffer kept across put calls. Bits fill it from the low end, and each full byte goes
     * out.
     */
    private static long bits;
    private static int bitCount;

    /** Appends n bits of value, lowest first; a Huffman code goes in with its first bit highest. */
    private static void put(ByteArrayOutputStream out, int value, int n, boolean code) {
        for (int i = 0; i < n; i++) {
            // Deflate packs header fields lowest bit first but Huffman codes highest bit first, so
            // code=true reverses the order: code 2 in 2 bits ("10") goes in as 1 then 0.
            bits |= (long) ((code ? value >> (n - 1 - i) : value >> i) & 1) << bitCount++;
            if (bitCount == 8) {
                out.write((int) bits);
                bits = 0;
                bitCount = 0;
            }
        }
    }

    @Test
    public void readsARepeatThatRunsFromTheLiteralIntoTheDistanceLengths() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 10-byte gzip header: magic 1f 8b, method 8 (deflate), no flags, zero time, zero extra
        // flags and OS.
        out.write(new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, 0});
        put(out, 1, 1, false); // last block
        put(out, 2, 2, false); // dynamic
        // HLIT 1 gives 258 literal/length lengths, so 257 is the only length symbol, and HDIST 2
        // gives 3 distance codes: 261 lengths in all.
        put(out, 258 - 257, 5, false);
        put(out, 3 - 1, 5, false);
        put(out, 18 - 4, 4, false); // code length codes in order 16 17 18 0 8 7 9 6 10 5 11 4 12 3 13 2 14 1
        // Eighteen 3-bit lengths in the order listed above: 17 and 18 get 2 bits and symbol 1, the
        // last in the order, gets 1 bit.
        int[] order = {0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        for (int length : order) {
            put(out, length, 3, false);
        }
        // codes: 1 = 0, 17 = 10, 18 = 11; lengths: 'a' and end of block 1, all else 0
        put(out, 3, 2, true);
        // Code 18 repeats zero 11 plus its 7-bit count times: 86 + 11 = 97 zeros cover bytes 0 to
        // 96, so 'a' (97) comes next.
        put(out, 97 - 11, 7, false);
        put(out, 0, 1, true);
        put(out, 3, 2, true);
        // 138 zeros, the most one code 18 gives, cover 98 to 235, and the next 20 reach 255,
        // leaving 256 (end of block) to take length 1.
        put(out, 138 - 11, 7, false);
        put(out, 3, 2, true);
        put(out, 20 - 11, 7, false);
        put(out, 0, 1, true);
        put(out, 2, 2, true); // 17: four zeros, literal 257 and the three distance codes
        // Code 17 repeats zero 3 plus its 3-bit count times: 1 + 3 = 4, for symbol 257 and the
        // three distance codes.
        put(out, 4 - 3, 3, false);
        put(out, 0, 1, true); // a
        put(out, 0, 1, true); // a
        put(out, 1, 1, true); // end of block
        // Zero bits complete the byte that holds the end-of-block code, since the trailer is
        // written as whole bytes.
        put(out, 0, 7, false);
        CRC32 crc = new CRC32();
        crc.update("aa".getBytes("UTF-8"));
        // The trailer is the CRC32 of "aa" and then the length 2, each as 4 bytes with the low
        // byte first.
        for (long v : new long[] {crc.getValue(), 2}) {
            for (int i = 0; i < 4; i++) {
                out.write((int) (v >> (8 * i)));
            }
        }
        assertArrayEquals("aa".getBytes("UTF-8"), GzipDecoder.inflate(out.toByteArray()));
    }

    @Test
    public void skipsTheOptionalHeaderFields() throws IOException {
        byte[] plain = gzip("header fields".getBytes("UTF-8"), Deflater.DEFAULT_COMPRESSION);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(plain, 0, 3);
        // The flag byte at offset 3 is replaced. The fields follow in the order RFC 1952 gives: a
        // 2-byte little-endian extra length (3) with its bytes, a zero-ended name, a zero-ended
        // comment, then the 2-byte header CRC.
        out.write(4 | 8 | 16 | 2); // FEXTRA, FNAME, FCOMMENT, FHCRC
        out.write(plain, 4, 6);
        out.write(new byte[] {3, 0, 'x', 'y', 'z'});
        out.write("ma.pak\0".getBytes("UTF-8"));
        out.write("comment\0".getBytes("UTF-8"));
        out.write(new byte[] {0x12, 0x34});
        // The deflate data and trailer are copied unchanged from offset 10 of the plain stream.
        out.write(plain, 10, plain.length - 10);
        assertArrayEquals("header fields".getBytes("UTF-8"), GzipDecoder.inflate(out.toByteArray()));
    }

    @Test
    public void refusesDataThatIsNotGzip() {
        // ResourcePack.getEntry returns such an entry raw because of this exception.
        try {
            // The bytes start with the PNG signature instead of 1f 8b.
            GzipDecoder.inflate(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0, 0, 0});
            fail("no IOException");
        } catch (IOException expected) {
        }
    }
}
