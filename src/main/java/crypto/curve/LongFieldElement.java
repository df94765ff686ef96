package crypto.curve;

import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.custom.sec.SecP256R1Field;
import org.bouncycastle.math.ec.custom.sec.SecP256R1FieldElement;
import org.bouncycastle.math.raw.Nat256;

/**
 * Bouncy Castle's SecP256R1FieldElement with its 8-word value open to CurvePoint, which computes in
 * place on it.
 */
public class LongFieldElement extends SecP256R1FieldElement {
    /**
     * The same array the constructor receives, held by reference; writes into it change this
     * element.
     */
    public final int[] value;

    public LongFieldElement(int[] value) {
        super(value);
        this.value = value;
    }

    @Override
    public ECFieldElement negate() {
        // Negates into a new array, leaving value unchanged. It returns a LongFieldElement so that
        // CurvePoint can still reach the words.
        int[] z = Nat256.create();
        SecP256R1Field.negate(value, z);
        return new LongFieldElement(z);
    }
}
