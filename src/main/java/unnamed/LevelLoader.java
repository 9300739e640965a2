/*
 * Parses binary animation data from a stream into a MeshData in one fixed pass. It reads a
 * discarded header, then sequence ranges, a frame table, grouped commands, per-image regions,
 * arcs, lines, rects, round rects and region sizes, each section led by its count. The stream is
 * closed whether parsing succeeds or fails. Afterwards a bounding box is derived for each command
 * group from the command positions and the sizes of the regions they reference. Any exception,
 * checked or not, leaves through rethrow without being declared.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 动画数据解析器。
 */
public final class LevelLoader {
    /**
     * 从原始流读取 .anu 动画数据并返回其数据表；读取结束后关闭流。
     */
    public static MeshData load(DataInputStream stream, Image[] images) {
        try {
            // Only non-null entries of images are kept, in order, so data.images can be shorter
            // than the image count in the stream.
            LinkedBuffer imageBuffer = new LinkedBuffer();
            MeshData data = new MeshData();
            short[] sequenceRanges;
            short[] frameTable;
            short[] commands;
            short[] groupCommandRanges;
            short[] regions;
            int[] arcs;
            int[] lines;
            int[] rects;
            int[] roundRects;
            short[] regionSizes;
            try {
                // The leading short and UTF string are read only to skip past them.
                stream.readShort();
                stream.readUTF();
                byte sequenceCount = stream.readByte();
                // Two shorts per sequence, so 3 sequences fill 6 entries.
                sequenceRanges = new short[sequenceCount << 1];
                for (int i = 0; i < sequenceCount; i++) {
                    sequenceRanges[i * 2] = stream.readShort();
                    sequenceRanges[i * 2 + 1] = stream.readShort();
                }
                short frameCount = stream.readShort();
                // Four entries per frame; the second is widened from a single byte.
                frameTable = new short[frameCount << 2];
                for (int j = 0; j < frameCount; j++) {
                    frameTable[j * 4] = stream.readShort();
                    frameTable[j * 4 + 1] = stream.readByte();
                    frameTable[j * 4 + 2] = stream.readShort();
                    frameTable[j * 4 + 3] = stream.readShort();
                }
                // The command array length is read first, counted in shorts, and it must hold four
                // shorts for every command in every group, or indexing past its end throws.
                commands = new short[stream.readShort()];
                short groupCount = stream.readShort();
                short commandIndex = 0;
                groupCommandRanges = new short[groupCount << 1];
                for (int group = 0; group < groupCount; group++) {
                    // Each group records its first and last command index, inclusive: two commands
                    // starting at 8 give 8 and 15, and an empty group gives start and start - 1.
                    groupCommandRanges[group << 1] = commandIndex;
                    short groupCommandCount = stream.readShort();
                    for (int command = 0; command < groupCommandCount; command++) {
                        commands[commandIndex++] = stream.readShort();
                        commands[commandIndex++] = stream.readShort();
                        commands[commandIndex++] = stream.readShort();
                        // The fourth value of a command is a flag byte, and its bit 0 is tested
                        // when computing bounds.
                        commands[commandIndex++] = stream.readByte();
                    }
                    groupCommandRanges[(group << 1) + 1] = (short) (commandIndex - 1);
                }
                short regionCount = stream.readShort();
                byte imageCount = stream.readByte();
                // Four shorts per region; regionCount must be at least the sum of the per-image
                // counts.
                regions = new short[regionCount << 2];
                short regionIndex = 0;
                short[] imageRegionStarts = new short[imageCount];
                short regionBase = 0;
                for (int imageIndex = 0; imageIndex < imageCount; imageIndex++) {
                    imageRegionStarts[imageIndex] = regionBase;
                    short imageRegionCount = stream.readShort();
                    for (int region = 0; region < imageRegionCount; region++) {
                        regions[regionIndex++] = stream.readShort();
                        regions[regionIndex++] = stream.readShort();
                        regions[regionIndex++] = stream.readShort();
                        regions[regionIndex++] = stream.readShort();
                    }
                    regionBase += imageRegionCount;
                    // images needs an entry for every image index in the stream.
                    if (images[imageIndex] != null) {
                        imageBuffer.addLast(images[imageIndex]);
                    }
                }
                short arcCount = stream.readShort();
                // Arcs and round rects take five ints each (four shorts then an int); lines and
                // rects take three (two shorts then an int).
                arcs = new int[arcCount * 5];
                for (int i = 0; i < arcCount; i++) {
                    arcs[i * 5] = stream.readShort();
                    arcs[i * 5 + 1] = stream.readShort();
                    arcs[i * 5 + 2] = stream.readShort();
                    arcs[i * 5 + 3] = stream.readShort();
                    arcs[i * 5 + 4] = stream.readInt();
                }
                short lineCount = stream.readShort();
                lines = new int[lineCount * 3];
                for (int i = 0; i < lineCount; i++) {
                    lines[i * 3] = stream.readShort();
                    lines[i * 3 + 1] = stream.readShort();
                    lines[i * 3 + 2] = stream.readInt();
                }
                short rectCount = stream.readShort();
                rects = new int[rectCount * 3];
                for (int i = 0; i < rectCount; i++) {
                    rects[i * 3] = stream.readShort();
                    rects[i * 3 + 1] = stream.readShort();
                    rects[i * 3 + 2] = stream.readInt();
                }
                short roundRectCount = stream.readShort();
                roundRects = new int[roundRectCount * 5];
                for (int i = 0; i < roundRectCount; i++) {
                    roundRects[i * 5] = stream.readShort();
                    roundRects[i * 5 + 1] = stream.readShort();
                    roundRects[i * 5 + 2] = stream.readShort();
                    roundRects[i * 5 + 3] = stream.readShort();
                    roundRects[i * 5 + 4] = stream.readInt();
                }
                short regionSizeCount = stream.readShort();
                regionSizes = new short[regionSizeCount << 1];
                for (int i = 0; i < regionSizeCount; i++) {
                    regionSizes[i * 2] = stream.readShort();
                    regionSizes[i * 2 + 1] = stream.readShort();
                }
            } catch (Exception exception) {
                throw exception;
            } finally {
                // Runs on success and failure alike, before the bounds are computed from the
                // arrays already read.
                stream.close();
            }
            // 为每组命令计算包围盒（x, y, 宽, 高）；空组的宽高记为 -1
            int groupCount = groupCommandRanges.length >> 1;
            short[] groupBounds = new short[groupCount << 2];
            for (int i = 0; i < groupCount; i++) {
                boolean first = true;
                short left = 0;
                short top = 0;
                short right = 0;
                short bottom = 0;
                short startIndex = groupCommandRanges[i << 1];
                short lastIndex = groupCommandRanges[(i << 1) + 1];
                // A group with even one command passes, because one command already makes the last
                // index start + 3.
                if (lastIndex > startIndex) {
                    // The shift binds after the addition, so this is (last - start + 1) / 4; the
                    // range 8 to 15 gives 2 commands.
                    int commandCount = lastIndex - startIndex + 1 >> 2;
                    for (int command = 0; command < commandCount; command++) {
                        // Commands whose flag has bit 0 set are left out of the box.
                        if ((commands[(command << 2) + startIndex + 3] & 1) == 0) {
                            short shapeIndex = commands[(command << 2) + startIndex];
                            short x = commands[(command << 2) + startIndex + 1];
                            short y = commands[(command << 2) + startIndex + 2];
                            // Right and bottom add the width and height entries of the referenced
                            // region: at x 10, y 5 with a 16 by 8 region they are 26 and 13.
                            short localRight = (short) (x + regions[(shapeIndex << 2) + 2]);
                            short localBottom = (short) (y + regions[(shapeIndex << 2) + 3]);
                            // The first counted command seeds the box; later ones only widen it.
                            if (first) {
                                left = x;
                                top = y;
                                right = localRight;
                                bottom = localBottom;
                                first = false;
                            } else {
                                if (x < left) {
                                    left = x;
                                }
                                if (y < top) {
                                    top = y;
                                }
                                if (localRight > right) {
                                    right = localRight;
                                }
                                if (localBottom > bottom) {
                                    bottom = localBottom;
                                }
                            }
                        }
                    }
                    // If every command in the group is flagged, the box stays all zero.
                    groupBounds[i << 2] = left;
                    groupBounds[1 + (i << 2)] = top;
                    groupBounds[2 + (i << 2)] = (short) (right - left);
                    groupBounds[3 + (i << 2)] = (short) (bottom - top);
                } else {
                    groupBounds[2 + (i << 2)] = -1;
                    groupBounds[3 + (i << 2)] = -1;
                }
            }
            data.images = imageBuffer.toArray();
            data.sequenceRanges = sequenceRanges;
            data.frameTable = frameTable;
            data.groupCommandRanges = groupCommandRanges;
            data.commands = commands;
            data.regions = regions;
            data.arcs = arcs;
            data.lines = lines;
            data.rects = rects;
            data.roundRects = roundRects;
            data.groupBounds = groupBounds;
            data.regionSizes = regionSizes;
            return data;
        } catch (Throwable throwable) {
            // T is inferred as RuntimeException here, so the original throwable, checked or not,
            // escapes without a throws clause; the throw keyword tells the compiler this path
            // ends.
            throw rethrow(throwable);
        }
    }

    /** 不声明受检异常地原样抛出。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the throwable is thrown unchanged.
        throw (T) thrown;
    }
}
