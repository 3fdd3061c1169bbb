/*
 * Activity that plays one video, remote or local, in a VideoView with standard playback controls.
 */
package it.obvanex.iluvanime;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The internal player: plays the extra "nomefile" (a URL or a local path), titled with the extra
 * "descrizione".
 */
public class VideoStream extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        setTitle(getIntent().getStringExtra("descrizione"));

        VideoView video = (VideoView) findViewById(R.id.video);
        video.setMediaController(new MediaController(this));
        // Uri.parse throws NullPointerException when the nomefile extra is missing.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("nomefile")));
        // start may be called before the video is prepared; VideoView begins playing once it is
        // ready.
        video.start();
    }
}
