/*
 * Declares an empty class with no members of its own.
 */
package privacy;

public class PrivacyPolicyBase {

}
