package org.lansaza.lib.editor.events;

import org.lansaza.lib.permission.AppPermission;

/**
 *
 * Event fired when the user grants a permission
 *
 */
public class PermissionGrantedEvent {

    /**
     * The granted permission, stored exactly as passed in, with no null check.
     */
    private final AppPermission permission;

    public PermissionGrantedEvent(AppPermission permission) {
        this.permission = permission;
    }

    public AppPermission getPermission() {
        return permission;
    }
}
