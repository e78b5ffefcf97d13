/*
 * One process-wide, untyped, mutable map shared through a static field.
 */
package app.store;

import java.util.HashMap;

public abstract class SharedStore {
    public static HashMap entries = new HashMap();
}
