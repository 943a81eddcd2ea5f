/*
 * newInstance stores the image url in the arguments. onCreateView only inflates the image view.
 * Loading waits for onActivityCreated, when the host, which must be ImageDetailActivity, can hand
 * out its fetcher and serve as the view's click listener.
 */
package com.jalnenia.hdwallpapers.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnenia.hdwallpapers.R;

/**
 * One page of ImageDetailActivity's pager: the wallpaper's image, loaded through the activity's
 * ImageFetcher. A tap on it goes to the activity.
 */
public class ImageDetailFragment extends Fragment {

    private static final String IMAGE_DATA_EXTRA = "extra_image_data";

    private String mImageUrl;

    private ImageView mImageView;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments that newInstance sets; a fragment created any other way has no
        // arguments here.
        mImageUrl = getArguments().getString(IMAGE_DATA_EXTRA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mImageView = (ImageView) inflater.inflate(R.layout.image_detail_fragment, container, false);
        return mImageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails in any other host; setOnClickListener(activity) also needs that activity
        // to be a View.OnClickListener.
        ImageDetailActivity activity = (ImageDetailActivity) getActivity();
        // The fetcher tags the view with this url, so a later load into the same view takes over
        // from this one.
        activity.getImageFetcher().loadImage(mImageUrl, mImageView);
        mImageView.setOnClickListener(activity);
    }

    /**
     * The same as a tap on the image.
     */
    public void imageViewClick() {
        // Only valid after onCreateView; before that the view field is null.
        mImageView.performClick();
    }
}
