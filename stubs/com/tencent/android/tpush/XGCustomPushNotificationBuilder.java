// Stand-in for the Tencent XG push SDK's custom notification builder: keeps the layout and icon ids it is given.
package com.tencent.android.tpush;

public class XGCustomPushNotificationBuilder {
    int layoutId, layoutTextId, layoutTitleId, layoutIconId, layoutIconDrawableId, largeIcon, smallIcon, icon;

    public void setLayoutId(int id) { layoutId = id; }

    public void setLayoutTextId(int id) { layoutTextId = id; }

    public void setLayoutTitleId(int id) { layoutTitleId = id; }

    public void setLayoutIconId(int id) { layoutIconId = id; }

    public void setLayoutIconDrawableId(int id) { layoutIconDrawableId = id; }

    public void setNotificationLargeIcon(int id) { largeIcon = id; }

    public void setSmallIcon(int id) { smallIcon = id; }

    public void setIcon(int id) { icon = id; }
}
