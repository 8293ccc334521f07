/*
 * Shows a frameless bottom sheet whose one button checks whether the app holds the usage-access
 * app op and then dismisses the sheet. If the op is not allowed, the check registers an app-op
 * watcher and opens the system usage-access settings screen. The watcher re-reads the mode on each
 * change and unregisters itself once access is allowed. The button is looked up through
 * requireView, so setup has to wait until the view exists.
 */
package com.galbevia.MyCleaner.ui.main

import android.app.AppOpsManager
import android.app.AppOpsManager.OPSTR_GET_USAGE_STATS
import android.content.Context.APP_OPS_SERVICE
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.obrinex.utils.info.AppInfo
import com.galbevia.MyCleaner.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TutorialBottomSheetFragment : BottomSheetDialogFragment() {
    private lateinit var goToSettingsBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME with theme 0 drops the dialog frame and keeps the default theme, leaving
        // the look to the inflated layout.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tutorial_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        goToSettingsBtn = requireView().findViewById(R.id.goToSettingsBtn)
        // The returned Boolean is dropped: whether access was already allowed or settings were
        // just opened, the sheet is dismissed right away.
        goToSettingsBtn.setOnClickListener {
            hasPermissionToAppsUsage()
            dismiss()
        }
    }

    private fun requestAppsUsageAccess() {
        startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }

    /**
     * Returns true below API 21 or when the op is already allowed; otherwise it registers the
     * watcher, opens settings and returns false at once without waiting for the user.
     */
    private fun hasPermissionToAppsUsage(): Boolean {
        if (Build.VERSION.SDK_INT < 21) {
            return true
        }
        val appOps = requireActivity().getSystemService(APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow is deprecated from API 29 in favour of unsafeCheckOpNoThrow; both return
        // a MODE_ value instead of throwing, checked for this app's own uid and package.
        val mode = if (Build.VERSION.SDK_INT >= 29) {
            appOps.unsafeCheckOpNoThrow(
                OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                AppInfo.getPackageName(requireContext())
            )
        } else {
            appOps.checkOpNoThrow(
                OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                AppInfo.getPackageName(requireContext())
            )
        }

        // Only MODE_ALLOWED passes; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all go on to the
        // request path.
        if (mode == AppOpsManager.MODE_ALLOWED) return true

        // Waits until usage access is granted in the system settings
        val activity: FragmentActivity = requireActivity()
        // The watcher is registered before settings opens so a grant made there is seen; each call
        // that reaches here registers a new listener object.
        appOps.startWatchingMode(
            OPSTR_GET_USAGE_STATS,
            activity.packageName,
            object : AppOpsManager.OnOpChangedListener {
                // The listener can fire for mode changes that are not grants, so it reads the mode
                // again instead of trusting the callback. It outlives the sheet, so it reads the
                // package through the activity rather than the sheet's context.
                override fun onOpChanged(op: String, packageName: String) {
                    val mode = if (Build.VERSION.SDK_INT >= 29) {
                        appOps.unsafeCheckOpNoThrow(
                            OPSTR_GET_USAGE_STATS,
                            Process.myUid(),
                            AppInfo.getPackageName(activity)
                        )
                    } else {
                        appOps.checkOpNoThrow(
                            OPSTR_GET_USAGE_STATS,
                            Process.myUid(),
                            AppInfo.getPackageName(activity)
                        )
                    }
                    // Other modes leave the listener registered, so a later grant is still caught.
                    if (mode != AppOpsManager.MODE_ALLOWED) {
                        return
                    }
                    appOps.stopWatchingMode(this)
                    Log.e("Test", "ALLOWED")
                }
            })

        requestAppsUsageAccess()
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle) = TutorialBottomSheetFragment().apply {
            arguments = bundle
        }
    }
}
