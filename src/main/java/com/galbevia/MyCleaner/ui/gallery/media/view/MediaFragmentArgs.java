/*
 * Typed view of the arguments the media screen receives, holding one required mediaType string.
 * fromBundle reads and validates an incoming Bundle, toBundle writes the same key back out, and
 * Builder assembles an instance directly or from an existing one. Every path that stores a new
 * mediaType rejects null, and both constructors are private, so instances come only from
 * fromBundle or Builder.build.
 */
package com.galbevia.MyCleaner.ui.gallery.media.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MediaFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MediaFragmentArgs() {
  }

  /**
   * Copies the entries, so a Builder changed after build() does not alter the built args.
   */
  private MediaFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static MediaFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MediaFragmentArgs __result = new MediaFragmentArgs();
    // Gives the bundle this class's loader before any value is read from it.
    bundle.setClassLoader(MediaFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("mediaType")) {
      String mediaType;
      mediaType = bundle.getString("mediaType");
      // A present key with a null value is rejected just like a missing one, only with a different
      // message.
      if (mediaType == null) {
        throw new IllegalArgumentException("Argument \"mediaType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("mediaType", mediaType);
    } else {
      throw new IllegalArgumentException("Required argument \"mediaType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getMediaType() {
    return (String) arguments.get("mediaType");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    // Round trip: fromBundle(args.toBundle()) yields an equal instance, since both use the
    // "mediaType" key.
    Bundle __result = new Bundle();
    if (arguments.containsKey("mediaType")) {
      String mediaType = (String) arguments.get("mediaType");
      __result.putString("mediaType", mediaType);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    MediaFragmentArgs that = (MediaFragmentArgs) object;
    if (arguments.containsKey("mediaType") != that.arguments.containsKey("mediaType")) {
      return false;
    }
    if (getMediaType() != null ? !getMediaType().equals(that.getMediaType()) : that.getMediaType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With mediaType "a" (hash 97) the result is 31 * 1 + 97 = 128.
    result = 31 * result + (getMediaType() != null ? getMediaType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MediaFragmentArgs{"
        + "mediaType=" + getMediaType()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of an existing instance's map, for changing one field.
     */
    public Builder(MediaFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String mediaType) {
      if (mediaType == null) {
        throw new IllegalArgumentException("Argument \"mediaType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mediaType", mediaType);
    }

    @NonNull
    public MediaFragmentArgs build() {
      // The private constructor copies the map, so this builder can be changed and reused
      // afterwards.
      MediaFragmentArgs result = new MediaFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setMediaType(@NonNull String mediaType) {
      if (mediaType == null) {
        throw new IllegalArgumentException("Argument \"mediaType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mediaType", mediaType);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMediaType() {
      return (String) arguments.get("mediaType");
    }
  }
}
