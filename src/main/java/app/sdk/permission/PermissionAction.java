package app.sdk.permission;

/**
 * What the privacy dialog's Agree button asks permissions for.
 */
public interface PermissionAction {
}
