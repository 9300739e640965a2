/*
 * Pulls one named image out of a packed resource, rebuilds it as a PNG byte stream and decodes it
 * with Image.createImage. loadImage scans a directory of entries, each a little-endian int and a
 * length-prefixed UTF-8 name, and skips to the matching entry's offset. It then writes the fixed
 * signature, each stored chunk with a big-endian length and a type chosen from chunkTypes by
 * index, and the fixed trailer. Every read helper adds to bytesRead, the position that directory
 * offsets are measured against, so all reads go through them. Each call opens its own stream and
 * resets bytesRead, so calls on one instance must not overlap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

import javax.microedition.lcdui.Image;

public final class PngImageLoader {
    private static final byte[] pngSignature = {
        -119, 80, 78, 71, 13, 10, 26, 10
    };

    private static final byte[] iendChunk = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };

    private static final byte[][] chunkTypes = {
        {
            73, 72, 68, 82
        }, {
            99, 72, 82, 77
        }, {
            103, 65, 77, 65
        }, {
            115, 66, 73, 84
        }, {
            80, 76, 84, 69
        }, {
            98, 75, 71, 68
        }, {
            104, 73, 83, 84
        }, {
            116, 82, 78, 83
        },
        {
            111, 70, 70, 115
        }, {
            112, 72, 89, 115
        }, {
            115, 67, 65, 76
        }, {
            73, 68, 65, 84
        }, {
            116, 73, 77, 69
        }, {
            116, 69, 88, 116
        }, {
            122, 84, 88, 116
        }, {
            102, 82, 65, 99
        }, {
            103, 73, 70, 103
        }, {
            103, 73, 70, 116
        }, {
            103, 73, 70, 120
        }, {
            73, 69, 78, 68
        },
        {
            105, 67, 67, 80
        }
    };

    /**
     * Classpath path of the packed resource, opened afresh on every loadImage call.
     */
    private final String resourcePath;
    private int bytesRead;

    public PngImageLoader(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public final Image loadImage(String imageName) {
        Image image = null;
        InputStream inStream
                = this.getClass().getResourceAsStream(this.resourcePath);
        this.bytesRead = 0;
        byte[][] chunkPrefixes = null;
        // Starts at the largest int so the scan runs until the first entry's int sets the
        // directory end.
        int currentLength = Integer.MAX_VALUE;
        String notFound = "";
        String currentName = null;
        try {
            // bytesRead counts these four skipped bytes, so offsets run from the start of the
            // resource.
            skipBytes(inStream, 4);

            while (bytesRead < currentLength) {
                int length = readIntLE(inStream);
                if (currentName == null) { // as soon as we read the total number of bytes to skip...
                    currentLength = length;
                }
                currentName = readModifiedUtf8(inStream);
                if (currentName.equals(imageName)) {
                    // For the first entry this int is also the directory end, so a match there
                    // skips straight to the end of the directory.
                    currentLength = length;
                    break;
                } else {
                    // Assigning the shared notFound object does two things. It keeps currentName
                    // non-null, so later lengths stop overwriting the directory end. It also marks
                    // "not found" for the reference test below.
                    currentName = notFound;
                }
            }

            // Reached when the directory ends with no match; the finally block still closes the
            // stream.
            if (currentName == notFound) {
                System.out.println("no such png");
                return null;
            }
            // E.g. an offset of 500 after 37 bytes consumed skips 463.
            int n = currentLength - bytesRead;
            skipBytes(inStream, n);
            ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
            pngBytes.write(pngSignature);
            // After the count byte, each chunk holds a type index byte, a little-endian length and
            // length + 4 bytes.
            int numChunks = readByte(inStream);
            chunkPrefixes = new byte[numChunks][];
            for (int i = 0; i < numChunks; ++i) {
                byte[] prefix = chunkTypes[readByte(inStream)];
                chunkPrefixes[i] = prefix;
                int length = readIntLE(inStream);
                byte[] lengthAsBytes = new byte[4];
                // Rewrites the length big-endian; e.g. 13 becomes bytes 0, 0, 0, 13.
                for (int j = 0; j < 4; ++j) {
                    lengthAsBytes[j] = (byte) (length >>> 24 - j * 8);
                }
                pngBytes.write(lengthAsBytes);
                pngBytes.write(prefix);
                // The four bytes past the data are copied as stored; in PNG layout they are the
                // chunk's CRC.
                byte[] data = new byte[length + 4];
                readBytes(inStream, data);
                pngBytes.write(data);
            }
            pngBytes.write(iendChunk);
            byte[] imageData = pngBytes.toByteArray();
            try {
                image = Image.createImage(imageData, 0, imageData.length);
            } catch (IllegalArgumentException e) {
                System.out.println(
                        new StringBuffer().append("<----------[EXTRACT IMAGE ERROR] ").append(imageName).append(" ----------->").toString());
                System.out.println(
                        new StringBuffer().append("File:").append(imageName).append(" FileName:").append(currentName).toString());
                for (int i = 0; i < numChunks; ++i) {
                    System.out.println(
                            new StringBuffer().append("CHUNK: ").append(new String(chunkPrefixes[i])).toString());
                }
                System.out.println(
                        new StringBuffer().append("Length:").append(imageData.length).toString());
            }
        } catch (IOException e) {
            // I/O errors are printed and also end in a null return.
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    private final int readBytes(InputStream s, byte[] b) throws IOException {
        // Advances by the full request before reading, even if the stream ends early.
        bytesRead += b.length;
        // read may return fewer bytes than asked, so this loops until b is full or the stream ends.
        int n = 0;
        for (int cur; n < b.length && (cur = s.read(b, n, b.length - n)) > 0;) {
            n += cur;
        }
        return n;
    }

    private final int readBytesAt(InputStream s, byte[] b, int off, int len)
            throws IOException {
        int n = s.read(b, off, len);
        bytesRead += n;
        return n;
    }

    /**
     * Loops because skip may move fewer bytes than asked, and stops if skip returns 0.
     */
    private final int skipBytes(InputStream s, int n) throws IOException {
        int total = 0;
        int cur;
        while (total < n
                && (cur = (int) skipCounted(s, (long) (n - total))) > 0) {
            total += cur;
        }
        return total;
    }

    private int readUnsignedByte(InputStream s) throws IOException {
        // Counted even when read returns -1 at the end of the stream.
        this.bytesRead += 1;
        return s.read();
    }

    private final byte readByte(InputStream s) throws IOException {
        int ch = readUnsignedByte(s);
        if (ch < 0) {
            throw new EOFException();
        }
        return (byte) ch;
    }

    /**
     * The lowest byte comes first; e.g. bytes 0x10, 0x02, 0, 0 give 0x0210 = 528. Any -1 makes the
     * OR negative and throws EOFException.
     */
    private final int readIntLE(InputStream s) throws IOException {
        int ch3 = readUnsignedByte(s);
        int ch2 = readUnsignedByte(s);
        int ch1 = readUnsignedByte(s);
        int ch0 = readUnsignedByte(s);
        if ((ch3 | ch2 | ch1 | ch0) < 0) {
            throw new EOFException();
        }
        return ch0 << 24 | ch1 << 16 | ch2 << 8 | ch3 << 0;
    }

    private final String readModifiedUtf8(InputStream in) throws IOException {
        // The length is one byte, or if that byte is 128 or more, that byte ORed with the next
        // byte shifted left 7. The first byte's top bit stays in, so 0x85 0x02 give 133 | 256 =
        // 389.
        int utflen = readUnsignedByte(in);
        if (utflen >= 128) {
            utflen |= readUnsignedByte(in) << 7;
        }
        byte[] buf = new byte[utflen];
        int count = 0;
        int i;
        for (i = 0; i < utflen;) {
            int n = readBytesAt(in, buf, i, utflen - i);
            if (n < 0) {
                throw new EOFException();
            }
            i += n;
        }
        int chararr_count = 0;
        char[] chararr = new char[utflen];
        int c, char2, char3;
        while (count < utflen) {
            // Uses the same bit layout as DataInputStream.readUTF for one, two and three byte
            // forms; e.g. 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            c = (int) buf[count] & 0xff;
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    count++;
                    chararr[chararr_count++] = (char) c;
                    break;

                case 12:
                case 13:
                    count += 2;
                    if (count > utflen) {
                        throw new UTFDataFormatException();
                    }
                    char2 = (int) buf[count - 1];
                    if ((char2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    chararr[chararr_count++] = (char) (((c & 0x1F) << 6)
                            | ((char2 & 0x3F) << 0));
                    break;
                case 14:
                    // 3 byte format
                    count += 3;
                    if (count > utflen) {
                        throw new UTFDataFormatException();
                    }
                    char2 = (int) buf[count - 2];
                    char3 = (int) buf[count - 1];
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }
                    chararr[chararr_count++] = (char) (((c & 0x0F) << 12)
                            | ((char2 & 0x3F) << 6)
                            | ((char3 & 0x3F) << 0));

                    break;
                default:
                    // 10xx xxxx, 1111 xxxx
                    throw new UTFDataFormatException();
            }
        }
        // chararr is sized by byte count, so only the first chararr_count chars form the string.
        return new String(chararr, 0, chararr_count);
    }

    private long skipCounted(InputStream in, long n) throws IOException {
        // Adds the bytes actually skipped, not the number requested.
        long skipped = in.skip(n);
        bytesRead += skipped;
        return skipped;
    }
}
