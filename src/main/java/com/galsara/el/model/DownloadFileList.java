package com.galsara.el.model;

import com.peldevia.view.DownItemBean;

import java.util.List;

/**
 * The chapter list of DownloadDialogFragment, as Gson reads {"chapterList":[...]}.
 */
public class DownloadFileList {
    private List<DownItemBean> chapterList;

    public List<DownItemBean> getList() {
        return chapterList;
    }
}
