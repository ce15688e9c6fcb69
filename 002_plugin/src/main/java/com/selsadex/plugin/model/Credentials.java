/*
 * Holds the settings for one ad, set only in the constructors and read through getters by the
 * factory and validator: network constant, id, position, and the optional zone id and extra
 * string.
 */
package com.selsadex.plugin.model;

public class Credentials {

    private int mAdNetwork;
    private String mId;
    private String mZoneId = "";
    private String mExtra;
    private int mAdPosition;

    /**
     * Short form for networks that need only an id, position and network; zone id and extra become
     * empty strings.
     */
    public Credentials(int _adNetwork, String _id, int _adPosition) {
        this(_adNetwork, _id, _adPosition, "", "");
    }

    public Credentials(int _adNetwork, String _id, int _adPosition, String _zoneId, String _extra) {

        this.mAdNetwork = _adNetwork;
        this.mId = _id;
        this.mZoneId = _zoneId;
        this.mAdPosition = _adPosition;
        mExtra = _extra;

    }

    public int getmAdNetwork() {
        return mAdNetwork;
    }

    public String getmId() {
        return mId;
    }

    public int getmAdPosition() {
        return mAdPosition;
    }

    public String getmZoneId() {
        return mZoneId;
    }

    public String getmExtra() {
        return mExtra;
    }

}
