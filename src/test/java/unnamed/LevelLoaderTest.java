package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Reads loader.anu (made with mkanu.py): 4 sequences, 5 frames, 2 groups, 1 image region, 1 marker. */
public class LevelLoaderTest {

    @Test
    public void readsSequencesFramesCommandsMarkersAndBounds() {
        MeshData data = LevelLoader.load(new DataInputStream(getClass().getResourceAsStream("/loader.anu")), new Image[2]);

        assertArrayEquals(new short[] {0, 0, 1, 2, 3, 3, 4, 4}, data.sequenceRanges);
        assertEquals(20, data.frameTable.length);
        assertEquals(1, data.frameTable[8]);   // frame 2 shows group 1
        assertEquals(1, data.frameTable[5]);   // frame 1 is held one extra tick
        assertArrayEquals(new short[] {0, 3, 4, 27}, data.groupCommandRanges);
        assertArrayEquals(new short[] {0, 5, 5, 15}, new short[] {data.commands[8], data.commands[9], data.commands[10], data.commands[11]});
        assertArrayEquals(new short[] {0, 0, 4, 4}, data.regions);
        assertArrayEquals(new short[] {20, 10}, data.regionSizes);
        assertArrayEquals(new int[] {6, 6, 0, 90, 0xff0000}, data.arcs);
        // bounds of the image commands only; primitives and markers do not widen them
        assertArrayEquals(new short[] {0, 0, 4, 4, 0, 0, 4, 4}, data.groupBounds);
        assertEquals(0, data.images.length);   // null images are dropped
    }
}
