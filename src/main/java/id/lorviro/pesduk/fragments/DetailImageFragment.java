/*
 * Shows one message photo full screen in a dialog with a close button. onCreateDialog builds a
 * title-less, full-size window first, and onCreateView then fills it with the inflated layout,
 * setting the title and loading the image named in the arguments bundle.
 */
package id.lorviro.pesduk.fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.lorviro.pesduk.R;

import static id.lorviro.pesduk.models.TagURL.FOTO_PESAN_URL;

public class DetailImageFragment extends DialogFragment {

    private long enqueue;
    private DownloadManager dm;

    /**
     * Sets no arguments, so the caller must attach a bundle holding "title" and "images" before
     * showing the dialog, because onCreateView reads both keys.
     */
    public static DetailImageFragment newInstance() {
        DetailImageFragment f = new DetailImageFragment();

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_image, container, false);

        ImageView iv = view.findViewById(R.id.image_preview);

        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen );

        // getDialog() returns the dialog made in onCreateDialog, which DialogFragment creates
        // before it inflates this view.
        getDialog().setTitle(getArguments().getString("title"));

        // The image name is appended to the photo folder URL, so "a.jpg" loads FOTO_PESAN_URL +
        // "a.jpg". A half-size thumbnail shows first, then the full image cross-fades in, and both
        // the source and the resized copies are kept in the disk cache.
        Glide.with(getActivity())
                .load(FOTO_PESAN_URL + getArguments().getString("images"))
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);


        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.YELLOW));
        // Makes the window fill the screen in both directions, since dialog windows otherwise size
        // to their content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

}
