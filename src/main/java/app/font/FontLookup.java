/*
 * Looks up elliptic-curve parameters for a name or an OID string and wraps them in a named-curve
 * spec. Sources are tried in a fixed order and the first hit wins: BouncyCastle custom curves by
 * name, then by OID, then ItemResolver by name, then by OID.
 */
package app.font;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

import app.resolver.ItemResolver;

public abstract class FontLookup {
    public static ECNamedCurveParameterSpec find(String query) {
        X9ECParameters resolved = CustomNamedCurves.getByName(query);
        if (resolved == null) {
            try {
                // A query that is not a valid dotted OID makes the ASN1ObjectIdentifier
                // constructor throw IllegalArgumentException, which is treated as no match.
                resolved = CustomNamedCurves.getByOID(new ASN1ObjectIdentifier(query));
            } catch (IllegalArgumentException e) {
                // leave null
            }
            if (resolved == null) {
                resolved = ItemResolver.resolve(query);
                if (resolved == null) {
                    try {
                        resolved = ItemResolver.resolveQuery(new ASN1ObjectIdentifier(query));
                    } catch (IllegalArgumentException e) {
                        // leave null
                    }
                }
            }
        }

        // Null means no source recognised the query.
        if (resolved == null) {
            return null;
        }
        // The spec is named by the query exactly as given, so an OID query yields a spec whose
        // name is that OID string.
        return new ECNamedCurveParameterSpec(query, resolved.getCurve(), resolved.getG(), resolved.getN(), resolved.getH(), resolved.getSeed());
    }

}
