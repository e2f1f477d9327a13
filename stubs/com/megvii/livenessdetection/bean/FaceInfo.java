// Stand-in for the closed liveness SDK's face info: the quality of the face in one camera frame.
package com.megvii.livenessdetection.bean;

public class FaceInfo {
    public float smoothQuality;
}
