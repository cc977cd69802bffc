/*
 * Declares an abstract class with no members, so it cannot be instantiated directly.
 */
package ui.insets;

public abstract class BaseInsetsListener {

}
