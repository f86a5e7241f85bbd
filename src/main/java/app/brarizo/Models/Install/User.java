/*
 * Gson model of an account, read from the server's user JSON and also built in code.
 * PreferenceUser keeps it whole as "userJson". The building constructors fill only name, contact,
 * locale and device fields, and fix device_type to "android". The setters cover the profile fields
 * a form can change. Fields missing from JSON stay 0, false or null; rate is a boxed Double, so it
 * is null rather than 0 when absent.
 */
package app.brarizo.Models.Install;

import com.google.gson.annotations.SerializedName;

/**
 * A partner or customer account; "token" is set only on the signed-in user's own account.
 */
public class User {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("password")
    private String password;

    /**
     * Compared with RootManager.UserTypesCustomer (1) and UserTypesPartner (2).
     */
    @SerializedName("type")
    private int type;

    /**
     * A String, unlike type: "1" for personal or "2" for company, matching
     * RootManager.Type_Personal and Type_Company.
     */
    @SerializedName("provider_type")
    private String provider_type;

    @SerializedName("company_name")
    private String company_name;

    @SerializedName("bio")
    private String bio;

    /**
     * RootManager.CheckIBAB accepts an empty value or the "SA" plus 22 digits form.
     */
    @SerializedName("iban_number")
    private String iban_number;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("identity_image")
    private String identity_image;

    @SerializedName("maroof_cert")
    private String maroof_cert;

    @SerializedName("commercial_cert")
    private String commercial_cert;

    @SerializedName("gender")
    private int gender;

    /**
     * Both city_id and the nested city may arrive: the id as a plain number, and city as the
     * object with its name.
     */
    @SerializedName("city_id")
    private int city_id;

    @SerializedName("country_id")
    private int country_id;

    @SerializedName("city")
    private City city;

    /**
     * Coordinates are kept as strings, as they appear in the JSON.
     */
    @SerializedName("lat")
    private String lat;

    @SerializedName("lng")
    private String lng;

    @SerializedName("rate")
    private Double rate;

    /**
     * A missing key reads as false.
     */
    @SerializedName("profile_completed")
    private boolean profile_completed;

    @SerializedName("notification_count")
    private int notification_count;

    @SerializedName("app_locale")
    private String app_locale;

    @SerializedName("device_token")
    private String device_token;

    @SerializedName("device_type")
    private String device_type;

    @SerializedName("token")
    private String token;

    public User() {
    }

    /**
     * Takes name, mobile, email in that order, while the six-argument form takes email before
     * mobile. All of them are Strings, so swapping them still compiles.
     */
    public User(String name, String mobile, String email, String app_locale, String device_token) {
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.app_locale = app_locale;
        this.device_token = device_token;
        // Always "android" for accounts built with these constructors.
        this.device_type = "android";
    }

    public User(String name, String email, String mobile, String password, String app_locale, String device_token) {
        // Delegates with mobile and email put back in the five-argument order.
        this(name, mobile, email, app_locale, device_token);
        // Only this form sets password; the five-argument form leaves it null.
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProvider_type() {
        return provider_type;
    }

    public void setProvider_type(String provider_type) {
        this.provider_type = provider_type;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getIban_number() {
        return iban_number;
    }

    public void setIban_number(String iban_number) {
        this.iban_number = iban_number;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIdentity_image() {
        return identity_image;
    }

    public String getMaroof_cert() {
        return maroof_cert;
    }

    public String getCommercial_cert() {
        return commercial_cert;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public City getCity() {
        return city;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Double getRate() {
        return rate;
    }

    public boolean getProfile_completed() {
        return profile_completed;
    }

    public int getNotification_count() {
        return notification_count;
    }

    public void setNotification_count(int notification_count) {
        this.notification_count = notification_count;
    }

    public String getApp_locale() {
        return app_locale;
    }

    public void setApp_locale(String app_locale) {
        this.app_locale = app_locale;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getToken() {
        return token;
    }
}
