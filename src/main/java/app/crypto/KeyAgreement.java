/*
 * Converts coefficient A from CurveParameters into a field element of the given curve and wraps it
 * in a ScaleXPointMap. Both fields are fixed at construction.
 */
package app.crypto;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPointMap;
import org.bouncycastle.math.ec.ScaleXPointMap;

public class KeyAgreement implements KeyHolder {
    protected final CurveParameters params;
    protected final ECPointMap publicKey;

    public KeyAgreement(ECCurve coords, CurveParameters params) {
        this.params = params;
        this.publicKey = new ScaleXPointMap(coords.fromBigInteger(params.getCoefficientA()));
    }
}
