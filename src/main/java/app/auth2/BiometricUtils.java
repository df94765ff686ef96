package app.auth2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricManager.Authenticators;
import androidx.biometric.BiometricPrompt;

/**
 * Helper methods for BiometricPrompt
 */
public abstract class BiometricUtils {

  /**
   * Checks if there are no biometrics enrolled in BIOMETRIC_WEAK.
   *
   * @param c the context to check in, e.g. this
   */
  public static boolean hasNoEnrolledBiometrics(@NonNull final Context c) {
    return hasNoEnrolledBiometricsFor(c, Authenticators.BIOMETRIC_WEAK);
  }

  /**
   * Checks if there are no biometrics enrolled for the given authenticators.
   *
   * @param c              the context to check in, e.g. this
   * @param authenticators the authenticators to check for, e.g. BIOMETRIC_STRONG | DEVICE_CREDENTIAL
   */
  public static boolean hasNoEnrolledBiometricsFor(@NonNull final Context c, final int authenticators) {
    final BiometricManager biometricManager = BiometricManager.from(c);
    // True only for the none-enrolled status; success and every other error yield false.
    return biometricManager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
  }

  /**
   * Checks if there are no biometrics enrolled in BIOMETRIC_WEAK or they
   * can be authenticated.
   *
   * @param c the context to check in, e.g. this
   */
  public static boolean canAuthenticateOrNoneEnrolled(@NonNull final Context c) {
    return canAuthenticateOrNoneEnrolledFor(c, Authenticators.BIOMETRIC_WEAK);
  }

  /**
   * Checks if there are no biometrics enrolled for the given authenticators or they
   * can be authenticated.
   *
   * @param c              the context to check in, e.g. this
   * @param authenticators the authenticators to check for, e.g. BIOMETRIC_STRONG | DEVICE_CREDENTIAL
   */
  public static boolean canAuthenticateOrNoneEnrolledFor(@NonNull final Context c, final int authenticators) {
    final BiometricManager biometricManager = BiometricManager.from(c);
    // True when the user can authenticate now or has simply not enrolled; any other status, such
    // as missing hardware, yields false.
    return biometricManager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ||
           biometricManager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS;
  }

  /**
   * Checks BIOMETRIC_WEAK only; device credentials are not counted.
   */
  public static boolean canAuthenticateDefault(@NonNull final Context c) {
    return canAuthenticateFor(c, Authenticators.BIOMETRIC_WEAK);
  }

  public static boolean canAuthenticateFor(@NonNull final Context c, final int authenticators) {
    final BiometricManager biometricManager = BiometricManager.from(c);
    // True only on success, so an empty enrollment also yields false here.
    return biometricManager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS;
  }

  /**
   * Builds the required BiometricPromptInfo.
   *
   * @param title    the title shown on top of the prompt
   * @param subtitle the subtitle shown under title
   * @return the data object for authenticate()
   */
  public static BiometricPrompt.PromptInfo buildPromptInfo(final String title, final String subtitle, final String cancel) {
    // BIOMETRIC_WEAK excludes device credential, so the cancel text becomes the required negative
    // button.
    return buildPromptInfoWithAuthenticators(title, subtitle, cancel, Authenticators.BIOMETRIC_WEAK);
  }

  /**
   * Builds the required BiometricPromptInfo.
   *
   * @param title          the title shown on top of the prompt
   * @param subtitle       the subtitle shown under title
   * @param cancel         the text for the cancel button
   * @param authenticators the authenticators that should be permitted, e.g. BIOMETRIC_STRONG | DEVICE_CREDENTIAL
   * @return the data object for authenticate()
   */
  public static BiometricPrompt.PromptInfo buildPromptInfoWithAuthenticators(
          final String title, final String subtitle, final String cancel, final int authenticators) {
    final BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(authenticators);
    // The androidx builder rejects a negative button together with DEVICE_CREDENTIAL and requires
    // one without it, so cancel is ignored whenever that bit is set.
    if ((authenticators & Authenticators.DEVICE_CREDENTIAL) == 0) {
      builder.setNegativeButtonText(cancel);
    }
    return builder.build();
  }

  /**
   * Create a appropriate Intent to enroll.
   *
   * @return an Intent to account security settings
   */
  public static Intent createEnrollIntent() {
    return createEnrollIntentWithAuthenticators(Authenticators.BIOMETRIC_WEAK);
  }

  /**
   * Create a appropriate Intent to enroll for the given authenticators combination.
   *
   * @return an Intent to account security settings
   */
  public static Intent createEnrollIntentWithAuthenticators(final int authenticators) {
    final Intent intent;
    // From R on, the enroll intent carries the authenticator mask; P and Q only offer fingerprint
    // enrollment, and older versions open the general security settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL)
              .putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, authenticators);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Below R the authenticators argument has no effect.
      intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
    } else {
      intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }
    return intent;
  }
}
