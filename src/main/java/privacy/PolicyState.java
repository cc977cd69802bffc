/*
 * Holds the callback that the consent listeners cast and report result codes to, plus an accepted
 * flag.
 */
package privacy;

public class PolicyState {

    public PolicyCallback callback;
    public boolean accepted;

}
