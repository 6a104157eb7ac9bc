/*
 * Shows the width, height, byte length and bitmap config that MyActivity stored in its static
 * fields after the last TIFF decode, read once in onCreate.
 */
package com.evlatec.TiffFactory;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ImageInfo extends Activity {
    TextView tv_width,tv_height,tv_length,tv_config;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_info);
        tv_width = findViewById(R.id.tv_width);
        tv_height = findViewById(R.id.tv_height);
        tv_length = findViewById(R.id.tv_length);
        tv_config = findViewById(R.id.tv_config);
        // Concatenating with "" turns the int into text, because setText given a bare int treats
        // it as a string resource id.
        tv_width.setText("" + MyActivity.width);
        tv_height.setText("" + MyActivity.height);
        tv_length.setText("" + MyActivity.bytes);
        tv_config.setText(MyActivity.config);
    }
}
