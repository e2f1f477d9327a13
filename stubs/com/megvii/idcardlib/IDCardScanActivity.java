// Stand-in for the closed ID-card scanner screen: draws a card (with a portrait on the front side) and returns its JPEGs.
package com.megvii.idcardlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenesslib.LivenessActivity;

public class IDCardScanActivity extends Activity {

    /** Extras: "side" 0 front (with portrait) or 1 back, "isvertical" for a portrait-held card. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean front = getIntent().getIntExtra("side", 0) == 0;
        boolean vertical = getIntent().getBooleanExtra("isvertical", false);
        int w = vertical ? 540 : 856, h = vertical ? 856 : 540;
        Rect face = front ? new Rect(w - 240, 140, w - 80, 340) : null;
        Bitmap card = LivenessActivity.drawFace(w, h, face);
        Intent data = new Intent();
        data.putExtra("idcardImg", DetectionFrame.jpeg(card, new Rect(0, 0, w, h), 90));
        if (front) {
            data.putExtra("portraitImg", DetectionFrame.jpeg(card, new Rect(face.left - 40, face.top - 50, face.right + 40, face.bottom + 50), 90));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
