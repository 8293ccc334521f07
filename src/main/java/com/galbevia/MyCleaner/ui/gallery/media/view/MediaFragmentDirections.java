/*
 * Static navigation actions from the media screen to the video item and image item screens, both
 * carrying no arguments.
 */
package com.galbevia.MyCleaner.ui.gallery.media.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.galbevia.MyCleaner.R;

public class MediaFragmentDirections {
  /**
   * Not instantiable; use the static methods.
   */
  private MediaFragmentDirections() {
  }

  public static NavDirections actionMediaFragmentToVideoItemFragment() {
    return new ActionOnlyNavDirections(R.id.action_mediaFragment_to_videoItemFragment);
  }

  public static NavDirections actionMediaFragmentToImageItemFragment() {
    return new ActionOnlyNavDirections(R.id.action_mediaFragment_to_imageItemFragment);
  }
}
