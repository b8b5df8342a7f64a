// Stand-in for the Baidu Location SDK (not served): the address of a fix; address joins the parts.
package com.baidu.location;

public class Address {

    public final String country;
    public final String province;
    public final String city;
    public final String cityCode;
    public final String district;
    public final String street;
    public final String address;

    public Address(String country, String province, String city, String cityCode, String district, String street) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.address = country + province + city + district + street;
    }
}
