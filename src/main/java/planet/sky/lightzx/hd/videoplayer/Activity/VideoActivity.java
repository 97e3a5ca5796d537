package planet.sky.lightzx.hd.videoplayer.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import planet.sky.lightzx.hd.videoplayer.R;

/**
 * Hosts VideoFragment, which reads the "path" and "name" extras and sets the title.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }
}
