/*
 * Callbacks for toggling the left and right hide buttons and changing button text.
 */
package com.galsara.download;

/**
 * CheckBox显示，隐藏 监听事件
 *
 */
public interface HideCheckBoxListener {

    void showLeftHideBtn(boolean showLeft);

    void showRigthHideBtn(boolean showRigth);

    void changeTextBtn();

}
