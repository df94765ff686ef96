/*
 * Provides group addition, doubling and negation for points on a prime-field curve in Jacobian
 * coordinates, where x = X/Z² and y = Y/Z³. Each coordinate is a LongFieldElement whose word array
 * is worked on by FieldMath modular operations and NatUtil raw helpers. add hands equal inputs to
 * twice and returns the curve's infinity for opposite inputs. Both build their result as a new
 * point with its own Z. The doubling formula assumes the curve coefficient a = -3.
 */
package crypto.curve;

import math.NatUtil;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.raw.Nat;

/**
 * Point on a prime-field curve in Jacobian coordinates, using 256-bit (8-word) field arithmetic.
 */
public class CurvePoint extends ECPoint.AbstractFp {
    CurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y) {
        super(curve, x, y);
    }

    CurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs) {
        super(curve, x, y, zs);
    }

    @Override
    public ECPoint add(ECPoint b) {
        ECPoint p;
        if (isInfinity()) {
            p = b;
        } else if (b.isInfinity()) {
            p = this;
        } else if (this == b) {
            p = twice();
        } else {
            ECCurve curve = getCurve();
            LongFieldElement x1 = (LongFieldElement) this.x;
            LongFieldElement y1 = (LongFieldElement) this.y;
            LongFieldElement x2 = (LongFieldElement) b.getRawXCoord();
            LongFieldElement y2 = (LongFieldElement) b.getRawYCoord();
            LongFieldElement z1 = (LongFieldElement) this.zs[0];
            LongFieldElement z2 = (LongFieldElement) b.getZCoord(0);
            // tt1 is double width so it can hold the unreduced S1·(−G) product, plus a later
            // accumulated product, before one final reduction.
            int[] tt1 = NatUtil.createExt();
            int[] t2 = NatUtil.create();
            int[] t3 = NatUtil.create();
            int[] t4 = NatUtil.create();
            boolean z1IsOne = z1.isOne();
            int[] u2 = x2.value;
            int[] s2 = y2.value;
            // Brings the other point onto this point's Z: U2 = X2·Z1² and S2 = Y2·Z1³. This is
            // skipped when Z1 is one, so X2 and Y2 are used directly.
            if (!z1IsOne) {
                FieldMath.square(z1.value, t3);
                FieldMath.multiply(t3, u2, t2);
                FieldMath.multiply(t3, z1.value, t3);
                FieldMath.multiply(t3, s2, t3);
                u2 = t2;
                s2 = t3;
            }
            boolean z2IsOne = z2.isOne();
            int[] u1 = x1.value;
            int[] s1 = y1.value;
            // Likewise U1 = X1·Z2² and S1 = Y1·Z2³, skipped when Z2 is one.
            if (!z2IsOne) {
                FieldMath.square(z2.value, t4);
                FieldMath.multiply(t4, u1, tt1);
                FieldMath.multiply(t4, z2.value, t4);
                FieldMath.multiply(t4, s1, t4);
                u1 = tt1;
                s1 = t4;
            }
            int[] h = NatUtil.create();
            // H = U1 − U2, and R = S1 − S2 is kept in t2. Both signs are flipped from the usual
            // form, and the flips cancel in the formulas below.
            FieldMath.subtract(u1, u2, h);
            FieldMath.subtract(s1, s2, t2);
            // H = 0 means equal x. If R is also 0 the points are the same and the general formula
            // would give Z3 = 0, so doubling is used instead. Otherwise the points are negatives
            // of each other and the sum is infinity.
            if (NatUtil.isZero(h)) {
                if (NatUtil.isZero(t2)) {
                    p = twice();
                } else {
                    p = curve.getInfinity();
                }
            } else {
                // V = H²·U1 goes in t3, and G = H³ is stored negated in v. tt1 receives S1·(−G) as
                // a full-width product.
                FieldMath.square(h, t3);
                int[] v = NatUtil.create();
                FieldMath.multiply(t3, h, v);
                FieldMath.multiply(t3, u1, t3);
                FieldMath.negate(v, v);
                NatUtil.mul(s1, v, tt1);
                // v becomes 2V − G, with the carry folded back by reduce32, so that X3 = R² − 2V +
                // G.
                FieldMath.reduce32(NatUtil.addBothTo(t3, t3, v), v);
                LongFieldElement x3 = new LongFieldElement(t4);
                FieldMath.square(t2, x3.value);
                FieldMath.subtract(x3.value, v, x3.value);
                LongFieldElement y3 = new LongFieldElement(v);
                FieldMath.subtract(t3, x3.value, y3.value);
                // Y3 = R·(V − X3) − S1·G is accumulated into tt1 and reduced once. Z3 = H·Z1·Z2,
                // skipping any factor equal to one.
                FieldMath.multiplyAddToExt(y3.value, t2, tt1);
                FieldMath.reduce(tt1, y3.value);
                LongFieldElement z3 = new LongFieldElement(h);
                if (!z1IsOne) {
                    FieldMath.multiply(z3.value, z1.value, z3.value);
                }
                if (!z2IsOne) {
                    FieldMath.multiply(z3.value, z2.value, z3.value);
                }
                return new CurvePoint(curve, x3, y3, new ECFieldElement[]{z3});
            }
        }
        return p;
    }

    @Override
    protected ECPoint detach() {
        // Keeps only the affine x and y, with no curve and no Z.
        return new CurvePoint(null, getAffineXCoord(), getAffineYCoord());
    }

    @Override
    public ECPoint negate() {
        // In Jacobian form, negating Y alone negates the point, so X and Z are reused unchanged.
        return isInfinity() ? this : new CurvePoint(curve, x, y.negate(), zs);
    }

    @Override
    public ECPoint twice() {
        if (isInfinity()) {
            return this;
        }
        ECCurve curve = getCurve();
        LongFieldElement y1 = (LongFieldElement) this.y;
        // A point with Y = 0 is its own negative, so its double is infinity.
        if (y1.isZero()) {
            return curve.getInfinity();
        }
        LongFieldElement x1 = (LongFieldElement) this.x;
        LongFieldElement z1 = (LongFieldElement) this.zs[0];
        int[] t1 = NatUtil.create();
        int[] t2 = NatUtil.create();
        int[] y1Squared = NatUtil.create();
        FieldMath.square(y1.value, y1Squared);
        int[] t4 = NatUtil.create();
        FieldMath.square(y1Squared, t4);
        boolean z1IsOne = z1.isOne();
        int[] z1Squared = z1.value;
        if (!z1IsOne) {
            FieldMath.square(z1Squared, t2);
            z1Squared = t2;
        }
        // M = 3·(X − Z²)(X + Z²) = 3X² − 3Z⁴, the a = −3 form of the slope numerator. addBothTo
        // adds t2 twice onto t2 to triple it.
        FieldMath.subtract(x1.value, z1Squared, t1);
        FieldMath.add(x1.value, z1Squared, t2);
        FieldMath.multiply(t2, t1, t2);
        FieldMath.reduce32(NatUtil.addBothTo(t2, t2, t2), t2);
        FieldMath.multiply(y1Squared, x1.value, y1Squared);
        // S = 4·X·Y², where the 2-bit shift multiplies by four and reduce32 folds in the carry.
        FieldMath.reduce32(Nat.shiftUpBits(8, y1Squared, 2, 0), y1Squared);
        // t1 = 8·Y⁴, from a 3-bit shift of t4.
        FieldMath.reduce32(Nat.shiftUpBits(8, t4, 3, 0, t1), t1);
        // X3 = M² − 2S, Y3 = M·(S − X3) − 8Y⁴ and Z3 = 2·Y·Z.
        LongFieldElement x3 = new LongFieldElement(t4);
        FieldMath.square(t2, x3.value);
        FieldMath.subtract(x3.value, y1Squared, x3.value);
        FieldMath.subtract(x3.value, y1Squared, x3.value);
        LongFieldElement y3 = new LongFieldElement(y1Squared);
        FieldMath.subtract(y1Squared, x3.value, y3.value);
        FieldMath.multiply(y3.value, t2, y3.value);
        FieldMath.subtract(y3.value, t1, y3.value);
        LongFieldElement z3 = new LongFieldElement(t2);
        FieldMath.twice(y1.value, z3.value);
        if (!z1IsOne) {
            FieldMath.multiply(z3.value, z1.value, z3.value);
        }
        return new CurvePoint(curve, x3, y3, new ECFieldElement[]{z3});
    }
}
