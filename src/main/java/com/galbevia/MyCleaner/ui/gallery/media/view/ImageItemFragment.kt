/*
 * Shows one image full-screen and lets the user mark it for deletion. The image path is read from
 * the "main" shared preferences under key "a", not from fragment arguments, so a caller must store
 * the path there before the view is created. Checking the box shows the delete control and
 * unchecking hides it.
 */
package com.galbevia.MyCleaner.ui.gallery.media.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galbevia.MyCleaner.R

class ImageItemFragment : Fragment() {

    /**
     * Assigned in initView, after the view exists; touching them earlier throws because they are
     * still uninitialized.
     */
    private lateinit var mediaIv: ImageView
    private lateinit var deleteBtn: LinearLayout
    private lateinit var mediaCheck: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView calls requireView(), so it has to run here rather than in onCreate, where no
        // view exists yet.
        initView()
    }


    private fun initView(){

        mediaIv = requireView().findViewById(R.id.mediaIv)

        val url: String? = requireContext().getSharedPreferences("main", Context.MODE_PRIVATE).getString("a", null)

        // thumbnail(0.5f) first loads the same image at half size as a quick preview, then swaps
        // in the full image.
        Glide.with(this)
            .load(url)
            .thumbnail(0.5f)
            .apply(RequestOptions())
            .into(mediaIv)

        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        mediaCheck = requireView().findViewById(R.id.mediaCheck)
        mediaCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked){
                    // GONE also removes the control from the layout, so the space it used closes
                    // up instead of staying blank as with INVISIBLE.
                    deleteBtn.visibility = View.VISIBLE
                }else{
                    deleteBtn.visibility = View.GONE
                }
            }
        })

    }

    companion object {
        /**
         * Takes no arguments, because the media path is passed through shared preferences.
         */
        @JvmStatic
        fun newInstance() = ImageItemFragment()
    }
}
