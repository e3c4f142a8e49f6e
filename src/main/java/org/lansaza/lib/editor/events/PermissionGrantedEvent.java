package org.lansaza.lib.editor.events;

import org.lansaza.lib.permission.Permission;

/**
 *
 * Event fired when the user grants a permission
 *
 */
public class PermissionGrantedEvent {

    /**
     * The granted permission, stored exactly as passed in, with no null check.
     */
    private final Permission permission;

    public PermissionGrantedEvent(Permission permission) {
        this.permission = permission;
    }

    public Permission getPermission() {
        return permission;
    }
}
