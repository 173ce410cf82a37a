/*
 * Opens the db4o file in the app's private data directory and keeps its container in a static
 * field, so every helper instance shares one connection. db() reopens it whenever it is absent or
 * closed.
 */
package com.zalrorix.framework.db;

import android.content.Context;
import android.util.Log;

import com.db4o.Db4o;
import com.db4o.ObjectContainer;
import com.db4o.config.Configuration;

public class Db4oHelper<T> {
    private static ObjectContainer oc = null;
    private Context context = null;
    public Class<T> persistentClass;

    public Db4oHelper(Context context, Class<T> persistentClass) {
        this.context = context;
        this.persistentClass = persistentClass;

    }

    public ObjectContainer db() {
        try {
            // Settings are applied only when the file is opened, so the persistent class of
            // whichever instance opens it decides the index and cascade settings.
            if (oc == null || oc.ext().isClosed()) {
                oc = Db4o.openFile(dbConfig(), db4oDBFullPath(context));
            }
        } catch (Exception ie) {
            Log.e(Db4oHelper.class.getName(), ie.toString());
            // Callers get null when opening fails.
            return null;
        }
        return oc;
    }

    private Configuration dbConfig() {
        Configuration configuration = Db4o.newConfiguration();
        configuration.objectClass(persistentClass).objectField("id").indexed(true);
        configuration.objectClass(persistentClass).cascadeOnUpdate(true);
        configuration.objectClass(persistentClass).cascadeOnActivate(true);
        return configuration;
    }

    private String db4oDBFullPath(Context ctx) {
        return ctx.getDir("data", Context.MODE_PRIVATE) + "/pumpup.db4o";
    }

    public void close() {
        if (oc != null) oc.close();
    }

}
