/*
 * Serves a React Native layer and a game engine with permission requests, the app settings page,
 * an in-app browser, emulator detection, app launching and saving a captured image to the gallery.
 * Permission outcomes go to React Native as sdk_permission_event with code 0 (granted), 1
 * (denied), 2 (denied, rationale needed) or 3 (back from settings). The helper that sends them is
 * looked up in ComponentPool. requestPermission2 and doScreenCapture both write easyPermission and
 * permissionActivity, which onRequestPermissionsResult then reads, so a second request made before
 * the first result arrives replaces the first callback. Browser close, emulator and capture
 * results go to the game through gameProxyTool events instead.
 */
package com.dratetor.react.component

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import com.facebook.react.ReactInstanceManager
import com.jalvivel.foundation.tools.BaseSdkTools
import com.jalvivel.foundation.utils.CheckSimulator
import com.obbedex.common.webview.FTWebviewHelper
import com.dratetor.react.component.permission.kt.inAndroid33OrHigher
import com.dratetor.reactnative.RnHelper
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.pool.ProxyPool
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.dratetor.router.utils.Params
import com.dratetor.sdkpermission.EasyPermission
import com.dratetor.sdkpermission.PermissionResultCallBack

class GeneralComponent : ExtendServiceComponent(), ReactBundleProtocol {

    /**
     * Helper of the latest request; its callback decides which event the result produces.
     */
    private var easyPermission: EasyPermission? = null
    /**
     * Activity that started the pending request. It is cleared after a result is handled, so a
     * later result with no new request is ignored.
     */
    private var permissionActivity: Activity? = null
    /**
     * Set when the settings page is opened, so onResume can tell a return from settings apart from
     * any other resume.
     */
    private var isGoAppDetail = false


    /** 请求权限 **/
    fun requestPermission(permissions: Array<String>) {
        // With no activity attached, the request is dropped and no event is emitted.
        activity?.let {
            requestPermission2(it, permissions)
        }
    }

    fun requestPermission2(activity: Activity, permissions: Array<String>) {
        // Copied into a mutable list so the API 33 rewrite leaves the caller's array untouched.
        val newPermissions = mutableListOf(*permissions)
        // On API 33 or higher, write access is removed and read access is swapped for
        // READ_MEDIA_IMAGES. For example, [READ_EXTERNAL_STORAGE, CAMERA] becomes [CAMERA,
        // READ_MEDIA_IMAGES], and [WRITE_EXTERNAL_STORAGE] becomes empty.
        if (inAndroid33OrHigher(activity)) {
            newPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (newPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                newPermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            }
            // Nothing is left to ask, so code 0 is sent at once without a system dialog.
            if (newPermissions.isEmpty()) {
                emitEvent(0)
                return
            }
        }
        // Set before the request so onRequestPermissionsResult has the activity that handleResult
        // needs.
        permissionActivity = activity
        easyPermission = EasyPermission.with(activity, object : PermissionResultCallBack {
            override fun onBasicPermissionSuccess() {
                emitEvent(0)
            }

            override fun onBasicPermissionFailed() {
                emitEvent(1)
            }

            override fun onBasicPermissionFailedNeedRational() {
                emitEvent(2)
            }
        })
        easyPermission?.requestPermissions(activity, newPermissions.toTypedArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with another request code are skipped only while the RN SDK is running;
        // otherwise every result goes to the pending helper.
        if (BaseSdkTools.getInstance().isRNSdkRunning) {
            if (REQUEST_CODE != requestCode) return
        }
        permissionActivity?.let {
            easyPermission?.handleResult(it, requestCode, permissions, grantResults)
        }
        // Cleared after a result is handled, so each request is answered once.
        permissionActivity = null
    }

    fun goAppDetailPage() {
        // Takes the activity held by ProxyPool rather than this component's own, and needs one to
        // be set.
        goAppDetailPage2(ProxyPool.getInstance().activity!!)
    }

    fun goAppDetailPage2(activity: Activity) {
        // Opens this app's system settings page, addressed by a package URI built from the
        // activity's package name.
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
        // Set only after startActivity returns, so if the launch throws, no code 3 follows.
        isGoAppDetail = true
    }

    override fun onResume() {
        // Code 3 is sent once per visit. The flag is reset first so later resumes stay silent, and
        // the permission itself is not checked again.
        if (isGoAppDetail) {
            isGoAppDetail = false
            emitEvent(3)
        }
    }

    /**
     * Uses the component registered under ReactHelperProtocol's canonical name. If that component
     * does not implement the protocol, the event is dropped.
     */
    private fun emitEvent(code: Int) {
        val component = ComponentPool.getInstance().getComponent(
            ReactHelperProtocol::class.java.canonicalName ?: "")
        val protocol: ReactHelperProtocol = component as? ReactHelperProtocol ?: return
        RnHelper.emitEvent(protocol.getReactInstanceManager() as ReactInstanceManager, PERMISSION_EVENT, code)
    }

    override fun getReactPackage(): Any {
        return GeneralPackage()
    }

    override fun moduleName(): String {
        return "GeneralComponent"
    }

    override fun bundleName(): String? {
        return null
    }

    fun openBrowser(params: Params) {
        activity?.let {
            var canBackKey = params.getString("canBackKey")
            // Back navigation is allowed only when canBackKey is exactly "1".
            var isCanBack = (canBackKey.isNotEmpty() && canBackKey == "1")
            // orientation must be a decimal integer string, or parseInt throws
            // NumberFormatException. The trailing block sends a doCloseBrowser success event to
            // Unity and event_sdk_close_browser to the game proxy; FTWebviewHelper decides when it
            // runs.
            FTWebviewHelper.openWebview(it, params.getString("openUrl"), Integer.parseInt(params.getString("orientation")), params.getString("themeColor"), isCanBack) {
                var eventScheme = this@GeneralComponent.gameProxyTool()
                if (eventScheme != null) {
                    val doCloseBrowser = "doCloseBrowser"
                    val event = eventScheme.createEventWithSuccess(doCloseBrowser, doCloseBrowser);
                    eventScheme.callUnity(event.toString());
                    eventScheme.onProxyToGame("event_sdk_close_browser", "")
                }
            }
        }
    }

    fun doSimulator() {
        // The result is carried by the event status with an empty payload: success means an
        // emulator was detected, fail means it was not.
        var isSimulator = CheckSimulator.isSimulator(context)
        var eventScheme = this@GeneralComponent.gameProxyTool()
        if (eventScheme != null) {
            val event = "doSimulator"
            if(isSimulator){
                val eventData = eventScheme.createEventWithSuccess(event,"");
                eventScheme.callUnity(eventData.toString())
            }else{
                val eventData = eventScheme.createEventWithFail(event,"");
                eventScheme.callUnity(eventData.toString())
            }
        }
    }

    fun doLaunchApp(params: Params) {
        val url = params.getString("launchUrl")
        Debugger.debug("doLaunchApp,url${url}")
        // The URL is passed as a view intent without checks; startActivity throws
        // ActivityNotFoundException when no app handles it.
        val launchView = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity?.let {
            it.startActivity(launchView)
        }
    }

    /**
     * The outcome goes to the game as doScreenCapture, not as a permission event. This method
     * shares the permission fields with requestPermission2.
     */
    fun doScreenCapture(params: Params) {
        val activity = this.activity ?: return
        permissionActivity = activity
        easyPermission = EasyPermission.with(activity, object : PermissionResultCallBack {
            override fun onBasicPermissionFailed() {
                Debugger.debug("doScreenCapture,onBasicPermissionFailed")
                notifyScreenCaptureResultToGame(false)
            }

            override fun onBasicPermissionFailedNeedRational() {
                Debugger.debug("doScreenCapture,onBasicPermissionFailedNeedRational")
                notifyScreenCaptureResultToGame(false)
            }

            override fun onBasicPermissionSuccess() {
                try {
                    var appName: String? = null
                    val applicationinfo = this@GeneralComponent.activity?.applicationInfo
                    val rm = this@GeneralComponent.activity?.resources
                    if (rm != null) {
                        // The app label resource is preferred, with the project title as the
                        // fallback when no name comes from it (a literal label has no resource).
                        appName = applicationinfo?.takeIf { it.labelRes != 0 }?.let { rm.getString(it.labelRes) };
                    }
                    if (appName == null) {
                        // The project title is used when no label resource gave a name.
                        appName = this@GeneralComponent.projectInfo().appTitle
                    }
                    // The app name and the url param are passed to moveFileToDCIM. If appTitle is
                    // also null, appName!! throws, and the catch below reports failure.
                    GeneralHelper.moveFileToDCIM(context, params.getString("url"), appName!!, object : GeneralHelper.MoveFileListener {
                        override fun onSuccess() {
                            notifyScreenCaptureResultToGame(true)
                        }

                        override fun onFail() {
                            notifyScreenCaptureResultToGame(false)
                        }
                    })
                } catch (e: Exception) {
                    // Any exception while resolving the name or starting the move reports failure
                    // to the game.
                    e.printStackTrace();
                    notifyScreenCaptureResultToGame(false)
                }

            }
        })
        // On API 33 or higher write access is never granted and the media store needs none, so
        // nothing is asked and the capture goes ahead, as requestPermission2 drops it there.
        val permissions = if (inAndroid33OrHigher(activity)) arrayOf() else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // REQUEST_CODE is shared with requestPermission2, so this result also arrives through
        // onRequestPermissionsResult.
        easyPermission?.requestPermissions(activity, permissions, REQUEST_CODE)
    }


    /**
     * Each result is sent twice: as a success or fail Unity event, and as an engine call to the
     * named helper class with one Boolean argument.
     */
    internal fun notifyScreenCaptureResultToGame(isSuccess: Boolean) {
        val eventScheme = this@GeneralComponent.gameProxyTool()
        if (eventScheme != null) {
            if (isSuccess) {
                val eventData = eventScheme.createEventWithSuccess(SCREEN_CAPTURE_EVENT, "")
                eventScheme.callUnity(eventData.toString())
            } else {
                val eventData = eventScheme.createEventWithFail(SCREEN_CAPTURE_EVENT, "")
                eventScheme.callUnity(eventData.toString())
            }
            eventScheme.onProxyToEngine("org.zaltador.foundation.BJMFoundationHelpler", SCREEN_CAPTURE_EVENT, arrayOf(Boolean::class), isSuccess)
        }
    }

    companion object {
        private const val PERMISSION_EVENT = "sdk_permission_event"
        private const val SCREEN_CAPTURE_EVENT = "doScreenCapture"
        /**
         * Public; both permission paths use it to match results.
         */
        const val REQUEST_CODE = 77
    }
}
