/*
 * Holds two curve coefficients and a ScalarSplitParameters value, all final and set once in the
 * constructor. Only coefficientA has a public getter; the rest are protected.
 */
package app.crypto;

import java.math.BigInteger;

import org.bouncycastle.math.ec.endo.ScalarSplitParameters;

public class CurveParameters {
    protected final BigInteger coefficientA, coefficientB;
    protected final ScalarSplitParameters field;

    public CurveParameters(BigInteger coefficientA, BigInteger coefficientB, ScalarSplitParameters field) {
        this.coefficientA = coefficientA;
        this.coefficientB = coefficientB;
        this.field = field;
    }

    public BigInteger getCoefficientA() {
        return this.coefficientA;
    }
}
