// Stand-in for the LitePal ORM (not served by any registry): the base class of stored models.
package org.litepal.crud;

import org.litepal.LitePal;

import java.util.Collections;

public class LitePalSupport {

    /** Row id of this object's table row; 0 while it has not been saved. Set by LitePal. */
    private long baseObjId;

    /** Inserts this object (its id field gets the row id), or updates its row once saved. */
    public boolean save() {
        return LitePal.saveAll(Collections.singletonList(this));
    }
}
