/*
 * Shows the device's photo albums in a three-column staggered grid, with a popup for switching
 * albums, and offers camera capture plus Facebook and Instagram import from buttons in the grid.
 * onCreate creates the albums list and starts the asynchronous directory load; the load callback
 * refills that list and notifies both adapters, which onCreateView builds over the same list. A
 * camera shot returns through onActivityResult with request code 1 and is put at the front of the
 * first album. Any other result goes to the Facebook callback manager. A Facebook login ends in a
 * Graph request whose album fields LoadAlbumsTask parses into static lists before
 * FacebookAlbumActivity is opened.
 */
package hayan.photopicker.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.bumptech.glide.Glide;
import com.dalrolor.adapter.ConnectionChecker;
import com.dalrolor.facebook.FacebookAlbumActivity;
import com.dalrolor.google.JsonHttpClient;
import com.dalrolor.instagram.InstagramPhotoActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.picker.DirectoryAdapter;
import app.picker.PhotoGridAdapter;
import app.picker.model.Directory;
import app.picker.model.Photo;
import app.picker.listener.PhotoClickListener;
import app.picker.util.CameraHelper;
import app.picker.util.PhotoLoader;

import social.instagram.oauth.client.auth.InstagramAuth;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPickerFragment extends Fragment

{
    private PhotoGridAdapter photoAdapter;
    private DirectoryAdapter albumAdapter;
    /**
     * Passed to both adapters and only cleared and refilled in place by the load callback, never
     * reassigned after onCreate.
     */
    private List<Directory> albums;
    /**
     * Compared against the per-callback vertical scroll delta, in pixels, in onScrolled.
     */
    private int scrollThreshold = 30;



    private CameraHelper cameraHelper;


    /**
     * Matched in onRequestPermissionsResult; kept apart from the capture request code 1 that
     * onActivityResult checks.
     */
    int cameraPermissionRequestCode =25;



    private InstagramAuth instagramAuth;
    InstagramAuth.AuthCallback instagramCallback;

    /**
     * Takes a string resource id, not text; the Instagram failure path builds its toast directly
     * because it receives a String.
     */
    private void showToast(int msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public PhotoPickerFragment() {
        new JsonHttpClient();

        // Built in the constructor, but getActivity() is only called when a callback fires, not at
        // construction.
        instagramCallback = new InstagramAuth.AuthCallback() {
            @Override
            public void onSuccess() {
                // Ends at the same activity as the already-authorized branch of
                // startInstagramLogin.
                PhotoPickerFragment.this.showToast(R.string.toast_login_success);
                Intent intent = new Intent(PhotoPickerFragment.this.getActivity(), InstagramPhotoActivity.class);
                PhotoPickerFragment.this.startActivity(intent);

            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        };
    }




    /**
     * The only permission requested is user_photos, passed as read permissions to
     * logInWithReadPermissions in startFacebookLogin.
     */
    public static Collection getFacebookPermissions() {
        Collection collection=new ArrayList();
        collection.add("user_photos");
        return  collection;


    }

    /**
     * Filled by LoadAlbumsTask as parallel lists: index i in each of the four Facebook lists
     * describes the same album. Both login paths clear all four before each load.
     */
    public static ArrayList<String> albumNames = new ArrayList<>();
    public static ArrayList<String> albumIds = new ArrayList<>();
    public static ArrayList<String> albumThumbnails = new ArrayList<>();
    public static ArrayList<String> albumCounts = new ArrayList<>();
    public static ArrayList<String> googleAlbumNames = new ArrayList<>();
    public static ArrayList<String> googleAlbumFeedUrls = new ArrayList<>();
    public static ArrayList<String> googleAlbumThumbnails = new ArrayList<>();
    public static ArrayList<String> googleAlbumCounts = new ArrayList<>();

    public static String appId = "YOUR_FACEBOOK_APP_ID";

    /**
     * Reached only from the camera click on API 23 and above; the answer arrives in
     * onRequestPermissionsResult under cameraPermissionRequestCode.
     */
    @TargetApi(16)
    private void requestCameraPermission() {
        requestPermissions(
                new String[]{Manifest.permission.CAMERA},
                cameraPermissionRequestCode);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so albums, cameraHelper and the login
        // state fields survive rotation; onCreate is not run again for a retained fragment.
        setRetainInstance(true);

        final View rootView = inflater.inflate(R.layout.fragment_photo_picker, container, false);






        photoAdapter = new PhotoGridAdapter(getActivity(), albums);
        albumAdapter = new DirectoryAdapter(getActivity(), albums);

        RecyclerView rvPhotos = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        // Three vertical columns; the gap strategy lets the layout move items between columns to
        // close gaps left by uneven item heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);


        rvPhotos.setLayoutManager(layoutManager);
        rvPhotos.setAdapter(photoAdapter);

        rvPhotos.setItemAnimator(new DefaultItemAnimator());
        final Button button = (Button) rootView.findViewById(R.id.button);
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setWidth(ListPopupWindow.MATCH_PARENT);
        popup.setAnchorView(button);
        popup.setAdapter(albumAdapter);
        popup.setModal(true);
        popup.setDropDownGravity(Gravity.BOTTOM);
        popup.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        // The clicked position serves both as an index into albums for the button label and as the
        // grid's directory index, so popup rows must follow the order of albums.
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();

                Directory directory = albums.get(position);
                button.setText(directory.getName());
                photoAdapter.setDirectoryIndex(position);
                photoAdapter.notifyDataSetChanged();


            }
        });

        photoAdapter.setClickListener(new PhotoClickListener() {
            @Override
            public void onPhotoClick(View view, int position, boolean cameraVisible) {

            }
        });


        // On API 23 and above the camera permission is checked first. Without it, permission is
        // requested and the capture starts later from onRequestPermissionsResult. With it, the
        // provider-based intent is used. Older versions use createCaptureIntent. Every path uses
        // request code 1. An IOException only prints a trace and starts no capture.
        photoAdapter.setCameraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        requestCameraPermission();
                        return;

                    } else {
                        try {
                            Intent intent = cameraHelper.createProviderCaptureIntent();
                            startActivityForResult(intent, 1);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                else

                    try {

                        Intent intent = cameraHelper.createCaptureIntent();
                        startActivityForResult(intent, 1);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
            }
        });


        photoAdapter.setFacebookClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
        startFacebookLogin();

            }
        });

        photoAdapter.setInstagramClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is attempted only when a connection is reported; otherwise only a toast is
                // shown.
                Boolean connected=new ConnectionChecker(PhotoPickerFragment.this.getActivity()).isConnected();
                if (connected){
                    startInstagramLogin();
                }
                else{
                    Toast.makeText(getActivity(),R.string.toast_check_internet,Toast.LENGTH_SHORT).show();
                }




            }
        });

        // Toggles the album popup. Its height is set on each open to 80% of the current root view
        // height, so a 1000 px root gives 800 px. The isFinishing check avoids showing a window
        // over an activity that is closing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                } else if (!getActivity().isFinishing()) {
                    popup.setHeight(Math.round((float) rootView.getHeight() * 0.8f));
                    popup.show();
                }
            }
        });


        rvPhotos.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops, image loads always resume, even if the last delta had
                // paused them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(getActivity()).resumeRequests();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Per-callback deltas over scrollThreshold pause requests; slower scrolls and the
                // idle state resume them.
                if (Math.abs(dy) > scrollThreshold)
                    Glide.with(getActivity()).pauseRequests();
                else
                    Glide.with(getActivity()).resumeRequests();
            }
        });

        return rootView;
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        try {



            // Only a successful capture adds a photo. It goes in front of the first album with
            // path.hashCode() as its id and becomes that album's cover. If no albums have loaded
            // yet, the photo is not shown in the grid. Every other request code or result is
            // handed to callbackManager.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                cameraHelper.notifyPhotoCaptured();
                if (albums.size() > 0) {
                    String path = cameraHelper.getCurrentPhotoPath();
                    Directory directory = albums.get(0);
                    directory.getPhotos().add(0, new Photo(path.hashCode(), path));
                    directory.setCoverPath(path);
                    photoAdapter.notifyDataSetChanged();
                }
            }else
            {

                callbackManager.onActivityResult(requestCode,resultCode,data);

            }
        }catch (NullPointerException e){
            // callbackManager is null until a Facebook login has been started
        }

    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // Capture starts only when exactly one result came back and it is a grant; a denial does
        // nothing further.
        if (requestCode == cameraPermissionRequestCode) {

            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    final Intent intent = cameraHelper.createProviderCaptureIntent();
                    startActivityForResult(intent, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView builds the adapters and before the load callback fills
        // it.
        this.albums = new ArrayList<>();



        cameraHelper = new CameraHelper(getActivity());

        // The application id is set here, before startFacebookLogin calls sdkInitialize.
        FacebookSdk.setApplicationId  (appId);











        // SHOW_GIF is set only when the host is PhotoPickerActivity; any other host passes an
        // empty bundle.
        Bundle bundle = new Bundle();
        if (getActivity() instanceof PhotoPickerActivity) {
            bundle.putBoolean("SHOW_GIF", ((PhotoPickerActivity) getActivity()).isShowGif());
        }


        // Each load replaces the whole album list, then refreshes both the grid and the popup.
        PhotoLoader.loadDirectories(getActivity(), bundle, new PhotoLoader.LoadCallback() {
            @Override
            public void onDirectoriesLoaded(List<Directory> directories) {
                PhotoPickerFragment.this.albums.clear();
                PhotoPickerFragment.this.albums.addAll(directories);
                photoAdapter.notifyDataSetChanged();
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // cameraHelper writes its state into the same bundle the fragment saves and reads it back
        // on restore, so its state is kept with the fragment's.
        cameraHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    /**
     * Creates a new auth object on each call. A stored token opens the photo screen at once.
     * Otherwise authorize() starts the flow, which reports back through instagramCallback.
     */
    public void startInstagramLogin() {
        instagramAuth = new InstagramAuth(getActivity(), "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET", "instagram://connect");
        instagramAuth.setListener(instagramCallback);

        if (instagramAuth.hasAccessToken()) {
            Intent intent = new Intent(getActivity(), InstagramPhotoActivity.class);
            startActivity(intent);
        } else {
            instagramAuth.authorize();
        }
    }


    /**
     * Shared by both login paths. The two flags are set by the login callbacks and cleared when a
     * Graph response arrives. While either is set, an existing token is not reused and login runs
     * again.
     */
    AccessToken accessToken;
    JSONObject userData;
    boolean loginCancelled;
    boolean loginFailed;
    CallbackManager callbackManager;

    /**
     * Initializes the SDK and makes a new CallbackManager on every call, so onActivityResult
     * always forwards to the newest one.
     */
    public void startFacebookLogin() {


        Collection collection=PhotoPickerFragment.getFacebookPermissions();



        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {


                accessToken = AccessToken.getCurrentAccessToken();

                // The response JSON is kept in userData for LoadAlbumsTask to parse off the main
                // thread; the static lists are cleared first so a repeat login does not add albums
                // twice.
                GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, "me/", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        loginCancelled = false;
                        loginFailed = false;
                        userData = response.getJSONObject();
                        albumNames.clear();
                        albumIds.clear();
                        albumThumbnails.clear();
                        albumCounts.clear();

                        new LoadAlbumsTask().execute();



                    }
                });
                Bundle parameters = new Bundle();
                // Graph field expansion: asks for at most 100 of the user's albums, each with
                // name, id, picture and count.
                parameters.putString("fields", "albums.limit(100){name,id,picture,count}");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                loginCancelled = true;
            }

            @Override
            public void onError(FacebookException error) {
                // Logging out drops any stored token; loginFailed also forces a fresh login on the
                // next call.
                FacebookSdk.isInitialized();
                LoginManager.getInstance().logOut();
                loginFailed = true;
                showToast(R.string.toast_check_internet);
            }
        });
        // No token means a first login; a token left by a cancelled or failed attempt means
        // logging in again; otherwise the existing token is used directly.
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, collection);
        } else if (loginCancelled || loginFailed) {
            LoginManager.getInstance().logInWithReadPermissions(this, collection);
        } else {
            // Runs the same Graph request as the onSuccess path, with no new login.
            showToast(R.string.toast_already_login);
            GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, "me/", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    loginCancelled = false;
                    loginFailed = false;
                    userData = response.getJSONObject();
                    albumNames.clear();
                    albumIds.clear();
                    albumThumbnails.clear();
                    albumCounts.clear();
                  new LoadAlbumsTask().execute();




                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "albums.limit(100){name,id,picture,count}");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        }
    }


    /**
     * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground fills the
     * static album lists, and onPostExecute dismisses the dialog and opens FacebookAlbumActivity.
     * The String result is always null and is not read.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {
   ProgressDialog progressDialog;


        @Override
        protected String doInBackground(String... args) {

            // With no response data nothing is added, but onPostExecute still opens the album
            // activity, which then finds empty lists.
            if (userData != null){
                try {
                    // Expects the shape albums.data[i] with name, id, count and picture.data.url.
                    // A JSONException ends the loop, but albums appended before it stay: if the
                    // third album lacks count, the first two are kept.
                    JSONArray jsonArray = userData.getJSONObject("albums").getJSONArray("data");


                    String[] listTitle = new String[jsonArray.length()];
                    String[] listId = new String[jsonArray.length()];
                    String[] listThumbnails = new String[jsonArray.length()];
                    String[] listCount = new String[jsonArray.length()];



                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String nameText = jsonObject.getString("name");
                        String  idText = jsonObject.getString("id");
                        // getString also returns numeric JSON values as text, so the count is kept
                        // as a String.
                        String  countText = jsonObject.getString("count");






                        String thumbnailsText = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");





                        listTitle[i] = nameText;
                        listId[i] = idText;
                        listThumbnails[i] = thumbnailsText;
                        listCount[i] = countText;


















                        // Appended in the same step for all four lists, which keeps their indices
                        // aligned.
                        albumNames.add(listTitle[i]);
                        albumIds.add(listId[i]);
                        albumThumbnails.add(listThumbnails[i]);
                        albumCounts.add(listCount[i]);





                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            return null;
        }



        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();
           Intent intent=new Intent(PhotoPickerFragment.this.getActivity(), FacebookAlbumActivity.class);
            startActivity(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.pb_loading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();



        }
    }

}
