// Stand-in for the platform host's (kd.bos) query result: iterates its rows and closes.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterator<Row>, AutoCloseable {
    private final Iterator<DynamicObject> rows;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return new Row(rows.next());
    }

    /**
     * Does nothing in this stub; the platform's data set frees the query's resources on close.
     */
    @Override
    public void close() {
    }
}
