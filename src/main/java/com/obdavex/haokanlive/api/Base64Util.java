/*
 * Converts byte arrays to and from Base64 text, using encodeTable for output characters and
 * decodeTable for the reverse lookup; both tables are filled once when the class loads and are
 * only read after that. encode calls encodeWrapped without wrapping and turns any exception into a
 * null result with a printed stack trace. decode strips CR and LF, sizes its output from the
 * trailing '=' padding, decodes every full quartet except the last in a loop, and then writes the
 * final quartet at fixed offsets from the end. No other state is shared between calls, so the
 * methods can be called in any order.
 */
package com.obdavex.haokanlive.api;

import java.io.ByteArrayOutputStream;

public class Base64Util {

    /**
     * The index is a 6-bit value from 0 to 63 and the entry is the standard Base64 character for
     * it, with '+' at 62 and '/' at 63.
     */
    private static byte[] encodeTable = new byte[]
            {
                    (byte) 'A',
                    (byte) 'B',
                    (byte) 'C',
                    (byte) 'D',
                    (byte) 'E',
                    (byte) 'F',
                    (byte) 'G',
                    (byte) 'H',
                    (byte) 'I',
                    (byte) 'J',
                    (byte) 'K',
                    (byte) 'L',
                    (byte) 'M',
                    (byte) 'N',
                    (byte) 'O',
                    (byte) 'P',
                    (byte) 'Q',
                    (byte) 'R',
                    (byte) 'S',
                    (byte) 'T',
                    (byte) 'U',
                    (byte) 'V',
                    (byte) 'W',
                    (byte) 'X',
                    (byte) 'Y',
                    (byte) 'Z',
                    (byte) 'a',
                    (byte) 'b',
                    (byte) 'c',
                    (byte) 'd',
                    (byte) 'e',
                    (byte) 'f',
                    (byte) 'g',
                    (byte) 'h',
                    (byte) 'i',
                    (byte) 'j',
                    (byte) 'k',
                    (byte) 'l',
                    (byte) 'm',
                    (byte) 'n',
                    (byte) 'o',
                    (byte) 'p',
                    (byte) 'q',
                    (byte) 'r',
                    (byte) 's',
                    (byte) 't',
                    (byte) 'u',
                    (byte) 'v',
                    (byte) 'w',
                    (byte) 'x',
                    (byte) 'y',
                    (byte) 'z',
                    (byte) '0',
                    (byte) '1',
                    (byte) '2',
                    (byte) '3',
                    (byte) '4',
                    (byte) '5',
                    (byte) '6',
                    (byte) '7',
                    (byte) '8',
                    (byte) '9',
                    (byte) '+',
                    (byte) '/'
            };

    /**
     * Indexed by character code. Entries for characters outside the alphabet, including '=', stay
     * 0 and so decode like 'A'. A byte with the high bit set is a negative index and throws, which
     * decode catches.
     */
    private static byte[] decodeTable = new byte[128];

    static {
        int i;
        // Uses the same offsets as encodeTable: 'A'..'Z' give 0..25, 'a'..'z' give 26..51 and
        // '0'..'9' give 52..61; for example 'c' is 2 + 26 = 28.
        for (i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }


    /**
     * encode the input data producing a base 64 encoded byte array.
     *
     * @return a byte array containing the base 64 encoded data.
     */
    public static byte[] encode(byte[] dataToEncode) {
        byte[] encodedData = null;

        try {
            // A null input throws NullPointerException inside encodeWrapped; it is caught here, so
            // the caller gets null instead of an exception.
            encodedData = encodeWrapped(dataToEncode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodedData;
    }

    /**
     * decode the base 64 encoded input data. It is assumed the input data is valid.
     *
     * @return a byte array representing the decoded data.
     */
    public static byte[] decode(byte[] dataToDecode) {
        byte[] decodedData = null;

        int outLen = 0;

        ByteArrayOutputStream out = null;
        // After line breaks are removed, the data must still be a multiple of four characters,
        // because the output size and the indices of the last quartet assume it.
        if (dataToDecode == null || dataToDecode.length < 1) return null;

        try {
            // remove line breaks
            out = new ByteArrayOutputStream();
            for (int i = 0; i < dataToDecode.length; i++) {
                if (dataToDecode[i] == '\n' || dataToDecode[i] == '\r') {
                    continue;
                }
                out.write(dataToDecode[i]);
            }

            dataToDecode = out.toByteArray();

            // check the end padding and set the output length
            if (dataToDecode[dataToDecode.length - 2] == '=') {
                // 2 pad characters
                decodedData = new byte[(((dataToDecode.length / 4) - 1) * 3) + 1];
            } else if (dataToDecode[dataToDecode.length - 1] == '=') {
                // 1 pad characters
                decodedData = new byte[(((dataToDecode.length / 4) - 1) * 3) + 2];
            } else {
                // Examples of the three sizes: "TQ==" has two '=' and gets (1 - 1) * 3 + 1 = 1
                // byte, "TWE=" has one and gets 2 bytes, and the unpadded "TWFu" gets 3 bytes.
                decodedData = new byte[((dataToDecode.length / 4) * 3)];
            }


            // decode the bulk of the input
            for (int i = 0; i < dataToDecode.length - 4; i += 4) {
                // The loop stops before the last four characters. Every quartet but the final one
                // passes through here, and the branches below write the final one, padded or not,
                // at fixed offsets from the end. With only four characters the loop does not run.
                byte b1 = decodeTable[dataToDecode[i]];
                byte b2 = decodeTable[dataToDecode[i + 1]];
                byte b3 = decodeTable[dataToDecode[i + 2]];
                byte b4 = decodeTable[dataToDecode[i + 3]];

                // Each table value holds 6 bits. The first byte is b1's 6 bits plus b2's top 2,
                // the second is b2's low 4 plus b3's top 4, and the third is b3's low 2 plus all
                // of b4. The byte cast drops bits shifted past 8.
                decodedData[outLen++] = (byte) (b1 << 2 | b2 >> 4);
                decodedData[outLen++] = (byte) (b2 << 4 | b3 >> 2);
                decodedData[outLen++] = (byte) (b3 << 6 | b4);
            }

            // check the end padding for the last 4 characters
            if (dataToDecode[dataToDecode.length - 2] == '=') {
                // With two '=' only the first two characters carry data, and they give the single
                // last byte.
                byte b1 = decodeTable[dataToDecode[dataToDecode.length - 4]];
                byte b2 = decodeTable[dataToDecode[dataToDecode.length - 3]];

                decodedData[decodedData.length - 1] = (byte) (b1 << 2 | b2 >> 4);
            } else if (dataToDecode[dataToDecode.length - 1] == '=') {
                // With one '=' the first three characters give the last two bytes.
                byte b1 = decodeTable[dataToDecode[dataToDecode.length - 4]];
                byte b2 = decodeTable[dataToDecode[dataToDecode.length - 3]];
                byte b3 = decodeTable[dataToDecode[dataToDecode.length - 2]];

                decodedData[decodedData.length - 2] = (byte) (b1 << 2 | b2 >> 4);
                decodedData[decodedData.length - 1] = (byte) (b2 << 4 | b3 >> 2);
            } else {
                byte b1 = decodeTable[dataToDecode[dataToDecode.length - 4]];
                byte b2 = decodeTable[dataToDecode[dataToDecode.length - 3]];
                byte b3 = decodeTable[dataToDecode[dataToDecode.length - 2]];
                byte b4 = decodeTable[dataToDecode[dataToDecode.length - 1]];

                decodedData[decodedData.length - 3] = (byte) (b1 << 2 | b2 >> 4);
                decodedData[decodedData.length - 2] = (byte) (b2 << 4 | b3 >> 2);
                decodedData[decodedData.length - 1] = (byte) (b3 << 6 | b4);
            }
        } catch (Exception e) {
            // Any failure, such as a negative index from a non-ASCII byte or input too short for
            // the end checks, lands here. The method then returns whatever array was allocated,
            // which may be null or only partly filled.
            e.printStackTrace();
        }

        return decodedData;
    }

    /**
     * encode the input data, optionally wrapping the output into lines of 64 characters.
     *
     * @return the base 64 encoded data.
     */
    public static byte[] encodeWrapped(byte[] dataToEncode, boolean isWrap) {
        byte[] encodedData = null;

        // The output has four characters for each started group of three bytes: 6 bytes give 8
        // characters, and 4 bytes give (1 + 1) * 4 = 8.
        if ((dataToEncode.length % 3) == 0) {
            encodedData = new byte[(dataToEncode.length * 4) / 3];
        } else {
            encodedData = new byte[((dataToEncode.length / 3) + 1) * 4];
        }

        int outIndex = 0;
        int i;
        // Only whole triples are handled here; the one or two bytes left over are handled by the
        // switch below.
        for (i = 0; i < (dataToEncode.length / 3) * 3; i += 3) {
            // Masking with 0xff turns the signed byte into 0..255, so the unsigned shifts pull in
            // no sign bits.
            int a = (int) dataToEncode[i] & 0xff;
            int b = (int) dataToEncode[i + 1] & 0xff;
            int c = (int) dataToEncode[i + 2] & 0xff;

            encodedData[outIndex] = encodeTable[(a >>> 2) & 0x3f];
            encodedData[outIndex + 1] = encodeTable[((a << 4) | (b >>> 4)) & 0x3f];
            encodedData[outIndex + 2] = encodeTable[((b << 2) | (c >>> 6)) & 0x3f];
            encodedData[outIndex + 3] = encodeTable[c & 0x3f];

            outIndex += 4;
        }

        // process the tail end
        int b1, b2, b3;
        int d1, d2;

        switch (dataToEncode.length % 3) {
            case 0: // nothing left to do

                break;
            case 1:
                // One leftover byte: its top 6 bits and its low 2 bits, shifted up, fill two
                // characters, and two '=' pad the group to four.
                d1 = (int) dataToEncode[dataToEncode.length - 1] & 0xff;

                b1 = d1 >>> 2;
                b2 = (d1 << 4) & 0x3f;

                encodedData[encodedData.length - 4] = encodeTable[b1];
                encodedData[encodedData.length - 3] = encodeTable[b2];
                encodedData[encodedData.length - 2] = (byte) '=';
                encodedData[encodedData.length - 1] = (byte) '=';

                break;
            case 2:
                // Two leftover bytes fill three characters, 16 bits in 18 with the lowest two set
                // to zero, and one '=' pads the group.
                d1 = (int) dataToEncode[dataToEncode.length - 2] & 0xff;
                d2 = (int) dataToEncode[dataToEncode.length - 1] & 0xff;

                b1 = d1 >>> 2;
                b2 = ((d1 << 4) | (d2 >>> 4)) & 0x3f;
                b3 = (d2 << 2) & 0x3f;

                encodedData[encodedData.length - 4] = encodeTable[b1];
                encodedData[encodedData.length - 3] = encodeTable[b2];
                encodedData[encodedData.length - 2] = encodeTable[b3];
                encodedData[encodedData.length - 1] = (byte) '=';
                break;
        }

        if (isWrap) {
            int count = 0;
            // A newline follows a full line only when more data comes after it, so output of
            // exactly 64 or 128 characters has no trailing newline. Example: 100 characters give
            // 64, a newline, then 36, which is 101 bytes in all.
            int limit = 64;
            byte[] bytes;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                while (count < encodedData.length) {
                    if ((count + limit) < encodedData.length) {
                        bos.write(encodedData, count, limit);
                        bos.write('\n');
                    } else {
                        bos.write(encodedData, count, encodedData.length - count);
                    }

                    count += limit;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bytes = bos.toByteArray();

            return bytes;
        }

        return encodedData;

    }


}
