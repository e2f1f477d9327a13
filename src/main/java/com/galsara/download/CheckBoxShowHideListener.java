package com.galsara.download;

public interface CheckBoxShowHideListener {

    void addAllSelected(long courseId);

    boolean allSelectedOrNot();

    boolean showHide();

}
