package app.oid2;

import app.oid.ItemQuery;

abstract public class Oids {
	
    public static final ItemQuery ROOT = new ItemQuery("1.3.6.1.4.1.3029");
    public static final ItemQuery ROOT_1_5 = ROOT.branch("1").branch("5");
    /**
     * Built from ROOT_1_5, so it must stay declared after it.
     */
    public static final ItemQuery ROOT_1 = ROOT_1_5.branch("1");
}
