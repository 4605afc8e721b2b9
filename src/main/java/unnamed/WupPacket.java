/*
 * Builds and parses one request packet. Each named parameter is encoded at tag 0 and kept as a map
 * from its type signature to its bytes, and encode writes that whole map into the request's buffer
 * before writing the request fields behind a 4-byte size head. decode reverses this: it reads the
 * request fields after the head and rebuilds the parameter map from buffer, after which get
 * decodes single values. setCharset changes the text encoding used by later encode, decode, put
 * and get calls.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class WupPacket extends BaseStruct {
	private RequestPacket request;
	/**
	 * Maps each parameter name to a Hashtable that holds one type signature and the encoded
	 * value's bytes.
	 */
	private Hashtable encodedParams;
	private String encoding;
	
	public WupPacket() {
		this.request = new RequestPacket();
		this.encodedParams = new Hashtable();
		this.encoding = "utf-8";
		this.request.protocolVersion = 2;
	}
	
	/**
	 * Both the servant name and the function name must be non-empty. The size head counts itself,
	 * so a 10-byte body gives a 14-byte array starting 0,0,0,14.
	 */
	public final byte[] encode() throws IOException {
		if (this.request.servantName.equals("")) {
			throw new IllegalArgumentException("servantName can not is null");
		}
		if (this.request.funcName.equals("")) {
			throw new IllegalArgumentException("funcName can not is null");
		}
		ByteWriter byteWriter = new ByteWriter();
		byteWriter.setEncoding(this.encoding);
		byteWriter.write(this.encodedParams, 0);
		this.request.buffer = byteWriter.toByteArray();
		final ByteWriter bodyWriter = new ByteWriter();
		bodyWriter.setEncoding(this.encoding);
		this.writeFields(bodyWriter);
		final byte[] body = bodyWriter.toByteArray();
		final int length = body.length;
		final byte[] array = new byte[length + 4];
		System.arraycopy(toBigEndian4(length + 4), 0, array, 0, 4);
		if (length > 0) {
			System.arraycopy(body, 0, array, 4, length);
		}
		return array;
	}
	
	public final void decode(final byte[] array) throws IOException {
		if (array.length < 4) {
			throw new IllegalArgumentException("decode package must include size head");
		}
		// The size head is skipped without its value being checked.
		ByteWriter byteWriter = new ByteWriter(array, 4);
		byteWriter.setEncoding(this.encoding);
		this.readFields(byteWriter);
		final ByteWriter paramsReader = new ByteWriter(this.request.buffer, 0);
		paramsReader.setEncoding(this.encoding);
		this.encodedParams.clear();
		// The entry under "" shows the reader the expected shape, a string key to a table of byte
		// arrays, and is replaced by the map read from buffer.
		final Hashtable<String, byte[]> prototype = new Hashtable<String, byte[]>();
		prototype.put("", new byte[0]);
		this.encodedParams.put("", prototype);
		this.encodedParams = (Hashtable)paramsReader.read(this.encodedParams, 0, true);
	}
	
	public final void setServantName(final String servantName) {
		this.request.servantName = servantName;
	}
	
	public final void setFuncName(final String funcName) {
		this.request.funcName = funcName;
	}
	
	public final void setVersion(final int version) {
		this.request.version = version;
	}
	
	public final void writeFields(final ByteWriter byteWriter) throws IOException {
		this.request.writeFields(byteWriter);
	}
	
	public final void readFields(final ByteWriter byteWriter) throws IOException {
		this.request.readFields(byteWriter);
	}
	
	/**
	 * Writes the value most significant byte first, shifting by 24, 16, 8 and 0 bits; 300 becomes
	 * 0,0,1,44.
	 */
	private static byte[] toBigEndian4(final int value) {
		final byte[] array = new byte[4];
		for (int i = 0; i < 4; ++i) {
			array[i] = (byte)(value >>> 24 - (i << 3));
		}
		return array;
	}
	
	public final String getStructName() {
		return "com.qq.jce.wup.UniPacket";
	}
	
	public final void setCharset(final String encoding) {
		this.encoding = encoding;
	}
	
	/**
	 * Stores the value, encoded at tag 0, under its type signature inside name; putting the same
	 * name again replaces it.
	 */
	public final void put(final String name, final Object o) throws IOException {
		if (name == null) {
			throw new IllegalArgumentException("put key can not is null");
		}
		if (o == null) {
			throw new IllegalArgumentException("put value can not is null");
		}
		final ByteWriter byteWriter = new ByteWriter();
		byteWriter.setEncoding(this.encoding);
		byteWriter.write(o, 0);
		final byte[] data = byteWriter.toByteArray();
		final Hashtable<String, byte[]> table = new Hashtable<String, byte[]>();
		final Vector<String> vector = new Vector<String>();
		this.appendTypeSignature(vector, o);
		final StringBuffer sb = new StringBuffer();
		for (int size = vector.size(), i = 0; i < size; ++i) {
			sb.append(vector.elementAt(i));
		}
		table.put(sb.toString(), data);
		this.encodedParams.put(name, table);
	}
	
	/**
	 * prototype is what read fills. The first stored type entry is used whatever its signature,
	 * and an absent name gives null.
	 */
	public final Object get(final Object prototype, final String name) {
		if (!this.encodedParams.containsKey(name)) {
			return null;
		}
		final Hashtable table = (Hashtable)this.encodedParams.get(name);
		byte[] array = new byte[0];
		final Enumeration keys;
		// An empty inner table leaves an empty array to read from.
		if ((keys = table.keys()).hasMoreElements()) {
			array = (byte[])table.get(keys.nextElement());
		}
		try {
			ByteWriter byteWriter = new ByteWriter(array, 0);
			byteWriter.setEncoding(this.encoding);
			return byteWriter.read(prototype, 0, true);
		}
		catch (Exception ex) {
			// Any read failure is rethrown unchecked with only its message, so the original
			// exception type is lost.
			throw new RuntimeException(ex.getMessage());
		}
	}
	
	/**
	 * Appends the type name of o in pieces that put joins; a Hashtable from String to int[] yields
	 * map<string,list<int32>>. Collections are described by their first element or first
	 * enumerated key only, and empty ones by ?.
	 */
	private void appendTypeSignature(final Vector vector, final Object o) {
		if (o.getClass().isArray()) {
			vector.addElement("list<");
			// byte arrays are labelled char, the same label a single Byte gets.
			if (o instanceof byte[]) {
				vector.addElement("char");
			}
			else if (o instanceof short[]) {
				vector.addElement("short");
			}
			else if (o instanceof int[]) {
				vector.addElement("int32");
			}
			else if (o instanceof long[]) {
				vector.addElement("int64");
			}
			else if (o instanceof boolean[]) {
				vector.addElement("bool");
			}
			else if (o instanceof String[]) {
				vector.addElement("string");
			}
			else {
				vector.addElement("?");
			}
			vector.addElement(">");
			return;
		}
		if (o instanceof Vector) {
			vector.addElement("list<");
			final Vector<Object> list = (Vector<Object>)o;
			if (list.size() > 0) {
				this.appendTypeSignature(vector, list.elementAt(0));
			}
			else {
				vector.addElement("?");
			}
			vector.addElement(">");
			return;
		}
		if (o instanceof Hashtable) {
			vector.addElement("map<");
			final Hashtable map = (Hashtable)o;
			if (map.size() > 0) {
				final Object key = map.keys().nextElement();
				this.appendTypeSignature(vector, key);
				vector.addElement(",");
				this.appendTypeSignature(vector, map.get(key));
			}
			else {
				vector.addElement("?");
				vector.addElement(",");
				vector.addElement("?");
			}
			vector.addElement(">");
			return;
		}
		// A struct contributes its own name, such as MTT.BookMark for a BookmarkEntry.
		if (o instanceof BaseStruct) {
			vector.addElement(((BaseStruct)o).getStructName());
			return;
		}
		if (o instanceof Byte) {
			vector.addElement("char");
			return;
		}
		if (o instanceof Short) {
			vector.addElement("short");
			return;
		}
		if (o instanceof Integer) {
			vector.addElement("int32");
			return;
		}
		if (o instanceof Long) {
			vector.addElement("int64");
			return;
		}
		if (o instanceof Boolean) {
			vector.addElement("bool");
			return;
		}
		if (o instanceof String) {
			vector.addElement("string");
			return;
		}
		vector.addElement("?");
	}
}
