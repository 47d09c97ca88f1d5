/*
 * Stores any Serializable value under a string key in a private SharedPreferences file. put turns
 * the value into Java object-stream bytes and saves them as one Base64 string without line breaks.
 * get reverses those steps, so a value reads back only while its classes can still be
 * deserialized.
 */
package com.draterio.tv.box;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*************************************************
 *  Keeps serializable values in the app's SharedPreferences, so they outlive a restart
 */
public class BoxPreference {

    private final SharedPreferences preferences;

    public BoxPreference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // apply() writes to disk in the background, but the in-memory preferences already hold
            // the new string, so a get right after a put sees it.
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            // A value that cannot be serialized fails here. A null value serializes without error,
            // and get later returns it as null.
            throw new IllegalArgumentException(key + " can't be saved", e);
        }
    }

    public Object get(String key) {
        String saved = preferences.getString(key, null);
        if (saved == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A stream that fails to deserialize, or one that names an unknown class, gives null,
            // the same as a missing key.
            return null;
        }
    }
}
