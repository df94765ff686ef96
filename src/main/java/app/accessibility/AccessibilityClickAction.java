/*
 * Declares a click action callback that takes a view and an argument object. It also declares an
 * empty hierarchy of abstract argument types that implementations receive through the ActionBase
 * parameter.
 */
package app.accessibility;

import android.view.View;

public interface AccessibilityClickAction {
    boolean perform(View v, ActionBase args);

    /**
     * Nested classes in an interface are implicitly public and static. None of these variants has
     * members, so any data perform reads must come from concrete subclasses.
     */
    static abstract class ActionBase {}
    static abstract class ActionVariantB extends ActionBase {}
    static abstract class ActionVariantC extends ActionBase {}
    static abstract class ActionVariantD extends ActionBase {}
    static abstract class ActionVariantE extends ActionBase {}
    static abstract class ActionVariantF extends ActionBase {}
    static abstract class ActionVariantG extends ActionBase {}
    static abstract class ActionVariantH extends ActionBase {}
}
