/*
 * Inflates fragment_delete and, as soon as its view is created, binds its views and navigates to
 * the main fragment. It then passes false to the photo, video and contacts init setters of
 * PreferencesHelper. initView must run first, because navController is lateinit and navigate would
 * throw if it were unset.
 */
package com.galbevia.MyCleaner.ui.media.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.utils.CircularProgressBar

class DeleteFragment : Fragment() {
    private lateinit var navController: NavController
    private lateinit var deleteProgress: CircularProgressBar
    private lateinit var progressDeleteInfoTv: TextView
    private lateinit var progressTitleTv: TextView

    /**
     * Only inflates the layout; all view lookups wait for onViewCreated, when requireView no
     * longer throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        initView()
        
        
        navController.navigate(R.id.action_deleteFragment_to_mainFragment)
        // Each call obtains its own instance through PreferencesHelper.newInstance with the
        // fragment's context; requireContext throws if the fragment is detached.
        PreferencesHelper.newInstance(requireContext()).isPhotoInit(false)
        PreferencesHelper.newInstance(requireContext()).isVideoInit(false)
        PreferencesHelper.newInstance(requireContext()).isContactsInit(false)
    }

    private fun initView() {
        // Looks up the NavController from this fragment's root view and keeps it in a field so
        // onViewCreated can navigate with it.
        navController = Navigation.findNavController(requireView())
        deleteProgress = requireView().findViewById(R.id.deleteProgressBar)
        progressDeleteInfoTv = requireView().findViewById(R.id.deletedSizeTv)
        progressTitleTv = requireView().findViewById(R.id.deletedInfoTitleTv)
    }
    
    private fun showProcess() {
        deleteProgress.setMax(100)
        for (i in 1..100) {
        
            deleteProgress.setProgress(i.toFloat())
            progressDeleteInfoTv.text = "$i" + "${requireContext().resources.getString(R.string.percentTitle)}"
            Thread.sleep(100)
        }
        navController.navigate(R.id.action_deleteFragment_to_mainFragment)
        
    }


    
    

}
