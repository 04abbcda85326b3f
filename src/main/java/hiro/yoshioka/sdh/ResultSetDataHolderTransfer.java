/*
 * Lets a ResultSetDataHolder travel through the SWT clipboard by Java serialization. The holder is
 * written to bytes on the way out and read back on the way in, under one registered type name.
 * Callers pass the single shared instance to SWT as the transfer.
 */
package hiro.yoshioka.sdh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Carries a ResultSetDataHolder through the SWT clipboard, serialized.
 */
public class ResultSetDataHolderTransfer extends ByteArrayTransfer {
    private static final String TYPE_NAME = "hiro.yoshioka.sdh.ResultSetDataHolder";
    /**
     * Registered once when the class loads; the id links the type name to a platform clipboard
     * format.
     */
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final ResultSetDataHolderTransfer INSTANCE = new ResultSetDataHolderTransfer();

    public static ResultSetDataHolderTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            super.javaToNative(bytes.toByteArray(), transferData);
        } catch (IOException e) {
            // A serialization failure reaches the caller that sets the clipboard as an unchecked
            // exception.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        byte[] bytes = (byte[]) super.nativeToJava(transferData);
        if (bytes == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Unreadable data, or a class that cannot be found, reads as null, the same result as
            // no data.
            return null;
        }
    }

    @Override
    protected boolean validate(Object object) {
        // Only holders pass; SWT rejects any other object before javaToNative runs.
        return object instanceof ResultSetDataHolder;
    }
}
