/*
 * On start, opens a place picker dialog seeded with the destination from the "mapData" bundle;
 * when the dialog calls back through getItemPOI, the title of the chosen place is written into a
 * text view.
 */
package com.galsara.el.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldevan.elearning.R;

/**
 * 地图导航页：按目的地检索地点，显示所选地点的名称
 */
public class MapActivity extends Activity implements POIDialogFragment.POIDataChangerLisnter {
    private TextView mAddressInfo;//所选地点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mAddressInfo = (TextView) findViewById(R.id.map_address_info);
        findViewById(R.id.btn_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle mapData = getIntent().getBundleExtra("mapData");
        Bundle args = new Bundle();
        // The "mapData" bundle must be present; without it this line throws NullPointerException.
        args.putString("destination", mapData.getString("destination"));
        POIDialogFragment poiDialog = new POIDialogFragment();
        poiDialog.setArguments(args);
        // Without this, the dialog has no receiver for the place the user picks.
        poiDialog.setPOIDataChangeLister(this);
        poiDialog.show(getFragmentManager(), "poi");
    }

    @Override
    public void getItemPOI(String title) {
        mAddressInfo.setText(title);
    }
}
