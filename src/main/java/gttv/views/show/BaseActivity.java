package gttv.views.show;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the secondary screens (device list, program guide).
 */
public class BaseActivity extends AppCompatActivity {
}
