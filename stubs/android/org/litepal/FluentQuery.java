// Stand-in for the LitePal ORM (not served by any registry): the query built by LitePal.order(...).
package org.litepal;

import java.util.List;

public class FluentQuery {

    String orderBy;

    /** Every row of the model's table, in the order given to LitePal.order. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, orderBy);
    }
}
