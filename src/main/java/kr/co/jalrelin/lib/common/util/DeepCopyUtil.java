/*
 * Makes deep copies of objects in two ways: a Gson round trip to JSON and back into a given Type,
 * or Java serialization through an in-memory byte stream. Both return null if anything in the
 * round trip fails.
 */
package kr.co.jalrelin.lib.common.util;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;

@SuppressWarnings("unused")
public class DeepCopyUtil {

    private DeepCopyUtil() {
        throw new UnsupportedOperationException("Not instantiable."); // Prevents class instantiation incidentally
    }

    /**
     * Passing the full generic Type, such as a TypeToken type for a List of some class, keeps
     * element types; fields Gson skips, such as transient ones, come back with default values.
     */
    public static <T> T deepCopyByJson(T objDeepCopy, Type type) {

        T destCopy = null;

        try {
            Gson gson = new Gson();
            String strCopy = gson.toJson(objDeepCopy);
            destCopy = gson.fromJson(strCopy, type);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns null, so callers cannot tell it from copying a null object.
            return null;
        }

        return destCopy;
    }

    /**
     * Every object in the graph must be Serializable; otherwise writeObject throws and null is
     * returned.
     */
    public static Object deepCopyByStream(Object objDeepCopy) {

        Object objectCopy = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(objDeepCopy);

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

            // The result is a new graph with no shared references to the source; callers must cast
            // it back themselves.
            objectCopy = objectInputStream.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return objectCopy;
    }
}
