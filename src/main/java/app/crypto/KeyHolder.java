package app.crypto;

/**
 * Marker type of KeyAgreement, which implements no methods of it.
 */
public interface KeyHolder {
}
