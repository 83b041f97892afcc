// Stand-in for the platform host's (kd.bos) filter of a list to show.
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;

public class ListFilterParameter extends FilterParameter {
}
