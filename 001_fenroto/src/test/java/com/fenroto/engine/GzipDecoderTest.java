package com.fenroto.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

/** Every pack and packed entry is read through GzipDecoder.inflate. */
public class GzipDecoderTest {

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

    @Test
    public void skipsTheOptionalHeaderFields() throws IOException {
        byte[] plain = gzip("header fields".getBytes("UTF-8"), Deflater.DEFAULT_COMPRESSION);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(plain, 0, 3);
        out.write(4 | 8 | 16 | 2); // FEXTRA, FNAME, FCOMMENT, FHCRC
        out.write(plain, 4, 6);
        out.write(new byte[] {3, 0, 'x', 'y', 'z'});
        out.write("ma.pak\0".getBytes("UTF-8"));
        out.write("comment\0".getBytes("UTF-8"));
        out.write(new byte[] {0x12, 0x34});
        out.write(plain, 10, plain.length - 10);
        assertArrayEquals("header fields".getBytes("UTF-8"), GzipDecoder.inflate(out.toByteArray()));
    }

    @Test
    public void refusesDataThatIsNotGzip() {
        // ResourcePack.getEntry returns such an entry raw because of this exception.
        try {
            GzipDecoder.inflate(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0, 0, 0});
            fail("no IOException");
        } catch (IOException expected) {
        }
    }
}
