/*
 * Shows a full-screen viewer for either a video or an image, passed in the launching intent as the
 * "VideoUri" or "Image" extras. When both are present, only the video is used. It plays through a
 * VideoView with media controls, or loads the image with Glide. If neither value is present,
 * neither view's visibility is changed.
 */
package com.galleren;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galleren.utilities.Utilities;

public class MyMediaPlayerActivity extends SchoolActivity {

    /**
     * This field hides SchoolActivity's thisActivity; the base lifecycle methods use the base
     * field, which the base onCreate sets.
     */
    Activity thisActivity;
    VideoView media_player;
    ImageView img_viewer;
    RelativeLayout rlyImageView;
    String VideoUri = "";
    String image_path = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.media_player_view);

        Bundle bud = getIntent().getExtras();
        // With no extras, both fields keep their empty defaults, so init shows nothing. A missing
        // key makes getString return null, which is why init checks for null.
        if (bud != null) {
            VideoUri = bud.getString("VideoUri");
            Utilities.print("Video bundle======="+VideoUri);
            image_path = bud.getString("Image");
        }




        init();

    }

    private void init() {

        media_player = (VideoView) findViewById(R.id.media_player);
        img_viewer = (ImageView) findViewById(R.id.img_viewer);
        rlyImageView = (RelativeLayout) findViewById(R.id.rlyImageView);


        // Play the video if one was passed, otherwise show the image
        if (VideoUri!=null && !VideoUri.equalsIgnoreCase(""))
        {
            rlyImageView.setVisibility(View.GONE);
            media_player.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(
                    this);
            // Anchoring positions the playback controls relative to the video view.
            mediaController.setAnchorView(media_player);
            media_player.setMediaController(mediaController);

            media_player.setVideoURI(Uri.parse(VideoUri));
            media_player.requestFocus();
            // Playback starts right after the URI is set, with no wait for a prepared callback.
            media_player.start();

        }
        else if (image_path!=null && !image_path.equalsIgnoreCase(""))
        {
            rlyImageView.setVisibility(View.VISIBLE);
            media_player.setVisibility(View.GONE);
            try {
                Utilities.print("image viewer screen url======"+image_path);
                RequestOptions requestOptions= new RequestOptions().fitCenter();
                // Glide loads the image asynchronously and scales it to fit inside the view. The
                // try block only catches exceptions thrown while the request is being set up.
                Glide.with(thisActivity).load(image_path).apply(requestOptions).into(img_viewer);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }




}
