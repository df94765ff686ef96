package app.oid;

import util.asn1.ItemQuery;

public interface OidHolder {
    /**
     * Shared identifier built once when the interface is first initialised.
     */
    ItemQuery oid = new ItemQuery("1.2.250.1.223.101.256.1");
}
