/*
 * Holds five strings, all null after the empty constructor. street has no setter, so only the
 * five-argument constructor can give it a value; the other four fields can be changed at any time
 * through their setters.
 */
package app.activity.model;

/**
 * Plain address holder with no validation. It carries a registration's sub-level (SubLevelList,
 * RegisterSubLevel table): street = SID, district = SubName, postcode = SubID, country = Status,
 * region = IsMain.
 */
public class Address {

    private String street;
    private String district;
    private String postcode;
    private String country;
    private String region;

    /**
     * Arguments follow the field order street, district, postcode, country, region. All five are
     * Strings, so a swapped pair still compiles and lands in the wrong field.
     */
    public Address(String street, String district, String postcode, String country, String region) {
        this.street = street;
        this.district = district;
        this.postcode = postcode;
        this.country = country;
        this.region = region;
    }

    public Address() {
    }

    public String getRegion() {
        return region;
    }

    public String getStreet() {
        return street;
    }

    public String getCountry() {
        return country;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getDistrict() {
        return district;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
