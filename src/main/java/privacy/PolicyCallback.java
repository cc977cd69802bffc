package privacy;

/**
 * Declares no methods. Consent listeners cast the held instance to ConsentCallback before use.
 */
public interface PolicyCallback {

}
