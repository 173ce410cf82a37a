/*
 * Wraps the shared container with duplicate-checked storing, deletion and queries, committing
 * after each write.
 */
package com.zalrorix.framework.db;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public class DbProvider<T extends Serializable> extends Db4oHelper<T>{

    public DbProvider(Context context, Class<T> persistentClass) {
        super(context, persistentClass);
    }

    public boolean store(final T obj) {
        // Any stored object matching by example blocks the write, and false is returned.
        List<T> result = db().queryByExample(obj);
        if (result.isEmpty()) {
            db().store(obj);
            db().commit();
            return true;
        } else {
            return false;
        }
    }

    public void delete(final T obj) {
        // Deletes only the first match. With no match, get(0) throws.
        db().delete(db().queryByExample(obj).get(0));
        db().commit();
    }

    public List<T> findAll() {
       return db().query(persistentClass);
    }

    public List<T> findAllByExample(T obj) {
       return db().queryByExample(obj);
    }
}
