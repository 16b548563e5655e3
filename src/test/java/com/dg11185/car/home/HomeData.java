package com.dg11185.car.home;

/** Codes and names of the shipped city list and the backend's car data that the tests use. */
final class HomeData {
    /**
     * Guangzhou: Guangdong's area 00019 followed by its city number 00001.
     */
    static final String GZ = "0001900001";
    static final String PROVINCE = "广东";
    static final String CITY = "深圳市";

    private HomeData() {
    }
}
