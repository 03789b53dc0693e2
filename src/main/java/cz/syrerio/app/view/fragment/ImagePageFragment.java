/*
 * Builds one zoomable image page from an Image passed in the fragment's arguments. newInstance
 * stores the Image as a Serializable. onCreateView reads it back, names the PhotoView after the
 * image content, and has Picasso load the file of that name from the app's files directory. Both
 * Picasso outcomes resume the activity's postponed enter transition, so a failed load does not
 * leave it waiting.
 */
package cz.syrerio.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.Image;

import java.io.File;

/**
 * One page of ImagePagerActivity: the image file from the files directory, zoomable. The image
 * view carries the file name as transition name for the shared-element transition, and the
 * activity's postponed enter transition starts once the image is loaded or has failed.
 */
public class ImagePageFragment extends Fragment {
    private static final String ARG_IMAGE = "image";

    public static ImagePageFragment newInstance(Image image) {
        ImagePageFragment fragment = new ImagePageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_page, container, false);
        PhotoView photoView = view.findViewById(R.id.image);

        Image image = (Image) requireArguments().getSerializable(ARG_IMAGE);

        // With no image the page stays blank, and nothing here starts the postponed transition.
        if (image != null) {
            photoView.setTransitionName(image.getContent());
            Picasso.get()
                    .load(new File(requireContext().getFilesDir(), String.valueOf(image.getContent())))
                    .into(photoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            startActivityTransition();
                        }

                        @Override
                        public void onError(Exception e) {
                            startActivityTransition();
                        }
                    });
        }

        return view;
    }

    private void startActivityTransition() {
        // The fragment may already be detached when Picasso calls back; then there is no activity
        // to resume.
        if (getActivity() != null) {
            getActivity().startPostponedEnterTransition();
        }
    }
}
