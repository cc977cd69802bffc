package privacy;

/**
 * Gets the consent check's result code. Consent listeners cast the held instance to ConsentCallback before use.
 */
public interface PolicyCallback {

    void onConsentResult(int code);
}
