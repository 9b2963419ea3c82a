/*
 * Gives the example one Activity whose whole content is a FrameLayout, kept in container so ad
 * views can be added to it later.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The example's host app: one Activity that an app using the SDK would have, with a container
 * where it puts the ad views it gets.
 */
public class HostActivity extends Activity {
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }
}
