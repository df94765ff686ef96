package app.resolver;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.anssi.ANSSINamedCurves;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;

/**
 * Resolve an item
 */
public abstract class ItemResolver {

    /**
     * Resolve an item.
     *
     * @param itemId the item to look up
     * @return resolved item
     */
    public static X9ECParameters resolve(String itemId) {
        X9ECParameters item;

        item = X962NamedCurves.getByName(itemId);

        if (item == null) {
            item = SECNamedCurves.getByName(itemId);
        }

        if (item == null) {
            item = NISTNamedCurves.getByName(itemId);
        }

        if (item == null) {
            item = TeleTrusTNamedCurves.getByName(itemId);
        }

        if (item == null) {
            item = ANSSINamedCurves.getByName(itemId);
        }

        if (item == null) {
            item = ECGOST3410NamedCurves.getByNameX9(itemId);
        }

        if (item == null) {
            item = GMNamedCurves.getByName(itemId);
        }

        return item;
    }

    /**
     * Resolve an item using the given query.
     *
     * @param query the query describing the item
     * @return resolved item
     */
    public static X9ECParameters resolveQuery(ASN1ObjectIdentifier query) {
        X9ECParameters item;

        // Same order as resolve, except that NISTNamedCurves is not consulted for queries.
        item = X962NamedCurves.getByOID(query);

        if (item == null) {
            item = SECNamedCurves.getByOID(query);
        }

        if (item == null) {
            item = TeleTrusTNamedCurves.getByOID(query);
        }

        if (item == null) {
            item = ANSSINamedCurves.getByOID(query);
        }

        if (item == null) {
            item = ECGOST3410NamedCurves.getByOIDX9(query);
        }

        if (item == null) {
            item = GMNamedCurves.getByOID(query);
        }

        return item;
    }
}
