/*
 * Immutable pair of an enabled switch and a label, both fixed by the constructor because neither
 * has a setter.
 */
package app.activity.model;

public class Flag {

    private String label;
    private boolean enabled;

    public Flag(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
