/*
 * Holds one liveness result as plain mutable values: two yes/no flags (face found, live) and three
 * float scores (fabrication, occlusion, panorama), set by the constructor and changeable through
 * setters with no checks.
 */
package com.megvii.kassilentlive.sdk.entity;

public class FaceIDFMPLiveItem {

    /**
     * 是否有人脸
     */
    private boolean has_face;

    /**
     * 是否活体
     */
    private boolean is_live;

    /**
     * 是否图片伪造
     */
    private float fabricate;

    /**
     * 是否遮挡
     */
    private float mask;

    /**
     * 是否全景
     */
    private float panorama;

    /**
     * FmpLivenessManager.doDetect builds this from the native float array, passing its first two
     * values compared with 1 as the flags and the last three values unchanged.
     */
    public FaceIDFMPLiveItem(boolean has_face, boolean is_live, float fabricate, float mask, float panorama) {
        this.has_face = has_face;
        this.is_live = is_live;
        this.fabricate = fabricate;
        this.mask = mask;
        this.panorama = panorama;
    }

    public boolean isHas_face() {
        return has_face;
    }

    public void setHas_face(boolean has_face) {
        this.has_face = has_face;
    }

    public boolean is_live() {
        return is_live;
    }

    public void setIs_live(boolean is_live) {
        this.is_live = is_live;
    }

    public float getFabricate() {
        return fabricate;
    }

    public void setFabricate(float fabricate) {
        this.fabricate = fabricate;
    }

    public float getMask() {
        return mask;
    }

    public void setMask(float mask) {
        this.mask = mask;
    }

    public float getPanorama() {
        return panorama;
    }

    public void setPanorama(float panorama) {
        this.panorama = panorama;
    }
}
