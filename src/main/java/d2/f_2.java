package d2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Bouncy Castle's ASN1ObjectIdentifier under the name the OID registries use; i is its branch.
 */
public class f_2 extends ASN1ObjectIdentifier {
    public f_2(String identifier) {
        super(identifier);
    }

    /**
     * Appends one arc, e.g. "1.2" with "3" gives "1.2.3". It returns f_2 so that calls can be
     * chained.
     */
    public f_2 i(String branchID) {
        return new f_2(getId() + "." + branchID);
    }
}
