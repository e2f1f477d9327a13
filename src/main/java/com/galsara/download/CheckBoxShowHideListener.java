/*
 * Declares callbacks that take a download id and return selection and visibility flags.
 */
package com.galsara.download;

public interface CheckBoxShowHideListener {

    void addAllSelected(long downloadId);

    boolean allSelectedOrNot();

    boolean showHide();

}
