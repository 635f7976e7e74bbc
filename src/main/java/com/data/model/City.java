/*
 * Saved-city model with an id, three place-name levels and two flags, default and located. The id
 * and names are set only through the constructor, and only the flags have setters. The empty
 * constructor leaves the id 0 and the names null. CityPickerActivity passes a null city or
 * district when fewer levels were picked.
 */
package com.data.model;

/** A saved city; Java so that callers may use both getProvince() and .province. */
public class City {
    private int cityId;
    private String province;
    private String city;
    private String district;
    private boolean isDefault;
    private boolean isLocation;

    public City() {
    }

    public City(int cityId, String province, String city, String district) {
        this.cityId = cityId;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getCityId() { return cityId; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public boolean isDefault() { return isDefault; }

    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }

    public boolean isLocation() { return isLocation; }

    public void setLocation(boolean isLocation) { this.isLocation = isLocation; }
}
