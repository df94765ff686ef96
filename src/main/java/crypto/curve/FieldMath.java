package crypto.curve;

import org.bouncycastle.math.ec.custom.sec.SecP256R1Field;

/**
 * The 256-bit prime-field operations that CurvePoint calls: Bouncy Castle's SecP256R1Field under the
 * name the file uses.
 */
abstract class FieldMath extends SecP256R1Field {
}
