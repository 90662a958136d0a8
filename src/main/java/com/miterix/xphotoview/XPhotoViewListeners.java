/*
 * Holds the callback interface told when an XPhotoView photo opens or closes.
 */
package com.miterix.xphotoview;

public class XPhotoViewListeners {

    public interface OnPhotoStateListener {
        void onPhotoOpened(XPhotoView photoView);

        void onPhotoClosed(XPhotoView photoView);
    }


}
