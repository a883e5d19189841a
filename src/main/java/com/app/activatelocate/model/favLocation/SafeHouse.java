/*
 * Bean for a saved place with an id, owner, name, phone and coordinates; the favLocation responses
 * hold lists of it for both favourite and safehouse entries.
 */
package com.app.activatelocate.model.favLocation;

public class SafeHouse {
    private String _id;
    private String userId;
    private String locationName;
    private String phone;
    /**
     * Coordinates are strings, so callers parse them before placing them on a map.
     */
    private String lattitude;
    private String longitude;

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getLattitude() { return lattitude; }
    public void setLattitude(String lattitude) { this.lattitude = lattitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
