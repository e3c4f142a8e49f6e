/*
 * Holds a single view id that is assigned in a static block, so readers fetch it at run time
 * instead of inlining it.
 */
package ui.lifecycle;

public final class ViewIds {
    private ViewIds () {
    }
    public static final class LifecycleOwnerIds {
        private LifecycleOwnerIds () {
        }
        public static final int view_tree_lifecycle_owner;

        static {
            view_tree_lifecycle_owner = 2131362819;
        }
    }
}
