package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The tagged binary encoding of structs. Each value is written as its tag byte, its type byte and
 * its data: a number as 8 bytes, a string as UTF, a list as its size and then its elements (each
 * a struct under tag 0), and a struct as its fields and an end mark. Fields are read back in the
 * order they were written; a required tag that is not next is an error, an optional one gives
 * its default (0, "" or an empty list).
 */
public final class ByteWriter {
    private static final int NUMBER = 0;
    private static final int STRING = 1;
    private static final int LIST = 2;
    private static final int STRUCT = 3;
    private static final int STRUCT_END = 4;
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;
    private DataInputStream in;

    public ByteWriter() {
        this.bytes = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.bytes);
    }

    /**
     * A reader of the values in data from offset on.
     */
    public ByteWriter(byte[] data, int offset) {
        this.in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
    }

    private void writeHead(int type, int tag) throws IOException {
        this.out.writeByte(tag);
        this.out.writeByte(type);
    }

    public void write(long value, int tag) throws IOException {
        this.writeHead(NUMBER, tag);
        this.out.writeLong(value);
    }

    public void write(String value, int tag) throws IOException {
        this.writeHead(STRING, tag);
        this.out.writeUTF(value);
    }

    /**
     * Writes a list of structs.
     */
    public void write(Vector list, int tag) throws IOException {
        this.writeHead(LIST, tag);
        this.out.writeInt(list.size());
        for (int i = 0; i < list.size(); ++i) {
            this.write((BaseStruct)list.elementAt(i), 0);
        }
    }

    public void write(BaseStruct struct, int tag) throws IOException {
        this.writeHead(STRUCT, tag);
        struct.writeFields(this);
        this.writeHead(STRUCT_END, 0);
    }

    /**
     * Moves past the next value's head when it has this type and tag. Otherwise nothing is read,
     * and a required value is an error.
     */
    private boolean next(int type, int tag, boolean required) throws IOException {
        this.in.mark(2);
        if (this.in.available() >= 2 && this.in.readByte() == tag && this.in.readByte() == type) {
            return true;
        }
        this.in.reset();
        if (required) {
            throw new IOException("missing tag " + tag);
        }
        return false;
    }

    public long readNumber(int tag, boolean required) throws IOException {
        return this.next(NUMBER, tag, required) ? this.in.readLong() : 0L;
    }

    public String readString(int tag, boolean required) throws IOException {
        return this.next(STRING, tag, required) ? this.in.readUTF() : "";
    }

    /**
     * Reads a list of structs of the same class as sample.
     */
    public Vector readList(int tag, boolean required, BaseStruct sample) throws IOException {
        Vector list = new Vector();
        if (this.next(LIST, tag, required)) {
            for (int size = this.in.readInt(); size > 0; --size) {
                try {
                    BaseStruct element = (BaseStruct)sample.getClass().newInstance();
                    this.read(element, 0, true);
                    list.addElement(element);
                } catch (InstantiationException e) {
                    throw new IOException(e.toString());
                } catch (IllegalAccessException e) {
                    throw new IOException(e.toString());
                }
            }
        }
        return list;
    }

    /**
     * Reads the fields of a struct value into struct; returns false when an optional one is
     * absent.
     */
    public boolean read(BaseStruct struct, int tag, boolean required) throws IOException {
        if (!this.next(STRUCT, tag, required)) {
            return false;
        }
        struct.readFields(this);
        this.next(STRUCT_END, 0, true);
        return true;
    }

    public byte[] toByteArray() {
        return this.bytes.toByteArray();
    }
}
