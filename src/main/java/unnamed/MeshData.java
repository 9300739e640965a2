package unnamed;

public final class MeshData {
    public short tmpShortsA[];
    public short tmpShortsB[];

    public short vtTextureU[];

    public short vtTextureV[];

    public int indices[];

    public int vtNormal[];

    public int vtColors[];

    public int vtAttributes[];

    short tmpShortsC[];
    short tmpShortsD[];
    Object attachments[];

    protected MeshData() {
    }
}
