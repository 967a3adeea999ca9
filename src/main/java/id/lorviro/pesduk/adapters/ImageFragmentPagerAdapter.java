/*
 * Builds a swipeable set of pages from a list of image names, creating one ImageFragment per
 * position. Each fragment loads FOTO_PESAN_URL plus its name. On tap, it opens DetailImageFragment
 * as a dialog with that same name.
 */
package id.lorviro.pesduk.adapters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.fragments.DetailImageFragment;

import java.util.List;

import static id.lorviro.pesduk.models.TagURL.FOTO_PESAN_URL;

/**
 * One page for each image name of a message or comment; tapping a page shows the image full size.
 */
public class ImageFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, not copied; getCount reads its current size.
     */
    private List<String> imageNames;

    public ImageFragmentPagerAdapter(FragmentManager fm, List<String> imageNames) {
        super(fm);
        this.imageNames = imageNames;
    }

    @Override
    public int getCount() {
        return imageNames.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment each time the pager asks for a page at this position.
        return ImageFragment.newInstance(imageNames.get(position));
    }

    public static class ImageFragment extends Fragment {

        /**
         * The name travels in the arguments Bundle under "images", so the system can recreate the
         * fragment with it.
         */
        public static ImageFragment newInstance(String image) {
            Bundle args = new Bundle();
            args.putString("images", image);
            ImageFragment f = new ImageFragment();
            f.setArguments(args);
            return f;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final String image = getArguments().getString("images");
            // The page view is a bare ImageView made in code and cropped to fill the page; the
            // upload placeholder shows until Glide finishes.
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this)
                    .load(FOTO_PESAN_URL + image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_upload_gambar)
                    .into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The detail dialog gets the name both as the image and as its title.
                    args.putString("images", image);
                    args.putString("title", image);
                    DetailImageFragment f = DetailImageFragment.newInstance();
                    f.setArguments(args);
                    f.show(getFragmentManager(), "detail_image");
                }
            });
            return iv;
        }
    }
}
