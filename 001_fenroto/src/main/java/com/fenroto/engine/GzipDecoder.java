package com.fenroto.engine;

import java.io.IOException;

public class GzipDecoder {
    private static final int FLAG_TEXT = 1;
    private static final int FLAG_HCRC = 2;
    private static final int FLAG_EXTRA = 4;
    private static final int FLAG_NAME = 8;
    private static final int FLAG_COMMENT = 16;
    private static final int BLOCK_STORED = 0;
    private static final int BLOCK_FIXED = 1;
    private static final int BLOCK_DYNAMIC = 2;
    private static final int BLOCK_RESERVED = 3;
    private static final int MAX_BITS = 16;
    private static final int LITERAL_LIMIT = 287;
    private static final int DISTANCE_LIMIT = 31;
    private static final int CODE_LENGTH_LIMIT = 18;
    private static final int END_OF_BLOCK = 256;
    private static final int[] LENGTH_EXTRA_BITS = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
    private static final int[] LENGTH_BASE = new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
    private static final int[] DIST_EXTRA_BITS = new int[] {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    private static final int[] DIST_BASE = new int[] {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] CODE_LENGTH_ORDER = new int[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    private static int inputPos;
    private static int bitBuffer;
    private static int bitCount;

    public static byte[] inflate(byte[] data) throws IOException {
        bitCount = 0;
        bitBuffer = 0;
        inputPos = 0;
        if (GzipDecoder.readBits(data, 16) != 35615 || GzipDecoder.readBits(data, 8) != 8) {
            throw new IOException("Invalid GZIP format");
        }
        int flags = GzipDecoder.readBits(data, 8);
        GzipDecoder.inputPos += 6;
        if ((flags & 4) != 0) {
            GzipDecoder.inputPos += GzipDecoder.readBits(data, 16);
        }
        if ((flags & 8) != 0) {
            while (data[GzipDecoder.inputPos++] != 0) {}
        }
        if ((flags & 16) != 0) {
            while (data[GzipDecoder.inputPos++] != 0) {}
        }
        if ((flags & 2) != 0) {
            GzipDecoder.inputPos += 2;
        }
        int dataStart = GzipDecoder.inputPos;
        // the uncompressed size is stored in the last four bytes
        GzipDecoder.inputPos = data.length - 4;
        int outputSize = GzipDecoder.readBits(data, 16) | GzipDecoder.readBits(data, 16) << 16;
        byte[] output = new byte[outputSize];
        int outPos = 0;
        GzipDecoder.inputPos = dataStart;
        int lastBlock;
        do {
            lastBlock = GzipDecoder.readBits(data, 1);
            final int blockType = GzipDecoder.readBits(data, 2);
            if (blockType != 0) {
                int[] literalTable;
                int[] distanceTable;
                if (blockType == 2) {
                    final int literalCount = GzipDecoder.readBits(data, 5) + 257;
                    final int distanceCount = GzipDecoder.readBits(data, 5) + 1;
                    final int codeLengthCount = GzipDecoder.readBits(data, 4) + 4;
                    final byte[] codeLengthLengths = new byte[19];
                    for (int i = 0; i < codeLengthCount; ++i) {
                        codeLengthLengths[GzipDecoder.CODE_LENGTH_ORDER[i]] = (byte)GzipDecoder.readBits(data, 3);
                    }
                    final int[] codeLengthTable = buildHuffmanTable(codeLengthLengths, 18);
                    // the literal and distance lengths are one sequence: a repeat may run across both
                    final byte[] codeLengths = readCodeLengths(data, codeLengthTable, literalCount + distanceCount);
                    final byte[] literalLengths = new byte[literalCount];
                    final byte[] distanceLengths = new byte[distanceCount];
                    System.arraycopy(codeLengths, 0, literalLengths, 0, literalCount);
                    System.arraycopy(codeLengths, literalCount, distanceLengths, 0, distanceCount);
                    literalTable = buildHuffmanTable(literalLengths, literalCount - 1);
                    distanceTable = buildHuffmanTable(distanceLengths, distanceCount - 1);
                }
                else {
                    final byte[] fixedLiteralLengths = new byte[288];
                    for (int i = 0; i < 144; ++i) {
                        fixedLiteralLengths[i] = 8;
                    }
                    for (int i = 144; i < 256; ++i) {
                        fixedLiteralLengths[i] = 9;
                    }
                    for (int i = 256; i < 280; ++i) {
                        fixedLiteralLengths[i] = 7;
                    }
                    for (int i = 280; i < 288; ++i) {
                        fixedLiteralLengths[i] = 8;
                    }
                    literalTable = buildHuffmanTable(fixedLiteralLengths, 287);
                    final byte[] fixedDistanceLengths = new byte[32];
                    for (int j = 0; j < fixedDistanceLengths.length; ++j) {
                        fixedDistanceLengths[j] = 5;
                    }
                    distanceTable = buildHuffmanTable(fixedDistanceLengths, 31);
                }
                int symbol;
                while ((symbol = decodeSymbol(data, literalTable)) != 256) {
                    if (symbol > 256) {
                        final int lengthIndex = symbol - 257;
                        int length = GzipDecoder.LENGTH_BASE[lengthIndex];
                        final int lengthExtra = GzipDecoder.LENGTH_EXTRA_BITS[lengthIndex];
                        if (lengthExtra > 0) {
                            length += GzipDecoder.readBits(data, lengthExtra);
                        }
                        final int distanceSymbol = decodeSymbol(data, distanceTable);
                        int distance = GzipDecoder.DIST_BASE[distanceSymbol];
                        final int distanceExtra = GzipDecoder.DIST_EXTRA_BITS[distanceSymbol];
                        if (distanceExtra > 0) {
                            distance += GzipDecoder.readBits(data, distanceExtra);
                        }
                        final int copyFrom = outPos - distance;
                        // overlapping copies double the repeated run each pass
                        for (; distance < length; length -= distance, distance <<= 1) {
                            System.arraycopy(output, copyFrom, output, outPos, distance);
                            outPos += distance;
                        }
                        System.arraycopy(output, copyFrom, output, outPos, length);
                        outPos += length;
                        continue;
                    }
                    output[outPos++] = (byte)symbol;
                }
            }
            else {
                GzipDecoder.bitCount = 0;
                final int storedLength = GzipDecoder.readBits(data, 16);
                GzipDecoder.readBits(data, 16);
                System.arraycopy(data, GzipDecoder.inputPos, output, outPos, storedLength);
                GzipDecoder.inputPos += storedLength;
                outPos += storedLength;
            }
        } while (lastBlock == 0);
        return output;
    }

    private static int readBits(final byte[] array, final int length) {
        int n;
        if (GzipDecoder.bitCount == 0) {
            GzipDecoder.bitBuffer = (array[GzipDecoder.inputPos++] & 0xFF);
            n = GzipDecoder.bitBuffer;
        }
        else {
            n = GzipDecoder.bitBuffer >> GzipDecoder.bitCount;
        }
        for (int i = 8 - GzipDecoder.bitCount; i < length; i += 8) {
            GzipDecoder.bitBuffer = (array[GzipDecoder.inputPos++] & 0xFF);
            n |= GzipDecoder.bitBuffer << i;
        }
        GzipDecoder.bitCount = (GzipDecoder.bitCount + length & 0x7);
        return n & (1 << length) - 1;
    }

    private static int decodeSymbol(final byte[] data, final int[] table) {
        int node;
        for (node = table[0]; node >= 0; node = table[(((GzipDecoder.bitBuffer & 1 << GzipDecoder.bitCount) == 0x0) ? (node >> 16) : (node & 0xFFFF))], GzipDecoder.bitCount = (GzipDecoder.bitCount + 1 & 0x7)) {
            if (GzipDecoder.bitCount == 0) {
                GzipDecoder.bitBuffer = (data[GzipDecoder.inputPos++] & 0xFF);
            }
        }
        return node & 0xFFFF;
    }

    private static byte[] readCodeLengths(final byte[] data, final int[] table, final int count) {
        final byte[] lengths = new byte[count];
        int pos = 0;
        int previous = 0;
        while (pos < count) {
            int symbol = decodeSymbol(data, table);
            if (symbol >= 16) {
                int repeat;
                if (symbol == 16) {
                    repeat = 3 + GzipDecoder.readBits(data, 2);
                    symbol = previous;
                }
                else {
                    if (symbol == 17) {
                        repeat = 3 + GzipDecoder.readBits(data, 3);
                    }
                    else {
                        repeat = 11 + GzipDecoder.readBits(data, 7);
                    }
                    symbol = 0;
                }
                while (repeat-- > 0) {
                    lengths[pos++] = (byte)symbol;
                }
            }
            else {
                lengths[pos++] = (byte)symbol;
            }
            previous = symbol;
        }
        return lengths;
    }

    private static int[] buildHuffmanTable(final byte[] lengths, final int maxSymbol) {
        final int[] lengthCounts = new int[17];
        for (int i = 0; i < lengths.length; ++i) {
            final int length = lengths[i];
            ++lengthCounts[length];
        }
        lengthCounts[0] = 0;
        int code = 0;
        final int[] nextCode = new int[17];
        for (int j = 1; j <= 16; ++j) {
            nextCode[j] = (code = code + lengthCounts[j - 1] << 1);
        }
        // each node packs its 0-branch child in the high 16 bits and its 1-branch child in the low 16 bits
        final int[] tree = new int[(maxSymbol << 1) + 2 * 8];
        int nextNode = 1;
        for (int k = 0; k <= maxSymbol; ++k) {
            final byte length = lengths[k];
            if (length != 0) {
                int symbolCode = nextCode[length]++;
                int node = 0;
                for (int bit = length - 1; bit >= 0; --bit) {
                    if ((symbolCode & 1 << bit) == 0x0) {
                        final int child = tree[node] >> 16;
                        if (child == 0) {
                            tree[node] |= nextNode << 16;
                            node = nextNode++;
                        }
                        else {
                            node = child;
                        }
                    }
                    else {
                        final int child = tree[node] & 0xFFFF;
                        if (child == 0) {
                            tree[node] |= nextNode;
                            node = nextNode++;
                        }
                        else {
                            node = child;
                        }
                    }
                }
                tree[node] = (Integer.MIN_VALUE | k);
            }
        }
        return tree;
    }
}
