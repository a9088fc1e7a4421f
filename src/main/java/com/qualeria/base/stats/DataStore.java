/*
 * Persists flags and numbers in a private preference file named after the package, and whole
 * objects as self-describing JSON files. One synchronized read and write serve every file path.
 */
package com.qualeria.base.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualeria.base.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored data of the app: small values in the preferences, objects as files named by their key
 * (data in the app's files, objects on external storage). A file holds the object's type on its
 * first line and the object as JSON after it, so that it comes back with its own type; a list's
 * type is "[" and the class of its items.
 */
public class DataStore {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson gson = new Gson();

    private static SharedPreferences getPrefs() {
        Context context = BaseApplication.getAppContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or defValue when there is none of defValue's type.
     */
    public static Object getPref(String key, Object defValue) {
        Object value = getPrefs().getAll().get(key);
        // defValue must not be null and sets the type: a stored Integer read with a Long default
        // returns the default.
        return value != null && value.getClass() == defValue.getClass() ? value : defValue;
    }

    public static void putPref(String key, Object value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Only Boolean and Integer are handled, and anything else is cast to Integer; apply writes
        // in the background, though later reads already see the value.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    public static Object getData(String key) {
        return read(getDataFile(key));
    }

    public static void putData(String key, Object data) {
        write(getDataFile(key), data);
    }

    public static boolean hasData(String key) {
        return getDataFile(key).exists();
    }

    public static void removeData(String key) {
        getDataFile(key).delete();
    }

    public static Object getObject(Context context, String key) {
        // The same file format as getData, but in the app's external files directory rather than
        // the internal one.
        return read(new File(context.getExternalFilesDir(null), key));
    }

    public static boolean saveObject(Context context, String key, Object object) {
        return write(new File(context.getExternalFilesDir(null), key), object);
    }

    private static File getDataFile(String key) {
        return new File(BaseApplication.getAppContext().getFilesDir(), key);
    }

    private static synchronized boolean write(File file, Object object) {
        if (object == null) {
            // Storing null deletes the file, so a later read returns null, as for a missing key.
            return file.delete();
        }
        String type = object.getClass().getName();
        if (object instanceof List) {
            List<?> list = (List<?>) object;
            // The first item names the type: a list of Strings is written as "[java.lang.String"
            // and then its JSON, and an empty list as "[java.lang.Object". A mixed list is read
            // back with every item as the first item's class.
            type = "[" + (list.isEmpty() ? Object.class : list.get(0).getClass()).getName();
        }
        // Opening the stream empties the file first; synchronizing with read keeps a reader from
        // seeing it half-written.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), UTF8)) {
            out.write(type + "\n" + gson.toJson(object));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static synchronized Object read(File file) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8))) {
            String type = in.readLine();
            // A leading "[" rebuilds an ArrayList of that item class, otherwise the name is loaded
            // as a class; Gson then parses the rest of the reader after the first line.
            Type objectType = type.startsWith("[")
                    ? TypeToken.getParameterized(ArrayList.class, Class.forName(type.substring(1))).getType()
                    : Class.forName(type);
            return gson.fromJson(in, objectType);
        } catch (Exception e) {
            // A missing file, an unknown class or bad JSON all come back as null.
            return null;
        }
    }
}
