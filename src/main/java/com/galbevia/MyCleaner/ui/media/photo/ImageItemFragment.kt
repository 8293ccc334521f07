/*
 * Shows one image and a checkbox that reveals a delete row. The image path is read from the "main"
 * shared preferences under key "a" and loaded with Glide into mediaIv. Views are bound in
 * initView, which runs from onViewCreated, so the lateinit fields are only set once the layout
 * exists.
 */
package com.galbevia.MyCleaner.ui.media.photo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galbevia.MyCleaner.R

class ImageItemFragment : Fragment() {
    private lateinit var mediaIv: ImageView
    private lateinit var deleteBtn: LinearLayout
    private lateinit var mediaCheck: CheckBox

    companion object {
        fun newInstance() = ImageItemFragment()
    }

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
        initView()
    }

    private fun initView() {
        mediaIv = requireView().findViewById(R.id.mediaIv)
        val sp = requireContext().getSharedPreferences("main", Context.MODE_PRIVATE)
        val path = sp?.getString("a", null)
        // thumbnail(0.5f) makes Glide load the same image at half size alongside the full request,
        // so a smaller version can appear first.
        Glide.with(this).load(path).thumbnail(0.5f).apply(RequestOptions()).into(mediaIv)
        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        mediaCheck = requireView().findViewById(R.id.mediaCheck)
        // Checking the box makes the delete row visible, and unchecking removes it from the layout
        // with GONE.
        mediaCheck.setOnCheckedChangeListener { _, isChecked ->
            deleteBtn.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
    }
}
