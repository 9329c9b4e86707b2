/*
 * Part of the LitePal stand-in (not a LitePal class): the mapping behind LitePal and
 * LitePalSupport. The database "litepal.db" lives in the app's database dir. Each entity class has
 * one table, named after the class and made on first use, with the column "id" as its key and one
 * column per field of type String, Int, Long, Double, Float or Boolean (nullable or not); static,
 * transient and other fields (e.g. lists) are not stored. Conditions are LitePal's: a where clause
 * with "?" placeholders followed by its values, which go to SQLite as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Orm {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    private Orm() {
    }

    public static synchronized void initialize(Context context) {
        // The database name and version are fixed here, and the Context is the only input. LitePal
        // instead reads the name, version and mapped classes from litepal.xml. Because onUpgrade
        // does nothing, no schema change ever runs.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        tables.clear();
    }

    public static <T> List<T> find(Class<T> modelClass, String[] conditions) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(table(modelClass), null, where(conditions),
                args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(read(modelClass, cursor));
            }
        }
        return list;
    }

    public static int deleteAll(Class<?> modelClass, String[] conditions) {
        return database(modelClass).delete(table(modelClass), where(conditions), args(conditions));
    }

    static boolean save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = database(modelClass);
        if (model.baseObjId > 0) {
            db.update(table(modelClass), values(model), "id = ?", new String[]{String.valueOf(model.baseObjId)});
            return true;
        }
        long id = db.insert(table(modelClass), null, values(model));
        if (id == -1) {
            return false;
        }
        model.baseObjId = id;
        return true;
    }

    static boolean saveOrUpdate(LitePalSupport model, String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            return save(model);
        }
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = database(modelClass);
        long id = 0;
        try (Cursor cursor = db.query(table(modelClass), new String[]{"id"}, where(conditions),
                args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        }
        if (id == 0) {
            return save(model);
        }
        db.update(table(modelClass), values(model), where(conditions), args(conditions));
        model.baseObjId = id;
        return true;
    }

    static int delete(LitePalSupport model) {
        if (model.baseObjId <= 0) {
            return 0;
        }
        Class<?> modelClass = model.getClass();
        int rows = database(modelClass).delete(table(modelClass), "id = ?",
                new String[]{String.valueOf(model.baseObjId)});
        model.baseObjId = 0;
        return rows;
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // A table is made the first time its class is used after initialize, and it is never
        // altered. So a field added to a class whose table already exists gets no column. LitePal
        // instead creates the tables of the classes mapped in litepal.xml and adds new columns
        // when the version there is raised.
        if (tables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(table(modelClass)).append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                Class<?> type = field.getType();
                String columnType = type == String.class ? "TEXT"
                        : type == double.class || type == Double.class || type == float.class || type == Float.class
                        ? "REAL" : "INTEGER";
                sql.append(", \"").append(field.getName()).append("\" ").append(columnType);
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Only these types are stored. LitePal also maps fields of type short, char, java.util.Date
     * and byte[], which this stub leaves out of the table.
     */
    private static final List<Class<?>> STORED_TYPES = Arrays.asList(String.class, int.class, Integer.class,
            long.class, Long.class, double.class, Double.class, float.class, Float.class, boolean.class, Boolean.class);

    /** The stored fields of the class and of its superclasses below LitePalSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && STORED_TYPES.contains(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else {
                    values.put(name, (Boolean) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Builds the object through its constructor with the fewest parameters (for a Kotlin data class
     * without a no-arg constructor, its primary constructor) given placeholder values, then sets
     * every stored field, final or not, from the row.
     */
    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<?> constructor = null;
            for (Constructor<?> c : modelClass.getDeclaredConstructors()) {
                if (!c.isSynthetic() && (constructor == null || c.getParameterCount() < constructor.getParameterCount())) {
                    constructor = c;
                }
            }
            if (constructor == null) {
                throw new IllegalStateException("No constructor in " + modelClass);
            }
            Class<?>[] types = constructor.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                params[i] = placeholder(types[i]);
            }
            constructor.setAccessible(true);
            T model = modelClass.cast(constructor.newInstance(params));
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                Class<?> type = field.getType();
                if (index < 0 || cursor.isNull(index) && !type.isPrimitive()) {
                    if (index >= 0) {
                        field.set(model, null);
                    }
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else {
                    field.set(model, cursor.getInt(index) != 0);
                }
            }
            if (model instanceof LitePalSupport) {
                ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object placeholder(Class<?> type) {
        if (type == String.class) return "";
        if (type == int.class || type == Integer.class) return 0;
        if (type == long.class || type == Long.class) return 0L;
        if (type == double.class || type == Double.class) return 0.0;
        if (type == float.class || type == Float.class) return 0f;
        if (type == boolean.class || type == Boolean.class) return false;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == char.class) return (char) 0;
        if (Collection.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) return new ArrayList<>();
        if (Map.class.isAssignableFrom(type) && type.isAssignableFrom(HashMap.class)) return new HashMap<>();
        return null;
    }
}
