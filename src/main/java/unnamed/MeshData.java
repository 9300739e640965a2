/*
 * Groups the arrays of a drawing data set as fields, with commands, regions and rectangle, line,
 * arc and rounded-rectangle data kept in separate arrays. The protected constructor leaves every
 * array null.
 */
package unnamed;

public final class MeshData {
    public short sequenceRanges[];
    public short frameTable[];
    public short groupCommandRanges[];
    public short groupBounds[];

    public short commands[];

    public short regions[];

    public int rects[];

    public int lines[];

    public int arcs[];

    public int roundRects[];

    short regionSizes[];
    Object images[];

    protected MeshData() {
    }
}
