/*
 * UI-thread task that applies the counts from LoadRequestCountsTask to the contacts header. The
 * request row and the pending row each appear only for positive counts, and the divider appears
 * only when both are shown. The request counter is styled either as a badge or as plain text.
 */
package com.rensario.encchat.main;

import android.graphics.Color;
import android.view.View;

import com.rensario.encchat.app.R;

class UpdateBadgeCountsTask implements Runnable
{
  final ContactsFragment fragment;
  final int requestCount;
  final int pendingCount;
  /**
   * True only when at least one request exists and the contact database reports unread messages.
   */
  final boolean showBadge;
  
  UpdateBadgeCountsTask(final ContactsFragment fragment,
      final int requestCount,
      final int pendingCount, final boolean showBadge)
  {
    this.fragment = fragment;
    this.requestCount = requestCount;
    this.pendingCount = pendingCount;
    this.showBadge = showBadge;
  }

  @Override
  public void run()
  {
    String countLabel;
    
    if ((requestCount > 0) && (pendingCount > 0))
    {
      fragment.dividerRequest.setVisibility(View.VISIBLE);
    }
    else
    {
      fragment.dividerRequest.setVisibility(View.GONE);
    }

    if (requestCount > 0)
    {
      // Counts above 9 show a fixed string resource instead of the number, so 12 shows that string
      // while 7 shows "7".
      countLabel =
          requestCount > 9
              ? fragment.getResources().getString(
                  R.string.ok_sidemenu_counter_sample_content)
              : String.valueOf(requestCount);
      fragment.requestsCounter.setText(countLabel);
      fragment.newRequestLayout
          .setVisibility(View.VISIBLE);
      // In badge mode the text is white and the badge is shown. Otherwise the badge is hidden and
      // the text is black.
      if(showBadge)
      {
        fragment.requestsCounter.setTextColor(
          fragment.getResources().getColor(R.color.white));
        fragment.requestsCounter.setShowBadger(true);
      } else
      {
        fragment.requestsCounter.setTextColor(Color.BLACK);
        fragment.requestsCounter.setShowBadger(false);
      }
    }
    else
    {
      fragment.newRequestLayout
          .setVisibility(View.GONE);
    }

    // A zero or negative pending count hides the pending row and leaves its old label text in
    // place.
    if (pendingCount > 0)
    {
      countLabel =
          pendingCount > 9
              ? fragment.getResources().getString(
                  R.string.ok_sidemenu_counter_sample_content)
              : String.valueOf(pendingCount);
      fragment.pendingsCounter.setText(countLabel);
      fragment.pendingLayout
          .setVisibility(View.VISIBLE);
    }
    else
    {
      fragment.pendingLayout.setVisibility(View.GONE);
    }
  }
}
