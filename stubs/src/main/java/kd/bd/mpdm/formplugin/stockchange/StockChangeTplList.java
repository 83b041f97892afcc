// Stand-in for the master data app's (kd.bd.mpdm) base list plug-in of stock changes.
package kd.bd.mpdm.formplugin.stockchange;

import kd.bos.list.plugin.AbstractListPlugin;

public class StockChangeTplList extends AbstractListPlugin {
}
