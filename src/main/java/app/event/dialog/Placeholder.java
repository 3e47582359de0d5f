/*
 * Empty public class with no members beyond the default constructor.
 */
package app.event.dialog;

public class Placeholder {
}
