/*
 * The outcomes EasyPermission reports; one of these methods is called for each result it handles.
 */
package com.dratetor.sdkpermission;

public interface PermissionResultCallBack {
    /** Every permission was granted. */
    void onBasicPermissionSuccess();

    /** A permission was refused and the system will not ask again. */
    void onBasicPermissionFailed();

    /** A permission was refused and the user may be asked again with a rationale. */
    void onBasicPermissionFailedNeedRational();
}
