// Stand-in for the platform host's (kd.bos) query service over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return Store.query(entityName, selectFields, filters, orderBys);
    }

    /**
     * The algoKey argument is ignored in this stub, whereas the platform uses it to tag the
     * DataSet it builds.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return new DataSet(Store.query(entityName, selectFields, filters, orderBys));
    }
}
