package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galtalin.base.GaltaLin;

/** What an app does with the SDK: init with its ids, then load and show each ad kind. */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaltaLin.setBannerRefreshTime(30);
        GaltaLin.init(getApplication(), "example-pub", "example-app");
        Log.i(TAG, "GaltaLin.init sent");
    }
}
