// Stand-in for the Millennial Media ad SDK (see MMSDK): a banner that puts a blue placeholder of
// the requested size (in dp) into its container. It is never refreshed.
package com.millennialmedia;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fakes the banner without fetching an ad: request fills the container with a blue placeholder
 * sized in dp and fails only when no network is active. The refresh interval is ignored, whereas
 * the Millennial Media SDK reloads the banner on it.
 */
public class InlineAd
{
    public interface InlineListener
    {
        void onRequestSucceeded(InlineAd inlineAd);
        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);
        void onClicked(InlineAd inlineAd);
        void onResize(InlineAd inlineAd, int width, int height);
        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);
        void onExpanded(InlineAd inlineAd);
        void onCollapsed(InlineAd inlineAd);
        void onAdLeftApplication(InlineAd inlineAd);
    }

    public static class AdSize
    {
        final int width;
        final int height;

        public AdSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
    }

    public static class InlineAdMetadata
    {
        AdSize adSize = new AdSize(320, 50);

        public InlineAdMetadata setAdSize(AdSize adSize)
        {
            this.adSize = adSize;
            return this;
        }
    }

    public static class InlineErrorStatus extends ErrorStatus
    {
        InlineErrorStatus(String description)
        {
            super(description);
        }
    }

    private final ViewGroup container;
    private InlineListener listener;

    private InlineAd(ViewGroup container)
    {
        this.container = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException
    {
        MMSDK.checkPlacementId(placementId);
        return new InlineAd(container);
    }

    public void setRefreshInterval(int refreshInterval)
    {
    }

    public void setListener(InlineListener listener)
    {
        this.listener = listener;
    }

    public void request(InlineAdMetadata metadata)
    {
        final Context context = container.getContext();
        if (!MMSDK.hasNetwork(context))
        {
            MMSDK.onUiThread(() -> listener.onRequestFailed(this, new InlineErrorStatus("No network connection")));
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView ad = MMSDK.placeholder(context, Color.BLUE);
        ad.setOnClickListener((View view) -> listener.onClicked(this));
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams((int) (metadata.adSize.width * density), (int) (metadata.adSize.height * density)));
        MMSDK.onUiThread(() -> listener.onRequestSucceeded(this));
    }
}
