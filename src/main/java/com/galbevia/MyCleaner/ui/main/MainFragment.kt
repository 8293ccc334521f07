/*
 * Shows the app's home dashboard: storage totals, a ring chart of used and cleanable space, and
 * tiles for photos, apps, contacts, battery, storage, network and RAM that lead to other screens.
 * The fragment acts as the view for a presenter. It asks the presenter to load data, and the
 * presenter calls back through the MainView methods, which enable each tile as its numbers arrive.
 * Loading starts from onResume or when the start offer closes, and only once the storage and
 * contacts permissions are granted. The photo tile's clickable flag doubles as the "scan finished"
 * marker that showProcess and onLoadSuccess test, and refresh clears it.
 */
package com.galbevia.MyCleaner.ui.main

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrinex.utils.info.AppInfo
import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.main.presenter.MainPresenter
import com.galbevia.MyCleaner.ui.main.presenter.MainPresenterFactory
import com.galbevia.MyCleaner.utils.CircularProgressBar
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem

/**
 * Implements MainView so the presenter can push results back, and implements
 * AdsHelper.OnStartOfferCloseListener so closing the start offer can begin loading.
 */
class MainFragment : Fragment(), MainView, AdsHelper.OnStartOfferCloseListener{

    /**
     * Created and attached at the end of initView; every presenter call elsewhere depends on that
     * having happened first.
     */
    private lateinit var presenter: MainPresenter

    private lateinit var onFragmentOpenListener: OnFragmentOpenListener

    private lateinit var navController: NavController

    private lateinit var clearMoreBtn: Button
    private lateinit var circularProgress: CircularProgressBar
    private lateinit var storageBtn: ConstraintLayout
    private lateinit var networkBtn: ConstraintLayout
    private lateinit var ramBtn: ConstraintLayout
    private lateinit var settingsBtn: ImageButton
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var freeInfoTv: TextView
    private lateinit var usedInfoTv: TextView
    private lateinit var cleanedInfoTv: TextView
    private lateinit var percentSizeInfoTv: TextView
    private lateinit var scanningInfoTv: TextView
    private lateinit var smartCleanBtn: Button
    private lateinit var decoView: DecoView

    lateinit var photoBtn: LinearLayout
    lateinit var photoIc: ImageView
    lateinit var photoProgressBar: ProgressBar
    lateinit var photoSizeTv: TextView

    private var videoSize: Float = 0f
    private lateinit var batteryBtn: ConstraintLayout

    lateinit var appsBtn: LinearLayout
    private lateinit var appsTitle: TextView
    lateinit var appsIc: ImageView
    lateinit var appsProgressBar: ProgressBar
    lateinit var appsSizeTv: TextView

    lateinit var contactsBtn: LinearLayout
    lateinit var contactsProgressBar: ProgressBar
    lateinit var contactsCountTv: TextView
    lateinit var contactsIc: ImageView
    /**
     * Set by enabledPhoto before onLoadSuccess runs, which adds it to videoSize to get the
     * cleanable total shown in the chart.
     */
    var photoSize: Float = 0.0f

    companion object{
        fun newInstance() : MainFragment{
            return MainFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * The listener is registered before the views are bound, so an offer-close callback can reach
     * startInit, which uses the presenter created in initView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AdsHelper.setCloseStartOfferListener(this)
        initView()
    }

    /**
     * Purchasers always go through startInit, which may show the permission prompt. Other users
     * only start loading once permissions were recorded earlier, but they get the clear-more
     * button. Either `!!` throws if the stored flag comes back null.
     */
    override fun onResume() {
        super.onResume()
        val bundle = HashMap<String, String>()
        bundle.put("Name", "main")
        AdsHelper.postEventWithParameters("go_to_screen", bundle)
        (requireActivity() as MainActivity).enableBanner()
        if(PreferencesHelper.newInstance(this.requireContext()).isPurchase()!!){
            startInit()
            disableAds()
        } else{
            if (PreferencesHelper.newInstance(this.requireContext()).isPermissions()!!){
                startInit()
            }
            enableAds()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.e("Test", "onPause()")
    }

    /**
     * Binds every view and sets the static click handlers. It must run before any other method,
     * because all those fields are lateinit and are read without checks.
     */
    private fun initView(){
        onFragmentOpenListener = requireActivity() as MainActivity
        navController = Navigation.findNavController(requireView())
        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        clearMoreBtn.setOnClickListener {
            PreferencesHelper.newInstance(this.requireContext()).setPlace("premium")
            AdsHelper.postEvent("clean_more")
        }
        circularProgress = requireView().findViewById(R.id.circularProgress)
        decoView = requireView().findViewById(R.id.decoView)
        swipeRefresh = requireView().findViewById(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener {
            refresh()
        }
        settingsBtn = requireView().findViewById(R.id.settingsBtn)
        settingsBtn.setOnClickListener {
                navController.navigate(R.id.action_mainFragment_to_settingsFragment)
        }
        freeInfoTv = requireView().findViewById(R.id.freeInfoTv)
        usedInfoTv = requireView().findViewById(R.id.usedInfoTv)
        cleanedInfoTv = requireView().findViewById(R.id.cleanInfoTv)

        // Placeholder maximum; showProcess replaces it with the presenter's max on each progress
        // update.
        circularProgress.setMax(60000)
        percentSizeInfoTv = requireView().findViewById(R.id.percentSizeInfoTv)
        scanningInfoTv = requireView().findViewById(R.id.scanningInfoTv)
        smartCleanBtn = requireView().findViewById(R.id.smartCleanBtn)
        smartCleanBtn.setOnClickListener {
            navController.navigate(R.id.action_mainFragment_to_smartCleanFragment)
        }

        photoBtn = requireView().findViewById(R.id.photoLinear)
        photoIc = requireView().findViewById(R.id.photoIc)
        photoProgressBar = requireView().findViewById(R.id.photoProgress)
        photoSizeTv = requireView().findViewById(R.id.photoSizeTv)

        appsBtn = requireView().findViewById(R.id.appsLinear)
        // Until enabledApps runs, tapping the apps tile only shows the tutorial sheet; enabledApps
        // then swaps in navigation to the apps screen.
        appsBtn.setOnClickListener {
            val tutorialBottomSheetFragment =
                TutorialBottomSheetFragment
                    .newInstance(bundle = Bundle())
            tutorialBottomSheetFragment.show(
                this.childFragmentManager, "Tutorial" )
        }
        appsTitle = requireView().findViewById(R.id.appsTitle)
        appsTitle.setSelected(true)
        appsIc = requireView().findViewById(R.id.appsIc)
        appsProgressBar = requireView().findViewById(R.id.appsProgressBar)
        appsSizeTv = requireView().findViewById(R.id.appsCountTv)

        contactsBtn = requireView().findViewById(R.id.contactsLinear)
        contactsProgressBar = requireView().findViewById(R.id.contactsProgressBar)
        contactsCountTv = requireView().findViewById(R.id.contactsCountTv)
        contactsIc = requireView().findViewById(R.id.contactsIc)

        batteryBtn = requireView().findViewById(R.id.batteryLinear)
        batteryBtn.setOnClickListener {
            // The battery screen needs usage-stats access, read here through AppOpsManager for
            // this app's uid and package.
            val appOps = requireActivity().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            var mode = 0
            // Q and later use unsafeCheckOpNoThrow and earlier releases use checkOpNoThrow; both
            // return a mode without throwing.
            mode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                appOps.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(),
                    AppInfo.getPackageName(this.requireContext())
                )
            } else {
                appOps.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(),
                    AppInfo.getPackageName(this.requireContext())
                )
            }
            // Any mode other than MODE_ALLOWED, including default or ignored, shows the tutorial
            // sheet instead of opening the battery screen.
            if (mode != AppOpsManager.MODE_ALLOWED) {
                val tutorialBottomSheetFragment =
                    TutorialBottomSheetFragment
                        .newInstance(bundle = Bundle())
                tutorialBottomSheetFragment.show(
                    this.childFragmentManager, "Tutorial" )
            } else {
                AdsHelper.postEvent("category_monitoring")
                navController.navigate(R.id.action_mainFragment_to_batteryFragment)
            }
        }

        storageBtn = requireView().findViewById(R.id.memoryLinear)
        storageBtn.setOnClickListener {
            AdsHelper.postEvent("category_monitoring")
            navController.navigate(R.id.action_mainFragment_to_storageFragment)
        }
        networkBtn = requireView().findViewById(R.id.networkLinear)
        networkBtn.setOnClickListener {
            AdsHelper.postEvent("category_monitoring")
            navController.navigate(R.id.action_mainFragment_to_networkFragment)
        }
        ramBtn = requireView().findViewById(R.id.ramLinear)
        ramBtn.setOnClickListener {
            AdsHelper.postEvent("category_monitoring")
            navController.navigate(R.id.action_mainFragment_to_ramFragment)
        }

        // Attached only after all views are bound, so callbacks fired during attachment find
        // initialized fields.
        presenter = MainPresenterFactory.createPresenter(requireContext())
        presenter.onAttachView(this)
    }

    /**
     * Starts the four loads one after another; each result returns through the matching enabled*
     * callback.
     */
    override fun initData() {
        Log.e("Test", "Init data")
        presenter.initPhoto()
        presenter.initVideo()
        presenter.initContacts()
        presenter.initApps()
    }

    /**
     * Posts to the UI thread so the view changes run there whichever thread the presenter calls
     * from. The photo tile becomes clickable before onLoadSuccess runs, which is what lets that
     * method fill in the storage summary.
     */
    override fun enabledPhoto(size: Float) {
        Log.e("Test", "Enabled photo")
        requireActivity().runOnUiThread {
            photoSize = size
            photoBtn.isClickable = true
            photoBtn.setOnClickListener {
                navController.navigate(R.id.action_mainFragment_to_galleryFragment)
            }
            photoIc.alpha = 1.0f
            photoProgressBar.setVisibility(View.GONE)
            photoSizeTv.text = convert(size)
            photoSizeTv.setVisibility(View.VISIBLE)
            onLoadSuccess()
        }
    }

    override fun enabledVideo(size: Float) {
        Log.e("Test", "Enabled video")
    }

    /**
     * Runs the tile updates on the UI thread and replaces the tutorial click handler that initView
     * set.
     */
    override fun enabledApps(count: Int) {
        Log.e("Test", "Enabled apps: ${count}")

        requireActivity().runOnUiThread{
            Log.e("Test", "Enabled Apps")
            appsBtn.isClickable = true
            appsBtn.setOnClickListener {
                navController.navigate(R.id.action_mainFragment_to_appsFragment)
            }
            appsProgressBar.setVisibility(View.GONE)
            appsIc.alpha = 1.0f
            appsSizeTv.setVisibility(View.VISIBLE)
            appsSizeTv.text = count.toString()
        }
    }

    /**
     * Same pattern as the apps tile: shows the count, hides the spinner and makes the tile
     * navigate to the contacts screen.
     */
    override fun enabledContacts(count: Int) {
        Log.e("Test", "Enabled contacts")
        requireActivity().runOnUiThread{
            contactsBtn.isClickable = true
            contactsBtn.setOnClickListener {
                navController.navigate(R.id.action_mainFragment_to_mainContactsFragment)
            }
            contactsProgressBar.setVisibility(View.GONE)
            contactsIc.alpha = 1.0f
            contactsCountTv.text = count.toString()
            contactsCountTv.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Fills in the storage summary and chart only when the photo tile is clickable. Sizes are
     * treated as megabytes, so with a total of 64000 and 20000 available, used is 44000, shown as
     * "42.97 GB". The three chart series are the full ring, the used arc and the cleanable arc,
     * all scaled to the total.
     */
    internal fun onLoadSuccess(){

        if(photoBtn.isClickable){
            freeInfoTv.setTextColor(Color.WHITE)
            freeInfoTv.text = convert(presenter.getAvailableStorage())

            val usedValue = presenter.getTotalStorage() - presenter.getAvailableStorage()
            usedInfoTv.setTextColor(Color.WHITE)
            usedInfoTv.text = convert(usedValue)
            smartCleanBtn.isEnabled = true
            smartCleanBtn.alpha = 1.0f
            scanningInfoTv.text = requireContext().resources.getString(R.string.cleanInfoTitle)
            val cleanSize = photoSize + videoSize
            var oStr: CharSequence
            // toInt truncates, and the test is strict: 2048 shows "2.0 GB", while 1024.9 truncates
            // to 1024, is not greater, and shows "1024.9 MB".
            if(cleanSize.toInt() > 1024){
                oStr = String.format("%.1f", cleanSize/1024) + " " + requireContext().resources.getString(R.string.gbTitle)
            } else{
                oStr = String.format("%.1f", cleanSize) + " " + requireContext().resources.getString(R.string.mbTitle)
            }
            percentSizeInfoTv.text = oStr
            cleanedInfoTv.setTextColor(Color.WHITE)
            cleanedInfoTv.text = convert(cleanSize)
            decoView.setVisibility(View.VISIBLE)
            decoView.addSeries(
                SeriesItem.Builder(Color.parseColor("#71BDFF"))
                    .setRange(
                        0f,
                        presenter.getTotalStorage(),
                        presenter.getTotalStorage()
                    )
                    .setSpinDuration(3000)
                    .build()
            )
            decoView.addSeries(
                SeriesItem.Builder(Color.WHITE)
                    .setRange(0f, presenter.getTotalStorage(), usedValue)
                    .setSpinDuration(3000).build()
            )
            decoView.addSeries(
                SeriesItem.Builder(Color.parseColor("#015DB9"))
                    .setRange(0f, presenter.getTotalStorage(), cleanSize)
                    .setSpinDuration(3000)
                    .build()
            )
            // Stores the init flag once the summary has been drawn; onRequestPermissionsResult
            // resets it to false.
            PreferencesHelper.newInstance(requireContext()).setInit(true)
        }
    }

    /**
     * Updates the scanning ring only while the photo tile is still disabled, so late progress
     * calls cannot overwrite the finished summary. The percent uses integer division: progress 150
     * of max 600 gives 25.
     */
    override fun showProcess(max: Int, progress: Int) {
        if(!photoBtn.isClickable){
            Log.e("Test", "Show process")
            requireActivity().runOnUiThread{
                circularProgress.setMax(max)
                val percent = (progress *100)/max
                percentSizeInfoTv.text = "$percent" + requireContext().resources.getString(R.string.percentTitle)
                circularProgress.setProgress(progress.toFloat())
            }
        }

    }

    /**
     * Formats a megabyte value with two decimals in the default locale, switching to gigabytes
     * above 1024: 512f gives "512.00 MB" and 3072f gives "3.00 GB".
     */
    internal fun convert(size: Float) : String{
        val oStr: String
        if(size.toInt() > 1024){
            oStr = String.format("%.2f", size/1024) + " " + requireContext().resources.getString(R.string.gbTitle)
        } else{
            oStr = String.format("%.2f", size) + " " + requireContext().resources.getString(R.string.mbTitle)
        }
        return oStr
    }

    /**
     * Only the first permission decides the result. If it is missing, all of them are requested
     * under request code 1 and false is returned right away; the user's answer arrives later in
     * onRequestPermissionsResult. An empty list returns false without a request.
     */
    private fun checkPermissions(vararg perms: String): Boolean {
        var granted = false
        if (perms.isNotEmpty()) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    perms[0]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(perms, 1)
            } else {
                granted = true
            }
        }
        return granted
    }

    /**
     * Matches the request code used by checkPermissions.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // do when all permission allow
        if (requestCode == 1 && (grantResults.size == 4
                    && grantResults.get(0) == PackageManager.PERMISSION_GRANTED
                    && grantResults.get(1) == PackageManager.PERMISSION_GRANTED
                    && grantResults.get(2) == PackageManager.PERMISSION_GRANTED
                    && grantResults.get(3) == PackageManager.PERMISSION_GRANTED)
        ) {
            // Clears the init flag and records the permissions. Loading does not start here; it
            // waits for the next onResume, where the stored flag lets startInit run.
            PreferencesHelper.newInstance(this.requireContext()).setInit(false)
            PreferencesHelper.newInstance(this.requireContext()).isPermissions(true)
            Log.e("Test", "onRequestPermission")
        }
    }

    /**
     * Asks the presenter to reload, then returns the photo and contacts tiles, the summary texts
     * and the chart to their loading state. The apps tile keeps its last count and handler.
     */
    private fun refresh(){
        presenter.refreshData()
        percentSizeInfoTv.setText(R.string.emptyPercent)
        decoView.setVisibility(View.GONE)
        circularProgress.setProgress(0f)
        scanningInfoTv.setText(R.string.scanningWait)
        // The swipe spinner is stopped at once; the circular progress and the tile spinners show
        // the reload instead.
        swipeRefresh.isRefreshing = false
        smartCleanBtn.setEnabled(false)
        smartCleanBtn.setAlpha(0.5f)
        // Clearing this flag turns showProcess back on and makes onLoadSuccess wait for the next
        // enabledPhoto.
        photoBtn.isClickable = false
        photoIc.alpha = 0.7f
        photoProgressBar.setVisibility(View.VISIBLE)
        photoSizeTv.visibility = View.GONE
        contactsBtn.isClickable = false
        contactsProgressBar.setVisibility(View.VISIBLE)
        contactsIc.alpha = 0.7f
        contactsCountTv.visibility = View.GONE
        freeInfoTv.setText(R.string.emptySize)
        freeInfoTv.setTextColor(Color.parseColor("#99FFFFFF"))
        usedInfoTv.setText(R.string.emptySize)
        usedInfoTv.setTextColor(Color.parseColor("#99FFFFFF"))
        cleanedInfoTv.setText(R.string.emptySize)
        cleanedInfoTv.setTextColor(Color.parseColor("#99FFFFFF"))
    }

    /**
     * Called by AdsHelper when the start offer closes; it begins the same permission-gated loading
     * as onResume.
     */
    override fun onStartOfferClose() {
        startInit()
    }

    /**
     * If the first permission is already granted, records the grant and tells the presenter the
     * view is ready. Otherwise the request dialog is shown and nothing loads until a later call
     * passes.
     */
    private fun startInit(){
        if (checkPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
            )
        ) {
            PreferencesHelper.newInstance(this.requireContext()).isPermissions(true)
            Log.e("Test", "isPermissions() startInit = " + PreferencesHelper.newInstance(this.requireContext()).isPermissions()!!)
            presenter.viewIsReady()
        }
    }

    /**
     * Purchasers get no clear-more button.
     */
    private fun disableAds(){
        clearMoreBtn.visibility = View.GONE
    }

    /**
     * Shows the clear-more button for users who have not purchased.
     */
    private fun enableAds(){
        clearMoreBtn.visibility = View.VISIBLE
    }
}
