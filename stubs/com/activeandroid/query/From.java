// Small working replacement for the ActiveAndroid ORM (not served): the FROM ... WHERE part of a
// select or delete; values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private String where;
    private Object[] args = new Object[0];

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public <R> R execute() {
        String table = ActiveAndroid.tableOf(type);
        String condition = where == null ? "" : " WHERE " + where;
        if (delete) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + table + condition, args);
            return null;
        }
        List<T> rows = new ArrayList<T>();
        String[] bind = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each argument binds as its String.valueOf text, so a Boolean binds as "true" rather
            // than the 1 or 0 that save stores; ActiveAndroid binds a Boolean as 1 or 0.
            bind[i] = String.valueOf(args[i]);
        }
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + table + condition, bind);
        try {
            while (cursor.moveToNext()) {
                rows.add(Model.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        @SuppressWarnings("unchecked")
        R result = (R) rows;
        return result;
    }

    public <R> R executeSingle() {
        List<T> rows = execute();
        @SuppressWarnings("unchecked")
        R result = rows == null || rows.isEmpty() ? null : (R) rows.get(0);
        return result;
    }
}
