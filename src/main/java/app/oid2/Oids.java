/*
 * Defines object-identifier constants: ROOT_1_5 is ROOT plus the arcs 1.5.
 */
package app.oid2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

abstract public class Oids {
	
    public static final ASN1ObjectIdentifier ROOT = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029");
    public static final ASN1ObjectIdentifier ROOT_1_5 = ROOT.branch("1").branch("5");
    /**
     * Adds one more arc, so ROOT_1 is ROOT followed by 1.5.1.
     */
    public static final ASN1ObjectIdentifier ROOT_1 = ROOT_1_5.branch("1");
}
