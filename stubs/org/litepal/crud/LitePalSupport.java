/*
 * Stand-in for LitePal's org.litepal.crud.LitePalSupport: the base class of stored entities, with
 * save, saveOrUpdate and delete (see Orm for the mapping).
 */
package org.litepal.crud;

public class LitePalSupport {

    /** Row id of this object in its table; 0 while it is not saved. */
    transient long baseObjId;

    public boolean save() {
        return Orm.save(this);
    }

    /**
     * Updates the rows matching the conditions ("userId = ? and taskId = ?", values...) with this
     * object's values, or inserts it when no row matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        return Orm.saveOrUpdate(this, conditions);
    }

    public int delete() {
        return Orm.delete(this);
    }
}
