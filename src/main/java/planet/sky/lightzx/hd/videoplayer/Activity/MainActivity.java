package planet.sky.lightzx.hd.videoplayer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import planet.sky.lightzx.hd.videoplayer.R;

/**
 * The launcher: the folder list, and in the action bar the way to all videos.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.all_videos) {
            // No extras, so VideoFragment lists every video.
            startActivity(new Intent(this, VideoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
