package math;

import org.bouncycastle.math.raw.Nat256;

/**
 * The 8-word natural-number operations that crypto.curve.CurvePoint calls: Bouncy Castle's Nat256
 * under the name the file uses.
 */
public abstract class NatUtil extends Nat256 {
}
