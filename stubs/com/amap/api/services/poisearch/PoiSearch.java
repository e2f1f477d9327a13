// Replacement for AMap's place search server: searches the places listed in com/amap/api/services/pois.txt.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PoiSearch {
    /** Result code of a search that ran. */
    private static final int CODE_OK = 1000;
    /** Result code when the place list cannot be read. */
    private static final int CODE_ERROR = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;

        /** Category and city are not part of the place list; only the keyword is matched. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Places whose name or address contains the keyword, answered later on the main thread. */
    public void searchPOIAsyn() {
        PoiResult result = null;
        int code = CODE_OK;
        try {
            result = new PoiResult(search(query.keyword));
        } catch (IOException e) {
            code = CODE_ERROR;
        }
        final PoiResult answer = result;
        final int rCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(answer, rCode);
                }
            }
        });
    }

    // Each line: name|address|latitude|longitude
    private static ArrayList<PoiItem> search(String keyword) throws IOException {
        ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("/com/amap/api/services/pois.txt"), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\\|");
                if (f.length == 4 && (f[0].contains(keyword) || f[1].contains(keyword))) {
                    items.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[1]));
                }
            }
        } finally {
            in.close();
        }
        return items;
    }
}
