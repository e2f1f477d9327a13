// Small working replacement for the ActiveAndroid ORM (not served): SELECT of whole model rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
