package com.example.hmo.bns.models;

/** A country's phone dialing code, e.g. Morocco: iso "MA", code "212", with its flag image URL. */
public class PhoneCode {

    private String country = "";
    private String iso = "";
    private String code = "";
    private String flag = "";

    public PhoneCode() {
    }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }

    /** The code with its plus sign, e.g. "+212". */
    public String getCodePlus() {
        return "+" + code;
    }
}
