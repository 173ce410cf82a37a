/*
 * Stand-in for the db4o object database: a small object store kept in one file. Stored objects
 * (java.io.Serializable) live in memory in insertion order; commit() writes the whole list to the
 * file with Java serialization and opening reads it back. Queries return the stored instances
 * themselves.
 */
package com.db4o;

import com.db4o.ext.ExtObjectContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

class FileObjectContainer implements ExtObjectContainer {

	/** Nested objects deeper than this are compared with equals instead of field by field. */
	private static final int MAX_DEPTH = 8;

	private final File file;
	private final List<Object> objects = new ArrayList<Object>();
	private boolean closed = false;

	FileObjectContainer(String path) {
		file = new File(path);
		if (file.length() > 0) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					objects.addAll((List<?>) in.readObject());
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + path, e);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("cannot read " + path, e);
			}
		}
	}

	@Override
	public void store(Object obj) {
		checkOpen();
		if (indexOfInstance(obj) >= 0) {
			// Already stored: its current state is written on the next commit.
			return;
		}
		// Unlike db4o, which stores plain objects by reflection without needing Serializable, this
		// stub refuses any other class with IllegalArgumentException.
		if (!(obj instanceof Serializable)) {
			throw new IllegalArgumentException("not Serializable: " + obj);
		}
		objects.add(obj);
	}

	@Override
	public void commit() {
		checkOpen();
		try {
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(new ArrayList<Object>(objects));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}

	@Override
	public void delete(Object obj) {
		checkOpen();
		int index = indexOfInstance(obj);
		// Unlike db4o, which ignores an object the container does not hold, this stub deletes the
		// first stored object of the same class whose set fields match obj's in both directions.
		if (index < 0 && obj != null) {
			for (int i = 0; i < objects.size(); i++) {
				Object stored = objects.get(i);
				if (stored.getClass() == obj.getClass() && matches(obj, stored, 0) && matches(stored, obj, 0)) {
					index = i;
					break;
				}
			}
		}
		if (index >= 0) {
			objects.remove(index);
		}
	}

	@Override
	public <T> ObjectSet<T> query(Class<T> clazz) {
		checkOpen();
		ResultSet<T> result = new ResultSet<T>();
		for (Object stored : objects) {
			if (clazz.isInstance(stored)) {
				result.add(clazz.cast(stored));
			}
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> queryByExample(Object template) {
		checkOpen();
		ResultSet<T> result = new ResultSet<T>();
		for (Object stored : objects) {
			if (template == null || (template.getClass().isInstance(stored) && valueMatches(template, stored, 0))) {
				result.add((T) stored);
			}
		}
		return result;
	}

	@Override
	public boolean close() {
		closed = true;
		objects.clear();
		return true;
	}

	@Override
	public ExtObjectContainer ext() {
		return this;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("database closed: " + file);
		}
	}

	private int indexOfInstance(Object obj) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) == obj) {
				return i;
			}
		}
		return -1;
	}

	/** True when every field the template has set holds a matching value in the candidate. */
	private static boolean matches(Object template, Object candidate, int depth) {
		if (!template.getClass().isInstance(candidate)) {
			return false;
		}
		for (Class<?> c = template.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
					continue;
				}
				field.setAccessible(true);
				try {
					Object want = field.get(template);
					if (want == null || (field.getType().isPrimitive() && isDefault(want))) {
						continue;
					}
					if (!valueMatches(want, field.get(candidate), depth + 1)) {
						return false;
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return true;
	}

	private static boolean valueMatches(Object want, Object have, int depth) {
		if (have == null) {
			return false;
		}
		if (want instanceof Collection) {
			// Every element of the template collection must match some element of the candidate's.
			if (!(have instanceof Collection)) {
				return false;
			}
			for (Object w : (Collection<?>) want) {
				boolean found = false;
				for (Object h : (Collection<?>) have) {
					if (w == null ? h == null : valueMatches(w, h, depth + 1)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
			return true;
		}
		if (isPlainValue(want) || depth >= MAX_DEPTH) {
			return Objects.deepEquals(want, have);
		}
		return matches(want, have, depth);
	}

	private static boolean isDefault(Object value) {
		if (value instanceof Boolean) {
			return !((Boolean) value);
		}
		if (value instanceof Character) {
			return (Character) value == '\0';
		}
		return ((Number) value).doubleValue() == 0;
	}

	private static boolean isPlainValue(Object value) {
		String name = value.getClass().getName();
		return value.getClass().isArray() || value instanceof Enum || name.startsWith("java.")
				|| name.startsWith("javax.") || name.startsWith("android.");
	}

	static class ResultSet<T> extends ArrayList<T> implements ObjectSet<T> {
		private static final long serialVersionUID = 1L;
	}
}
