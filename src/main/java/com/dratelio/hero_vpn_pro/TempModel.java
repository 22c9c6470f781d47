/*
 * Holds one server entry: its country and city names, its address and login, a flag image
 * resource, and integer codes for status, country image and premium. All fields are set only by
 * the constructor. flag_img is public and read directly, and countryCode has no getter.
 */
package com.dratelio.hero_vpn_pro;

public class TempModel {

    private String country_name, city_name, countryCode, ip, password, username;
    /**
     * RecyclerAdapter reads this directly and hands it to setImageResource, so it must be a
     * drawable resource id.
     */
    public int flag_img;
    private int status, countryCodeImg, premium;

    public TempModel(String country_name, String city_name, String countryCode, String ip, String password, String username,
                     int flag_img, int status, int countryCodeImg, int premium) {
        this.country_name = country_name;
        this.city_name = city_name;
        this.countryCode = countryCode;
        this.ip = ip;
        this.password = password;
        this.username = username;
        this.flag_img = flag_img;
        this.status = status;
        this.countryCodeImg = countryCodeImg;
        this.premium = premium;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getIp() {
        return ip;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getStatus() {
        return status;
    }

    public int getCountryCodeImg() {
        return countryCodeImg;
    }

    public int getPremium() {
        return premium;
    }
}
