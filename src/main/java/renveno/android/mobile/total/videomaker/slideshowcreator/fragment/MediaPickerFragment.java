/*
 * Builds one page of a two-page pager from the index stored by newInstance and read back in
 * onCreate. Page 0 shows a VideoGridAdapter list when the Videos folder on external storage has
 * entries; otherwise it shows a tappable prompt. The prompt opens the multi-image picker once both
 * storage permissions are held, and requests them first if not. onRequestPermissionsResult makes
 * the same picker launch after a grant. Page 1 shows a DraftGridAdapter list, or a message when
 * the Video Maker/Drafts folder is empty. Any other index gives an empty frame.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.DraftGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.VideoGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.MainActivity;

import java.io.File;

//Page of the Video and drafts pager
public class MediaPickerFragment extends Fragment {

    /**
     * 0 selects the video page, 1 the draft page, and any other value an empty frame.
     */
    private int position;

    //Videos folder
    File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Videos");

    //Drafts Folders
    File draftDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video Maker/Drafts");

    /**
     * onRequestPermissionsResult acts only on results carrying this code and passes any others to
     * the superclass.
     */
    int permissionRequestCode = 102;


    /**
     * The index travels in the arguments Bundle, so the fragment framework can rebuild the page
     * with the same index after recreation.
     */
    public static MediaPickerFragment newInstance(int position) {
        MediaPickerFragment pickerFragment = new MediaPickerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        pickerFragment.setArguments(args);
        return pickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check; it is non-null when the fragment comes from
        // newInstance.
        position = getArguments().getInt("position");
    }


    // Here is Android M permission functionality
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission(){

        // Both storage permissions are asked for in one request, write first. The result handler
        // relies on that order when it checks index 0.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},permissionRequestCode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Layout params
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        //Screen width and height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size in pixels, read from the host activity's default display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        //Text viw layout prams
        FrameLayout.LayoutParams txtViewParams = new FrameLayout.LayoutParams(width - 20, height/3);
        txtViewParams.setMargins(20,150,20,150);

        //Main frame view
        FrameLayout mediaFrame = new FrameLayout(getActivity());
        mediaFrame.setLayoutParams(params);

        // content starts as a ListView. The empty-draft branch replaces it with a TextView, so
        // each cast below matches the branch that set it.
        View content = new ListView(getActivity());

        switch (position) {
            case 0: //Videos
                // A missing or unreadable folder also counts as empty here (see isDirectoryEmpty).
                if(isDirectoryEmpty(videoDir)){

                    LayoutInflater li = LayoutInflater.from(getActivity().getBaseContext());
                    // The prompt is inflated with a null parent, so the layout attributes on its
                    // root are not applied.
                    View v = li.inflate(R.layout.first_story_layout,  null);
                    mediaFrame.addView(v);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both permissions must be granted. If either is missing, the request
                            // is made and the picker is started from the result callback instead.
                            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED  && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED){
                                // Allows up to 100 images with multi-select, camera and folder
                                // browsing. onRequestPermissionsResult repeats this setup, so a
                                // change here needs the same change there.
                                media.picker.intent.ImagePickerIntent intent = new media.picker.intent.ImagePickerIntent(getActivity());
                                intent.setMaxImages(100);
                                intent.setMultiSelect(true);
                                intent.setShowCamera(true);
                                intent.setShowFolders(true);
                                startActivityForResult(intent, 1);
                                getActivity().finish();
                            }else {
                                requestStoragePermission();
                            }
                        }
                    });

                    // Returns early, so the addView at the end does not also add the ListView.
                    return mediaFrame;
                }
                else{
                    ((ListView) content).setVerticalScrollBarEnabled(false);
                    ((ListView) content).setDividerHeight(0);
                    ((ListView) content).setAdapter( new VideoGridAdapter(getActivity()));
                    ((ListView) content).setBackgroundColor(getActivity().getResources().getColor(R.color.picker_common_primary));
                }
                break;

            case 1: //Drafts
                if(isDirectoryEmpty(draftDir)){
                    // With no drafts, a centred message replaces the list, and the frame takes the
                    // list's background colour.
                    content = new TextView(getActivity());
                    ((TextView)content).setGravity(Gravity.CENTER);
                    ((TextView)content).setText(R.string.draft_text_title);
                    mediaFrame.setBackgroundColor(getActivity().getResources().getColor(R.color.picker_common_primary));
                }
                else{
                    ((ListView) content).setVerticalScrollBarEnabled(false);
                    ((ListView) content).setDividerHeight(0);
                    ((ListView) content).setAdapter( new DraftGridAdapter(getActivity()));
                    ((ListView) content).setBackgroundColor(getActivity().getResources().getColor(R.color.picker_common_primary));

                    ((ListView) content).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int location,
                                                long id) {
                            //will contian click on draft item
                            Toast.makeText(getActivity(), "" + location, Toast.LENGTH_SHORT).show();
                            // location is the row index, used directly as an index into
                            // MainActivity.draftPaths.
                            Toast.makeText(getActivity(), "" + MainActivity.draftPaths.get(location), Toast.LENGTH_SHORT).show();

                        };
                    });

                }
                break;
            default:
                // Unknown page indexes return the bare frame without adding content.
                return mediaFrame;
        }

        // The video list and both draft views reach this point and become the frame's only child.
        mediaFrame.addView(content);
        return mediaFrame;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == permissionRequestCode){
            // Proceeds only when two results come back, matching the two permissions asked for,
            // and the first one, write storage, is granted.
            if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                media.picker.intent.ImagePickerIntent intent = new media.picker.intent.ImagePickerIntent(getActivity());
                intent.setMaxImages(100);
                intent.setMultiSelect(true);
                intent.setShowCamera(true);
                intent.setShowFolders(true);
                startActivityForResult(intent, 1);
                getActivity().finish();

            }
        }else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * listFiles returns null when the path does not exist, is not a directory or cannot be read,
     * so all those cases count as empty, as does a folder with zero entries.
     */
    public boolean isDirectoryEmpty(File directory) {
        File[] files = directory.listFiles();
        return files == null || files.length == 0;
    }
}
