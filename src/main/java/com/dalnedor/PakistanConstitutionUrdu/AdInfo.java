/*
 * Plain holder for one promotional ad; every field starts as null.
 */
package com.dalnedor.PakistanConstitutionUrdu;

public class AdInfo {
    public String description, packageName, type, title, phone, imageLink, email, website, facebookId;
}
