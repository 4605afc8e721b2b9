package unnamed;

import java.io.IOException;

/**
 * A struct that ByteWriter writes and reads field by field, each field under its tag.
 */
public abstract class BaseStruct {
    public abstract String getStructName();

    public abstract void writeFields(ByteWriter byteWriter) throws IOException;

    public abstract void readFields(ByteWriter byteWriter) throws IOException;

    /**
     * Writes the whole struct as one value under tag 0.
     */
    public final void write(ByteWriter byteWriter) throws IOException {
        byteWriter.write(this, 0);
    }
}
