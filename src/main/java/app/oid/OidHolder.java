/*
 * Exposes one ASN.1 object identifier constant, built from its dotted form; interface fields are
 * implicitly public static final.
 */
package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidHolder {
    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.250.1.223.101.256.1");
}
