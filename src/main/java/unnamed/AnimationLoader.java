package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 关卡数据解析器。
 */
public final class AnimationLoader {
    /**
     * 从原始流读取地图数据并返回关卡几何结构；读取结束后关闭流。
     */
    public static AnimationData load(DataInputStream stream, Image[] attachmentImages) {
        try {
            LinkedBuffer imageBuffer = new LinkedBuffer();
            AnimationData data = new AnimationData();
            short[] positionX;
            short[] positionY;
            short[] textureCoordU;
            short[] tmpDataA;
            short[] textureCoordV;
            int[] colorData;
            int[] vectorData;
            int[] facePointData;
            int[] adjacentData;
            short[] connectorData;
            try {
                stream.readShort();
                stream.readUTF();
                byte convexPoly = stream.readByte();
                positionX = new short[convexPoly << 1];
                for (int i = 0; i < convexPoly; i++) {
                    positionX[i * 2] = stream.readShort();
                    positionX[i * 2 + 1] = stream.readShort();
                }
                short positionCount = stream.readShort();
                positionY = new short[positionCount << 2];
                for (int j = 0; j < positionCount; j++) {
                    positionY[j * 4] = stream.readShort();
                    positionY[j * 4 + 1] = stream.readByte();
                    positionY[j * 4 + 2] = stream.readShort();
                    positionY[j * 4 + 3] = stream.readShort();
                }
                textureCoordU = new short[stream.readShort()];
                short textureQuads = stream.readShort();
                short textureVerticesU = 0;
                tmpDataA = new short[textureQuads << 1];
                for (int quad = 0; quad < textureQuads; quad++) {
                    tmpDataA[quad << 1] = textureVerticesU;
                    short quadVertexCount = stream.readShort();
                    for (int vertex = 0; vertex < quadVertexCount; vertex++) {
                        textureCoordU[textureVerticesU++] = stream.readShort();
                        textureCoordU[textureVerticesU++] = stream.readShort();
                        textureCoordU[textureVerticesU++] = stream.readShort();
                        textureCoordU[textureVerticesU++] = stream.readByte();
                    }
                    tmpDataA[(quad << 1) + 1] = (short) (textureVerticesU - 1);
                }
                short texCoord = stream.readShort();
                byte attachmentCount = stream.readByte();
                textureCoordV = new short[texCoord << 2];
                short texCoordV = 0;
                short[] attachmentOffsets = new short[attachmentCount];
                short texCoordVBase = 0;
                for (int attachmentIndex = 0; attachmentIndex < attachmentCount; attachmentIndex++) {
                    attachmentOffsets[attachmentIndex] = texCoordVBase;
                    short texCoordVQuadCount = stream.readShort();
                    for (int coordVVertex = 0; coordVVertex < texCoordVQuadCount; coordVVertex++) {
                        textureCoordV[texCoordV++] = stream.readShort();
                        textureCoordV[texCoordV++] = stream.readShort();
                        textureCoordV[texCoordV++] = stream.readShort();
                        textureCoordV[texCoordV++] = stream.readShort();
                    }
                    texCoordVBase += texCoordVQuadCount;
                    if (attachmentImages[attachmentIndex] != null) {
                        imageBuffer.addLast(attachmentImages[attachmentIndex]);
                    }
                }
                short colorCount = stream.readShort();
                colorData = new int[colorCount * 5];
                for (int i = 0; i < colorCount; i++) {
                    colorData[i * 5] = stream.readShort();
                    colorData[i * 5 + 1] = stream.readShort();
                    colorData[i * 5 + 2] = stream.readShort();
                    colorData[i * 5 + 3] = stream.readShort();
                    colorData[i * 5 + 4] = stream.readInt();
                }
                short vectorCount = stream.readShort();
                vectorData = new int[vectorCount * 3];
                for (int i = 0; i < vectorCount; i++) {
                    vectorData[i * 3] = stream.readShort();
                    vectorData[i * 3 + 1] = stream.readShort();
                    vectorData[i * 3 + 2] = stream.readInt();
                }
                short facePointCount = stream.readShort();
                facePointData = new int[facePointCount * 3];
                for (int i = 0; i < facePointCount; i++) {
                    facePointData[i * 3] = stream.readShort();
                    facePointData[i * 3 + 1] = stream.readShort();
                    facePointData[i * 3 + 2] = stream.readInt();
                }
                short adjacentCount = stream.readShort();
                adjacentData = new int[adjacentCount * 5];
                for (int i = 0; i < adjacentCount; i++) {
                    adjacentData[i * 5] = stream.readShort();
                    adjacentData[i * 5 + 1] = stream.readShort();
                    adjacentData[i * 5 + 2] = stream.readShort();
                    adjacentData[i * 5 + 3] = stream.readShort();
                    adjacentData[i * 5 + 4] = stream.readInt();
                }
                short connectorCount = stream.readShort();
                connectorData = new short[connectorCount << 1];
                for (int i = 0; i < connectorCount; i++) {
                    connectorData[i * 2] = stream.readShort();
                    connectorData[i * 2 + 1] = stream.readShort();
                }
            } catch (Exception exception) {
                throw exception;
            } finally {
                stream.close();
            }
            // 为每组顶点计算包围盒（x, y, 宽, 高）；空组的宽高记为 -1
            int groupCount = tmpDataA.length >> 1;
            short[] tmpDataB = new short[groupCount << 2];
            for (int i = 0; i < groupCount; i++) {
                boolean first = true;
                short left = 0;
                short top = 0;
                short right = 0;
                short bottom = 0;
                short firstVertex = tmpDataA[i << 1];
                short lastVertex = tmpDataA[(i << 1) + 1];
                if (lastVertex > firstVertex) {
                    int quadCount = lastVertex - firstVertex + 1 >> 2;
                    for (int quad = 0; quad < quadCount; quad++) {
                        if ((textureCoordU[(quad << 2) + firstVertex + 3] & 1) == 0) {
                            short textureIndex0 = textureCoordU[(quad << 2) + firstVertex];
                            short textureIndex1 = textureCoordU[(quad << 2) + firstVertex + 1];
                            short textureIndex2 = textureCoordU[(quad << 2) + firstVertex + 2];
                            short localRight = (short) (textureIndex1 + textureCoordV[(textureIndex0 << 2) + 2]);
                            short localBottom = (short) (textureIndex2 + textureCoordV[(textureIndex0 << 2) + 3]);
                            if (first) {
                                left = textureIndex1;
                                top = textureIndex2;
                                right = localRight;
                                bottom = localBottom;
                                first = false;
                            } else {
                                if (textureIndex1 < left) {
                                    left = textureIndex1;
                                }
                                if (textureIndex2 < top) {
                                    top = textureIndex2;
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
                    tmpDataB[i << 2] = left;
                    tmpDataB[1 + (i << 2)] = top;
                    tmpDataB[2 + (i << 2)] = (short) (right - left);
                    tmpDataB[3 + (i << 2)] = (short) (bottom - top);
                } else {
                    tmpDataB[2 + (i << 2)] = -1;
                    tmpDataB[3 + (i << 2)] = -1;
                }
            }
            data.images = imageBuffer.toArray();
            data.sequenceRanges = positionX;
            data.frameTable = positionY;
            data.groupCommandRanges = tmpDataA;
            data.commands = textureCoordU;
            data.regions = textureCoordV;
            data.arcs = colorData;
            data.lines = vectorData;
            data.rects = facePointData;
            data.roundRects = adjacentData;
            data.groupBounds = tmpDataB;
            data.regionSizes = connectorData;
            return data;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /** 不声明受检异常地原样抛出。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
