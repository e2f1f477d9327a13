// Small working replacement for the ActiveAndroid ORM (not served): one SQLite database whose tables are
// created from the models' @Table/@Column annotations when first used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        database = context.getApplicationContext().openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized void dispose() {
        if (database != null) {
            database.close();
            database = null;
        }
        created.clear();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return database;
    }

    /** The model's table name, its table created first when missing. */
    public static synchronized String tableOf(Class<?> type) {
        // A class without @Table throws NullPointerException here, where ActiveAndroid falls back
        // to the simple class name.
        String table = type.getAnnotation(Table.class).name();
        if (created.add(type)) {
            // Tables are created on a model's first use with IF NOT EXISTS, so an existing table
            // never gains new columns; ActiveAndroid creates all model tables when the database is
            // created.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnsOf(type)) {
                Class<?> t = field.getType();
                String sqlType = t == String.class ? "TEXT" : (t == double.class || t == Double.class
                        || t == float.class || t == Float.class) ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
            }
            getDatabase().execSQL(sql.append(')').toString());
        }
        return table;
    }

    static List<Field> columnsOf(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
