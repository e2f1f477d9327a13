// Small working replacement for the ActiveAndroid ORM (not served): DELETE of model rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
