/*
 * Stand-in for LitePal (org.litepal.LitePal): initialize, where(...).find and deleteAll on
 * Android's SQLite, one table per entity class (see org.litepal.crud.Orm).
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.Orm;

public class LitePal {

    public static void initialize(Context context) {
        Orm.initialize(context);
    }

    /**
     * conditions[0] is the where clause with "?" placeholders, the rest are its values.
     */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Orm.deleteAll(modelClass, conditions);
    }
}
