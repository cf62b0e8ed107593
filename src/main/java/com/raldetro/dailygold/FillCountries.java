/*
 * Holds one row of the country list: its id (its position in the name array), the resource id of
 * its flag image and its display name. The constructor sets them, and Countries and its adapter
 * read them back through the getters.
 */
package com.raldetro.dailygold;

public class FillCountries {
    private int countryID;
    private int country_flag;
    private String country_name;



    public FillCountries(int countryID, int countryIcon, String country) {
        this.countryID = countryID;
        this.country_flag = countryIcon;
        this.country_name = country;
    }

    public void setCountryID(int countryID) {
        this.countryID = countryID;
    }

    public void setCountry_flag(int country_flag) {
        this.country_flag = country_flag;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public int getCountryID() {

        return countryID;
    }

    public int getCountry_flag() {
        return country_flag;
    }

    public String getCountry_name() {
        return country_name;
    }
}
