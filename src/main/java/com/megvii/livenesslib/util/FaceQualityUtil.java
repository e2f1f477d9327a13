/*
 * Keeps the frame whose face has the highest smoothed quality among those passed to faceQuality;
 * getBestImage then pulls two images from it, and onDestory clears everything so a new run starts
 * fresh.
 */
package com.megvii.livenesslib.util;

import android.graphics.Rect;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.bean.FaceInfo;

public class FaceQualityUtil {
  
  public DetectionFrame mDetectionFrame;
  private float quality =0;
  public byte[] dataFull;
  public byte[] dataCrop;
  
  public void faceQuality(DetectionFrame mDetectionFrame) {
    if (mDetectionFrame!=null) {
      FaceInfo faceinfo = mDetectionFrame.getFaceInfo();
      if (faceinfo!=null) {
        float faceQuality = faceinfo.smoothQuality;
        // Using <= lets a later frame of equal quality replace the earlier one, and keeps a first
        // frame scoring 0.
        if (quality<=faceQuality) {
          quality=faceQuality;
          this.mDetectionFrame = mDetectionFrame;
        }
      }
    }
    
  }

  /**
   * Does nothing when no frame was kept, so dataFull and dataCrop stay as they were.
   */
  public void getBestImage(int height) {
    if (mDetectionFrame!=null) {
      Rect fullRect = new Rect();
      //大图
      dataFull = mDetectionFrame.getImageData(fullRect, false, 75, height ,false,false,0);
      //小图
      Rect cropRect = new Rect();
      dataCrop = mDetectionFrame.getImageData(cropRect, true, 75, height ,false,false,0);
      
    }
    
    
  }

  public void onDestory() {
    dataFull=null;
    dataCrop=null;
    // Without this reset, frames in a new run would have to beat the old best score.
    quality=0.0f;
    mDetectionFrame=null;
  }
}
