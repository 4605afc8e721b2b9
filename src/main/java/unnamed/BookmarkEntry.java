package unnamed;

import java.io.IOException;

/**
 * The list treats kind 2 as a folder and counts kind 1 entries as its children; a parentId of 0 or
 * below means no parent.
 */
public final class BookmarkEntry extends BaseStruct {
	public byte kind;
	public int parentId;
	public int id;
	public String name;
	public String url;
	public boolean expanded;
	
	@Override
	public final String getStructName() {
		return "MTT.BookMark";
	}
	
	@Override
	public final void writeFields(final ByteWriter byteWriter) throws IOException {
		byteWriter.write(this.id, 0);
		byteWriter.write(this.name, 1);
		// A null url is written as an empty string.
		byteWriter.write((this.url == null) ? "" : this.url, 2);
		byteWriter.write(this.parentId, 3);
		byteWriter.write(this.kind, 4);
	}
	
	@Override
	public final void readFields(final ByteWriter byteWriter) throws IOException {
		this.id = (int)byteWriter.readNumber(0, true);
		this.name = byteWriter.readString(1, true);
		this.url = byteWriter.readString(2, true);
		// parentId and kind are read as optional, unlike id, name and url.
		this.parentId = (int)byteWriter.readNumber(3, false);
		this.kind = (byte)byteWriter.readNumber(4, false);
	}
}
