/*
 * Carries one game event between two devices over Bluetooth as Java-serialized bytes. The type
 * code gives the meaning, and the constructor used sets the payload: either setup data (round
 * time, letters and category sequence) or points per category. Arrays not set by a constructor
 * stay as seven zeros, and letters stay null. serialize and deserialize are the two ends of the
 * byte round trip, and both return null instead of throwing on an I/O error.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class BluetoothGameMessage implements Serializable {
    /**
     * Message type codes stored in mMessageType; each of the three confirmation codes is one above
     * the code it is named after.
     */
    public static final int GAME_OVER_MESSAGE = 100;
    public static final int INITIAL_GAME_SETUP_MESSAGE = 101;
    public static final int INITIAL_GAME_SETUP_MESSAGE_CONFIRMATION = 102;
    public static final int CONFIRM_MESSAGE = 103;
    public static final int CONFIRM_MESSAGE_CONFIRMATION = 104;
    public static final int NEW_ROUND_MESSAGE = 105;
    public static final int NEW_ROUND_MESSAGE_CONFIRMATION = 106;

    private final int mMessageType;

    private int mTime;
    private String[] mLetters;

    private int[] mCategorySequence = new int[7];
    private int[] mPointsByCategory = new int[7];

    public BluetoothGameMessage(int messageType) {
        mMessageType = messageType;
    }

    public BluetoothGameMessage(int messageType, int time, String[] letters, int[] categorySequence) {
        this(messageType);
        mTime = time;
        mLetters = letters;
        mCategorySequence = categorySequence;
    }

    public BluetoothGameMessage(int messageType, int[] pointsByCategory) {
        this(messageType);
        mPointsByCategory = pointsByCategory;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public int getTime() {
        return mTime;
    }

    public String[] getLetters() {
        return mLetters;
    }

    public int[] getCategorySequence() {
        return mCategorySequence;
    }

    public int[] getPointsByCategory() { return mPointsByCategory; }

    public byte[] serialize() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(this);

            return bos.toByteArray();
        }
        catch (IOException ex) {
            return null;
        }
    }

    public static BluetoothGameMessage deserialize(byte[] byteArray) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
            // resolveClass is consulted for every class named in the stream before that class is
            // loaded, so rejecting names outside the allowed set stops the bytes from building any
            // other type. The rejection surfaces as an InvalidClassException, which makes this
            // method return null.
            ObjectInputStream ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isExpectedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in game message");
                    }
                    return super.resolveClass(desc);
                }
            };

            return (BluetoothGameMessage)ois.readObject();
        }
        catch (IOException | ClassNotFoundException ex) {
            return null;
        }
    }

    /**
     * The allowed names are this message class plus the String, String[] and int[] types its
     * fields hold.
     */
    private static boolean isExpectedClass(String className) {
        return BluetoothGameMessage.class.getName().equals(className)
                || String[].class.getName().equals(className)
                || int[].class.getName().equals(className)
                || String.class.getName().equals(className);
    }
}
