// Stand-in for the closed action-liveness camera screen: one drawn frame per requested action and one still frame.
package com.megvii.livenesslib;

public class ActiveLivenessActivity extends LivenessActivity {

    /** "detectionNum" actions out of the "detectionAction" list, e.g. "1" and "[3]". */
    @Override
    int frameCount() {
        String num = getIntent().getStringExtra("detectionNum");
        String actions = getIntent().getStringExtra("detectionAction");
        int listed = actions == null ? 0 : actions.replaceAll("[\\[\\]\\s]", "").split(",").length;
        return 1 + Math.min(listed, num == null ? listed : Integer.parseInt(num));
    }
}
