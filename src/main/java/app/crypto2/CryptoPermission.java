/*
 * A permission that holds a set of names, seeded with its own name. Equality and hash codes depend
 * on that set. It implies another CryptoPermission with the same name, or one whose names are all
 * in its own set. Its actions are the set's string form.
 */
package app.crypto2;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

public class CryptoPermission extends Permission {
    private final Set names = new HashSet();

    public CryptoPermission(String name) {
        super(name);
        names.add(name);
    }

    @Override
    public boolean equals(Object obj) {
        return !(!(obj instanceof CryptoPermission))
                && names.equals(((CryptoPermission) obj).names);
    }

    public String getActions() {
        return names.toString();
    }

    @Override
    public int hashCode() {
        return names.hashCode();
    }

    @Override
    public boolean implies(Permission obj) {
        // Only the constructor adds names, so each set holds one name and the containsAll test
        // matches exactly when the names are equal.
        return !(!(obj instanceof CryptoPermission))
                && (
                this.getName().equals(((CryptoPermission) obj).getName())
                        || this.names.containsAll(((CryptoPermission) obj).names)
        );
    }
}
