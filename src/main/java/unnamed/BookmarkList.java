package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The stored form of the bookmarks: a list of BookmarkEntry under tag 0.
 */
public final class BookmarkList extends BaseStruct {
    public Vector items = new Vector();

    public String getStructName() {
        return "MTT.BookMarkList";
    }

    public void writeFields(ByteWriter byteWriter) throws IOException {
        byteWriter.write(this.items, 0);
    }

    public void readFields(ByteWriter byteWriter) throws IOException {
        this.items = byteWriter.readList(0, true, new BookmarkEntry());
    }
}
