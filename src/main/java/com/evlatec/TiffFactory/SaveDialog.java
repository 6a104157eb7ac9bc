/*
 * Lets the user choose an output name, JPEG or PNG, and a quality before conversion. It reads and
 * writes MyActivity's static saveFileName and quality directly, and returns only the chosen
 * extension as the "Format" extra with result code 1. Cancel finishes without data, which
 * MyActivity treats as nothing to do.
 */
package com.evlatec.TiffFactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SaveDialog extends Activity {
    RadioGroup rg;
    SeekBar sb;
    TextView tv_quality;
    EditText et_name;
    String hint,format;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_dialog);
        rg = findViewById(R.id.rg);
        sb = findViewById(R.id.sb);
        tv_quality = findViewById(R.id.tv_quality);
        et_name = findViewById(R.id.et_name);
        et_name.setText(MyActivity.saveFileName);
        // Every change updates the shared quality and the label; 75, for example, shows "75%" with
        // the hint for the 71–79 band.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                MyActivity.quality = seekBar.getProgress();
                if (i == 0){
                    hint = "（最差）";
                }else if (i <= 60){
                    hint = "（差）";
                }else if (i > 60 && i <= 70){
                    hint = "（较差）";
                }else if (i > 70 && i < 80){
                    hint = "（一般）";
                }else if (i >= 80 && i < 90){
                    hint = "（较好）";
                }else if (i >= 90 && i < 100){
                    hint = "（好）";
                }else if (i == 100){
                    hint = "（最好）";
                }
                tv_quality.setText(seekBar.getProgress() + "%" + hint);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Setting progress after attaching the listener fills the label, but only if the value
        // differs from the bar's current progress.
        sb.setProgress(MyActivity.quality);

    }
    public void Confirm(View v){
        // Empty or blank input keeps the previous name.
        if (!et_name.getText().toString().trim().isEmpty()){
            MyActivity.saveFileName = et_name.getText().toString().trim();
        }
        // With neither button checked, format keeps its earlier value, null on first use, and
        // MyActivity then writes JPEG.
        if (rg.getCheckedRadioButtonId() == R.id.rb_jpg){
            format = ".jpg";
        }else if (rg.getCheckedRadioButtonId() == R.id.rb_png) {
            format = ".png";
        }
        Intent intent = new Intent();
        intent.putExtra("Format",format);
        // MyActivity ignores the result code and only checks that the data intent is non-null.
        setResult(1,intent);
        finish();
    }
    public void Cancel(View v){
        finish();
    }
}
