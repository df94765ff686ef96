package app.crypto;

import app.math.Curve;
import app.math.PointMap;
import app.math.ScalingPointMap;

public class KeyAgreement implements KeyHolder {
    protected final CurveParameters params;
    protected final PointMap publicKey;

    public KeyAgreement(Curve coords, CurveParameters params) {
        this.params = params;
        // The public key map scales by coefficient A, converted into the curve's own field
        // representation.
        this.publicKey = new ScalingPointMap(coords.fromBigInteger(params.getCoefficientA()));
    }
}
