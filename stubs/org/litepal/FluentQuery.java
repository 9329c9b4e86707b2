/*
 * Stand-in for LitePal's org.litepal.FluentQuery: the query that LitePal.where(...) returns.
 */
package org.litepal;

import java.util.List;

import org.litepal.crud.Orm;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Orm.find(modelClass, conditions);
    }
}
