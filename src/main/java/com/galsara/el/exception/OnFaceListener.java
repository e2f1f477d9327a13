/*
 * A single-method callback through which a face-recognition status string is reported.
 */
package com.galsara.el.exception;

/**
 * 更新人脸识别状态
 * 
 */
public interface OnFaceListener {

	public void onFace(String status);

}
