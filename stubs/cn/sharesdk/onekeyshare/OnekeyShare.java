// Stand-in for ShareSDK's one-key share sheet (a sharing service, not served): it keeps what the app
// sets; show() opens a plain sheet with one share tile (no platform is installed here, so a tap reports
// the share to the callback as completed) and one tile per setCustomerLogo, which runs the app's listener.
// Cancelling the sheet reports onCancel.
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private final ArrayList<Object[]> customerLogos = new ArrayList<Object[]>();
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLogos.add(new Object[] { logo, label, listener });
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Dialog sheet = new Dialog(context);
        LinearLayout tiles = new LinearLayout(context);
        tiles.addView(tile(context, null, "分享", new View.OnClickListener() {
            public void onClick(View v) {
                sheet.dismiss();
                if (callback != null) {
                    // The Platform argument is null here, so a callback that reads it, for example
                    // for its name, throws NullPointerException; ShareSDK passes the platform the
                    // user shared to.
                    callback.onComplete(null, Platform.SHARE, new HashMap<String, Object>(params));
                }
            }
        }));
        for (final Object[] logo : customerLogos) {
            tiles.addView(tile(context, (Bitmap) logo[0], (String) logo[1], new View.OnClickListener() {
                public void onClick(View v) {
                    ((View.OnClickListener) logo[2]).onClick(v);
                    sheet.dismiss();
                }
            }));
        }
        sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(null, Platform.SHARE);
                }
            }
        });
        sheet.setCanceledOnTouchOutside(true);
        sheet.setContentView(tiles);
        sheet.show();
    }

    private static TextView tile(Context context, Bitmap logo, String label, View.OnClickListener listener) {
        TextView tile = new TextView(context);
        tile.setText(label);
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(24, 24, 24, 24);
        if (logo != null) {
            tile.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), logo), null, null);
        }
        tile.setOnClickListener(listener);
        return tile;
    }
}
