// Stand-in for the platform host's (kd.bos) ORM: one long id sequence for bills, rows and base data.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {
    private static final AtomicLong SEQUENCE = new AtomicLong(100000L);

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = SEQUENCE.incrementAndGet();
        }
        return ids;
    }
}
