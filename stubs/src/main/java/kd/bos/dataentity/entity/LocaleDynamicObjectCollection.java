// Stand-in for the platform host's (kd.bos) multi-language value collection.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
