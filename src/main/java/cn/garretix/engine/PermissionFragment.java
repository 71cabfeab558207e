/*
 * Asks for permissions once and reports back. newInstance fills the fields, and onCreate sends the
 * request when the fragment is created. onRequestPermissionsResult finds the first permission not
 * granted, detaches the fragment, and passes ptr_, the status and that name to the callback.
 */
package cn.garretix.engine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A view-less fragment that requests permissions and reports to its callback status 0 when all
 * are granted, else 1 with the first missing permission, then removes itself.
 */
public class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 1;

    /**
     * Returned unchanged as the callback's first argument.
     */
    private long ptr_;
    private String[] permissions_;
    private PermissionCallback callback_;
    private FragmentManager fragmentManager_;

    public static PermissionFragment newInstance(long ptr, String[] permissions, PermissionCallback callback, FragmentManager fragmentManager) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.ptr_ = ptr;
        fragment.permissions_ = permissions;
        fragment.callback_ = callback;
        fragment.fragmentManager_ = fragmentManager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(permissions_, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String missing = "";
        // Walks the requested list in order and stops at the first refusal; for example, results
        // [granted, denied] for two permissions report the second one with status 1.
        for (int i = 0; i < permissions_.length; i++) {
            // A cancelled request answers with empty arrays.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                missing = permissions_[i];
                break;
            }
        }
        // Removed before the callback runs, so the fragment is gone even if the callback throws.
        fragmentManager_.beginTransaction().remove(this).commit();
        callback_.invoke(ptr_, missing.isEmpty() ? 0 : 1, missing);
    }

    public interface PermissionCallback {
        void invoke(long ptr, int status, String missingPermission);
    }
}
