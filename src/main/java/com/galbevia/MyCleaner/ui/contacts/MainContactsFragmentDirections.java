/*
 * Static navigation actions out of the main contacts screen; each returns an argument-free
 * ActionOnlyNavDirections carrying one action id.
 */
package com.galbevia.MyCleaner.ui.contacts;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.galbevia.MyCleaner.R;

public class MainContactsFragmentDirections {
  /**
   * Private constructor: only the static factory methods are meant to be used.
   */
  private MainContactsFragmentDirections() {
  }

  public static NavDirections actionMainContactsFragmentToContactsListFragment() {
    return new ActionOnlyNavDirections(R.id.action_mainContactsFragment_to_contactsListFragment);
  }

  public static NavDirections actionMainContactsFragmentToContactsFragment() {
    return new ActionOnlyNavDirections(R.id.action_mainContactsFragment_to_contactsFragment);
  }
}
