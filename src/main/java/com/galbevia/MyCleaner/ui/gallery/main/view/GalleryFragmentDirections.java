/*
 * Navigation directions from the gallery screen to the media screen, carrying a required mediaType
 * string. The static factory builds the action object, whose map holds the argument until the
 * navigation library reads getActionId and getArguments. equals and hashCode cover both the
 * argument and the action id, so two actions with the same mediaType compare equal.
 */
package com.galbevia.MyCleaner.ui.gallery.main.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.galbevia.MyCleaner.R;

import java.util.HashMap;

public class GalleryFragmentDirections {
  private GalleryFragmentDirections() {
  }

  @NonNull
  public static ActionGalleryFragmentToMediaFragment actionGalleryFragmentToMediaFragment(
      @NonNull String mediaType) {
    return new ActionGalleryFragmentToMediaFragment(mediaType);
  }

  public static class ActionGalleryFragmentToMediaFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; only "mediaType" is ever stored in it.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGalleryFragmentToMediaFragment(@NonNull String mediaType) {
      // @NonNull is only an annotation, so a null is rejected here at runtime.
      if (mediaType == null) {
        throw new IllegalArgumentException("Argument \"mediaType\" is marked as non-null but was passed a null value.");
      }
      arguments.put("mediaType", mediaType);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGalleryFragmentToMediaFragment setMediaType(@NonNull String mediaType) {
      if (mediaType == null) {
        throw new IllegalArgumentException("Argument \"mediaType\" is marked as non-null but was passed a null value.");
      }
      arguments.put("mediaType", mediaType);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle per call, so callers can change it without touching this action.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("mediaType")) {
        String mediaType = (String) arguments.get("mediaType");
        __outBundle.putString("mediaType", mediaType);
      }
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMediaType() {
      return (String) arguments.get("mediaType");
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getActionId() {
      return R.id.action_galleryFragment_to_mediaFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGalleryFragmentToMediaFragment that = (ActionGalleryFragmentToMediaFragment) object;
      // Key presence is compared first, then the value with null-safe equality, then the action
      // id.
      if (arguments.containsKey("mediaType") != that.arguments.containsKey("mediaType")) {
        return false;
      }
      if (getMediaType() != null ? !getMediaType().equals(that.getMediaType()) : that.getMediaType() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Equals 31 * (31 + stringHash) + actionId with int overflow wrapping; for a null mediaType
      // that is 961 + actionId.
      result = 31 * result + (getMediaType() != null ? getMediaType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGalleryFragmentToMediaFragment(actionId=" + getActionId() + "){"
          + "mediaType=" + getMediaType()
          + "}";
    }
  }
}
