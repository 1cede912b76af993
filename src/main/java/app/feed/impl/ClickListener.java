/*
 * Routes a click on the ad view to FeedUIController.onAdClicked for action handling, reporting and
 * listener notice.
 */
package app.feed.impl;

import android.view.View;

public final class ClickListener implements View.OnClickListener {

    private FeedUIController controller;

    public ClickListener(FeedUIController impl) {
        controller = impl;
    }

    @Override
    public final void onClick(View view) {
        FeedUIController.onAdClicked(controller);
    }

}
