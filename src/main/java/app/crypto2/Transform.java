/*
 * Contract for a transform set up by init with a direction and parameters, then run through
 * process and reset.
 */
package app.crypto2;

import org.bouncycastle.crypto.CipherParameters;

public interface Transform {
    // Operations
    void init(boolean isEncrypting, CipherParameters parameters);

    int process(byte[] data, int offset, byte[] result, int position);

    // Output size
    int getOutputSize();

    // Reset
    void reset();
}
