/*
 * Lists apps supplied by AppsPresenter and acts on the ones the user checks. onViewCreated makes a
 * new presenter, attaches this fragment and wires the buttons. Each onResume asks the presenter to
 * load, and onDestroyView detaches it. Checkbox changes go from AppsAdapter through onAppCheck to
 * the presenter, which calls back showApps, showDeleteButtons and deleteApp. The first two post
 * their work to the main thread; deleteApp opens the system uninstall prompt.
 */
package com.galbevia.MyCleaner.ui.apps.view

import android.animation.Animator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.apps.presenter.AppsPresenter
import com.galbevia.MyCleaner.ui.apps.presenter.AppsPresenterFactory
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener
import java.text.CharacterIterator
import java.text.StringCharacterIterator

class AppsFragment : Fragment(), AppsView, AppsAdapter.OnAppCheckListener {

    private lateinit var presenter: AppsPresenter
    private lateinit var onFragmentOpenListener: OnFragmentOpenListener
    private lateinit var appsRecycler: RecyclerView
    lateinit var deletedBlock : LinearLayout
    private lateinit var deleteAppBtn : LinearLayout
    private lateinit var clearAppCacheBtn : LinearLayout
    lateinit var deleteAppTv : TextView
    lateinit var clearCacheTv : TextView
    private lateinit var appsAdapter: AppsAdapter
    private lateinit var clearMoreBtn : Button

    /**
     * True once the delete block has faded in, so later counts above zero only refresh the labels;
     * it is cleared when the count drops to zero.
     */
    var buttonIsShow = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()

        onFragmentOpenListener.onFragmentOpen()
        AdsHelper.postEventWithParameters("go_to_screen", hashMapOf("Name" to "apps"))

        // Checked on every resume, so a purchase made while away hides the clean-more button on
        // return.
        if(PreferencesHelper.newInstance(requireContext()).isPurchase()!!) disableAds()

        presenter.viewIsReady()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A load still running after the screen is left then finds no view to show its list in.
        presenter.onDetachView()
    }


    private fun initView(){

        // Hosting this fragment in any activity other than MainActivity makes this cast throw.
        onFragmentOpenListener = requireActivity() as MainActivity

        presenter = AppsPresenterFactory.createPresenter()
        presenter.onAttachView(this)


        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        clearMoreBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // This click only records the place and an analytics event; it does no
                    // cleaning itself.
                    PreferencesHelper.newInstance(requireContext()).setPlace("premium")
                    AdsHelper.postEvent("clean_more")

                }
            })

        deletedBlock = requireView().findViewById(R.id.deleteBlock)

        deleteAppBtn = requireView().findViewById(R.id.deleteAppLinear)
        deleteAppBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                AdsHelper.postEvent("apps_uninstall")

                // The presenter decides which apps to remove, using the selection it built from
                // onAppCheck.
                presenter.deleteApp()

            }
        })

        deleteAppTv = requireView().findViewById(R.id.deletedCountTv)
        clearCacheTv = requireView().findViewById(R.id.deletedCacheTv)

        clearAppCacheBtn = requireView().findViewById(R.id.deleteCacheLinear)
        clearAppCacheBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {



                presenter.clearCache()

            }
        })

        appsRecycler = requireView().findViewById(R.id.appsRecycler)

    }

    /**
     * The swap is posted to the main thread, so the presenter may call this from any thread; each
     * call builds a fresh adapter over the given list.
     */
    override fun showApps(apps: ArrayList<AppModel>) {
        Log.e("Test", "Apps size(fragment): " + apps.size)
        requireActivity().runOnUiThread(object: Runnable {
            override fun run() {
                appsAdapter = AppsAdapter(apps, this@AppsFragment)
                appsRecycler.adapter = appsAdapter
                appsAdapter.notifyDataSetChanged()

            }
        })
    }

    /**
     * AppsAdapter calls this when a row's checkbox changes; the row position goes straight to the
     * presenter as the index.
     */
    override fun onAppCheck(position: Int, isChecked: Boolean) {
        Log.e("Test", "Position check " + position)
        presenter.appCheck(position, isChecked)
    }


    /**
     * count picks the branch: above zero fades the block in once and refreshes both labels, zero
     * or less fades it out. size is shown in binary units, e.g. 1536 appends "(1.5 KB)" to the
     * cache label.
     */
    override fun showDeleteButtons(count: Int, size : Int) {
        requireActivity().runOnUiThread(Runnable{

            if(count > 0){
                if(!buttonIsShow){
                    deletedBlock.visibility = View.VISIBLE
                    deletedBlock.alpha = 0.0f
                    deletedBlock.animate()
                        .alpha(1.0f)
                        .setListener(null)
                        .duration = 500
                    buttonIsShow = true
                }

                Log.e("Test", "SIZE: " + size)

                deleteAppTv.text = requireContext().resources.getString(R.string.delete) + " (" + count + ")"
                clearCacheTv.text = requireContext().resources.getString(R.string.clearCache) +
                        " (" + humanReadableByteCountBin(size.toLong()) + ")"
            }
            else if(count <= 0){
                buttonIsShow = false

                deletedBlock.alpha = 1.0f
                deletedBlock.animate()
                    .alpha(0.0f)
                    .setListener(object  : Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator?) {

                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            deletedBlock.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                    })
                    .duration = 500
            }
        })

    }

    override fun deleteApp(packageName: String, position: Int) {

        val packageUri = Uri.parse("package:$packageName")

        // ACTION_DELETE with a package: URI opens the system uninstall prompt; EXTRA_RETURN_RESULT
        // asks it to report the outcome under request code 200.
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageUri)
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        startActivityForResult(uninstallIntent, 200)
    }

    private fun disableAds(){
        clearMoreBtn.visibility = View.GONE
    }


    /**
     * Formats a signed byte count with binary prefixes and one decimal. Below 1024 the raw count
     * is printed, e.g. 500 gives "500 B". For 1536 the loop does not run, the iterator stays on K
     * and 1536 / 1024.0 gives "1.5 KB". Each loop pass divides by 1024 and moves to the next
     * prefix. The decimal separator follows the default locale.
     */
    fun humanReadableByteCountBin(bytes: Long): String? {
        // Long.MIN_VALUE has no positive counterpart, so Math.abs would return it negative;
        // MAX_VALUE is used instead.
        val absB = if (bytes == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(bytes)
        if (absB < 1024) {
            return "$bytes B"
        }
        var value = absB
        val ci: CharacterIterator = StringCharacterIterator("KMGTPE")
        // Step through binary prefixes (K, M, G, ...) until the value fits the current unit
        var i = 40
        while (i >= 0 && absB > 0xfffccccccccccccL shr i) {
            value = value shr 10
            ci.next()
            i -= 10
        }
        // The sign is restored only after shifting, so negative counts format with a leading
        // minus.
        value *= java.lang.Long.signum(bytes).toLong()
        return java.lang.String.format("%.1f %cB", value / 1024.0, ci.current())
    }
}
