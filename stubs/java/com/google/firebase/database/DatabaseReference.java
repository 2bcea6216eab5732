/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the JSON
 * tree of the file that the system property firebase.database.file names.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the path's value as the plain Java values the real client gives (maps, lists,
     * strings, longs, doubles, booleans) and hands it to the listener on the main thread; an
     * unreadable file reports onCancelled.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                try (Reader reader = new FileReader(System.getProperty("firebase.database.file", "stubs/database.json"))) {
                    value = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                            .fromJson(reader, Object.class);
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e));
                    return;
                }
                for (String key : path.split("/")) {
                    if (key.isEmpty()) {
                        continue;
                    }
                    if (value instanceof Map) {
                        value = ((Map<?, ?>) value).get(key);
                    } else if (value instanceof List && key.matches("\\d+") && Integer.parseInt(key) < ((List<?>) value).size()) {
                        value = ((List<?>) value).get(Integer.parseInt(key));
                    } else {
                        value = null;
                    }
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
        return listener;
    }
}
