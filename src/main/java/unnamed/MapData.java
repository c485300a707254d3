package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads the item list that comes with a map (a count byte, then one short item id each,
 * as the other handlers read item lists) for GameWorldScreen.setMapData; reset() empties
 * that list when a new map loads.
 */
public final class MapData {

    public static Vector items;

    private MapData() {
    }

    public static Vector parse(DataBuffer buffer) throws IOException {
        Vector list = new Vector();
        // The count is a signed byte, so a value above 127 reads as negative and the list stays
        // empty.
        byte count = buffer.getInput().readByte();
        for (int i = 0; i < count; i++) {
            list.addElement(new ItemData(buffer.getInput().readShort()));
        }
        // The last parsed list is kept so reset() can empty it in place.
        items = list;
        return list;
    }

    public static void reset() {
        if (items != null) {
            // Empties the same Vector, so anyone holding the list sees it empty too.
            items.removeAllElements();
        }
    }
}
