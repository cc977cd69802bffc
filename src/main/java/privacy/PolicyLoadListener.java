package privacy;

/**
 * Receives the privacy-policy text that PolicyLoader loads.
 */
public interface PolicyLoadListener {

}
