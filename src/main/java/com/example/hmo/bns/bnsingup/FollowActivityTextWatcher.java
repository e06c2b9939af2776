/*
 * Adapts the OnTextChangeListener callback to FollowActivity by passing every text change, with
 * its start, before and count arguments, to the held activity.
 */
package com.example.hmo.bns.bnsingup;

import com.example.hmo.bns.commons.OnTextChangeListener;

public final class FollowActivityTextWatcher implements OnTextChangeListener {
  public final FollowActivity activity;

  public FollowActivityTextWatcher(FollowActivity activity) {
    this.activity = activity;
  }

  @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
    activity.onTextChanged(s, start, before, count);
  }
}
